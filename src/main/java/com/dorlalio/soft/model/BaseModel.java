package com.dorlalio.soft.model;

/**
 * 数据model基类
 * 
 */
public class BaseModel {
	/**
	 * Defaults of zero and an empty string stand until a parsed response fills them in, so a
	 * reader sees no null here.
	 */
	public int 	  status = 0; 	// 数据结果状态
	public String info = ""; 	// 服务器返回的消息
	public int curPage =0;		//当前页
	public int totalPage=0;		// 总页数
}
