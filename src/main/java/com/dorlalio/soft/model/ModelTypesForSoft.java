/*
 * Wraps the site type list; each entry links to its parent through Pid.
 */
package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 站点类型信息
 * 
 */
public class ModelTypesForSoft extends BaseModel{
	public List<DataArray> DataArray = null;
	
	public static class DataArray{
		/**
		 * -1 marks an unset id or parent.
		 */
		public int Id = -1;	//  //类型编号
		public int Pid = -1;	//  //父级编号
		public String TypeName = "";	//  //类型名称
		public int TotalNum = 0;	//  //总和
		public String ImgUrl = "";	//  //图片Url
	}
	
	
	
}
