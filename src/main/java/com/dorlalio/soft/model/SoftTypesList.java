package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 类型和子类型信息
 *
 */
public class SoftTypesList {
	public int Id = -1;	//  //类型编号
	public int Pid = -1;	//  //父级编号
	public String TypeName = "";	//  //类型名称
	public int TotalNum = 0;	//  //总和
	public String ImgUrl = "";	//  //图片Url

	/**
	 * resId is a local resource id, not part of the server data.
	 */
	public int resId = -1;   //资源id

	/**
	 * Children of the same type form a tree; the field stays null for a leaf unless a caller
	 * assigns a list.
	 */
	public List<SoftTypesList> children;
	
}
