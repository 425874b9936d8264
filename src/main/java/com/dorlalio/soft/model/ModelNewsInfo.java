package com.dorlalio.soft.model;

/**  
 * 新闻信息
 * 
 */
public class ModelNewsInfo extends BaseModel {
	/**
	 * Holds a single article rather than a list, unlike ModelNewsListItem.
	 */
	public DataArray DataArray;
	
	public static class DataArray {
		public int Id = 0; //class id
		public int ViewCount = 0; //浏览量
		public int CommentCount = 0; //评论数
		public String Title = ""; //标题
		public String ShowImage = ""; //显示图片
		public String Source = ""; //来源
		public String CreateDate = ""; //创建时间  yyyy-MM-dd HH:mm
		public String Content = ""; //新闻内容
		/**
		 * Comment repeats the meaning of CommentCount, so check which one the response actually
		 * fills in.
		 */
		public int Comment = 0; //评论数
	}
	
}
