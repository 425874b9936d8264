/*
 * Sets up the SQLite helper for "Download.db" and hands MyDBHelper the entity classes it manages.
 */
package com.solrolio.frame.db.sqlite.util;

import android.content.Context;

import com.dorlalio.soft.model.ModelIgnoreIVersions;
import com.solrolio.frame.db.ahibernate.util.MyDBHelper;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.bean.ThreadInfo;

public class DBHelper extends MyDBHelper {
	private final static String DB_NAME = "Download.db";
	private final static int version = 2;
	/**
	 * These three classes match the three DAOs in the sibling package, and each of those DAOs
	 * creates this helper.
	 */
	private final static Class<?>[] clazz = { 
		FileInfo.class ,
		ThreadInfo.class,
		ModelIgnoreIVersions.class
		};

	public DBHelper(Context mContext) {
		// Every instance passes the same name, version 2 and class list.
		super(mContext,DB_NAME,null,version,clazz);
	}


}
