/*
 * Gives data access to FileInfo records by binding the shared BaseDaoImpl to FileInfo.
 */
package com.solrolio.frame.db.sqlite.dao.impl;

import android.content.Context;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.util.DBHelper;
import com.solrolio.frame.download.bean.FileInfo;

public class FileInfoDaoImpl extends BaseDaoImpl<FileInfo> {

	public FileInfoDaoImpl(Context context) {
		// Builds a separate DBHelper on the same database file as the thread-info DAO.
		super(new DBHelper(context), FileInfo.class);
	}

}
