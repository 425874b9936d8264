/*
 * Wraps the list of levels from the response.
 */
package com.dorlalio.soft.model;

import java.util.List;

/**  
 * 城市等级
 * 
 */
public class ModelLevel extends BaseModel{
	
	public List<DataArray> DataArray = null;
	
	public static class DataArray{
		public int levelId = -1;
		public String levelName = "";
		/**
		 * -1 marks no resource.
		 */
		public int resId = -1;
	}
	
	
}
