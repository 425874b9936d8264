/*
 * Holds a single version record for the program itself, not a list.
 */
package com.dorlalio.soft.model;

/**  
 * 程序版本信息
 * 
 */
public class ModelAppVersion extends BaseModel{
	public DataArray DataArray;
	
	public static class DataArray{
		/**
		 * Text form of the version, while VersionNumber is the integer used for comparison.
		 */
		public String VersionCode = "";	//版本号
		public int VersionNumber = 0;	//版本号内部编号
		public String VersionName = "";		//版本名称
		public String FileUrl = "";		//下载路径
		public String AddTime = "";		//更新时间
		public String Des = "";			//描述
		public int FileSize = 0;		//文件大小KB
		
	}
}
