/*
 * Marks one app version as skipped: each row pairs a package name with a version code in the
 * db_ignore_versions table.
 */
package com.dorlalio.soft.model;

import com.solrolio.frame.db.ahibernate.annotation.Column;
import com.solrolio.frame.db.ahibernate.annotation.Table;
import com.solrolio.frame.db.sqlite.model.CommonEntity;

/**  
 * 忽略版本列表：本数据不从网络请求而得，目的是为了标注忽略更新版本
 * 
 * 
 */
@Table(name="db_ignore_versions")
public class ModelIgnoreIVersions extends CommonEntity{
	
	 @Column(name = "versionCode")
	 public int versionCode = 0;
	 @Column(name = "packageName")
	 public String packageName = "";
	 
	public ModelIgnoreIVersions() {
		super();
	}
	 
	/**
	 * Builds the row to store for the given package and version.
	 */
	public ModelIgnoreIVersions(int versionCode, String packageName) {
		super();
		this.versionCode = versionCode;
		this.packageName = packageName;
	}
}
