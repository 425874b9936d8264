/*
 * Wraps a page of comments in the BaseModel paging fields.
 */
package com.dorlalio.soft.model;

import java.io.Serializable;
import java.util.List;

/**  
 * 评论列表
 * 
 */
public class ModelCommentListItem extends BaseModel{
	public List<DataArray> DataArray;
	
	/**
	 * Only the item type is Serializable, so single comments can be passed on while the outer
	 * response cannot.
	 */
	public static class DataArray implements Serializable{
		private static final long serialVersionUID = 1L;
		public int Id =0;
		public String CreateDate = "";	//日期
		public String Comment = "";			//评论
		public String UserAddress = "";		//评论人所在地址
		public int Level = 0;			//评论人等级
		public float Score = 0.0f;		//评论分数值
		public String ImagePath = "";			//头像路径
		public String Nickname = "";			//昵称
		/**
		 * Bad and good counts arrive as strings, so they must be parsed before any arithmetic.
		 */
		public String TypeBad = "";		//差评数量
		public String TypeCool = "";		//好评数量
		public String RevertCount = "";
		public String puser = "";
		
		public int AttType = 0;			//分享类型
	}
}
