/*
 * Holds the banner entries for the carousel.
 */
package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 轮播产品列表
 * 
 */
public class ModelSoftCarousel extends BaseModel{
	public List<DataArray> DataArray;
	
	public static class DataArray{
		public int Id = 0;
		/**
		 * Order number is text, so sorting compares strings.
		 */
		public String OrderNum = "";	//轮播图序号
		public String AppName = "";
		public String BannerImage = "";	//轮播图
	}
}
