/*
 * Gives data access to ThreadInfo records by binding the shared BaseDaoImpl to ThreadInfo.
 */
package com.solrolio.frame.db.sqlite.dao.impl;

import android.content.Context;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.util.DBHelper;
import com.solrolio.frame.download.bean.ThreadInfo;

public class DownloadThreadsInfoDaoImpl extends BaseDaoImpl<ThreadInfo> {

	public DownloadThreadsInfoDaoImpl(Context context) {
		// Each instance builds its own DBHelper, so it opens the same database file that the other
		// DAOs here use.
		super(new DBHelper(context), ThreadInfo.class);
	}


}
