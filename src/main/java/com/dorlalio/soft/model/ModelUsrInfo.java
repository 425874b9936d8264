/*
 * Wraps one user's record from the response.
 */
package com.dorlalio.soft.model;

/**  
 * 用户信息
 * 
 */
public class ModelUsrInfo extends BaseModel{
	public DataArray DataArray;
	
	public static class DataArray{
		/**
		 * -1 marks a user with no assigned id.
		 */
		public int UserId = -1;	//  //用户编号
		public String Equipment = "";	//  //设备id
		public String Nickname = "";//  //昵称
		public String ImagePath = "";	//  //用户头像
		public String Phone = "";	//  //手机号码
	}
}
