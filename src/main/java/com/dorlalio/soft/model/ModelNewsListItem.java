package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 阅读新闻列表
 * 
 */
public class ModelNewsListItem extends BaseModel{
	public List<DataArray> DataArray;
	
	public static class DataArray {
		/**
		 * -1 is the default until the server sets an id.
		 */
		public int Id = -1; //class id
		public String Title = ""; //标题
		public String ShowImage = ""; //显示图片
		public String Source = ""; //来源
		public int ViewCount = 0; //浏览量
		public int CommentCount = 0; //评论数
		public String CreateDate = ""; //创建时间  yyyy-MM-dd HH:mm
	}
}
