/*
 * Carries the response list of apps that have updates, pairing each entry's server data with its
 * local download progress and status; both levels are Serializable so the list can be passed
 * whole.
 */
package com.dorlalio.soft.model;

import java.io.Serializable;
import java.util.List;

/**
 * 更新软件
 *
 */
public class ModelAppUpdate extends BaseModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public List<DataArray> DataArray;

	public static class DataArray implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public int Id = 0;
		public String AppName = "";
		public String AppIcon = "";
		public String AppCode = "";
		public String UpdateTime = "";
		public String UpdateContent = "";
		public String TypeName = "";
		public String AppUrl = "";
		public String AppEdition = "";
		public long AppSize = 0L;
		public int VersionCode = 0;	//内部更新版本号
		public long progress = 0L;	//下载进度
		/**
		 * Per-app download state, separate from the response-level status this class inherits from
		 * BaseModel.
		 */
		public int status = 0;			//参考downloadManager.STATUS_SUCCESSFUL
	}
}
