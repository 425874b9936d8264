/*
 * Declares the persistence operations for download tasks. Each FileInfo is identified by its URL,
 * and the query for all tasks reports its results through an asynchronous listener.
 */
package com.solrolio.frame.download.db.dao;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;

import java.util.ArrayList;

public interface DownloadTaskListener {
	
	/**
	 * A callback that receives a list of FileInfo objects.
	 */
	public interface QueryAllAsynListener{
		void post(ArrayList<FileInfo> list);
	}
	
	void insert(FileInfo mFileInfo);
	void delete(FileInfo mFileInfo);
	void delete(String url);
	void update(FileInfo mFileInfo);
	void queryAll(BaseDaoImpl.QueryAsynListener l);
	boolean isExists(String url);
}
