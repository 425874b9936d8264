/*
 * Declares the persistence operations for per-thread download progress. Records are keyed by URL
 * together with a thread id, and query results are delivered asynchronously through a
 * BaseDaoImpl.QueryAsynListener.
 */
package com.solrolio.frame.download.db.dao;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.ThreadInfo;

public interface DownloadListener {
	void insert(ThreadInfo mThreadInfo);
	void delete(String url);
	void delete(ThreadInfo mThreadInfo);
	void update(ThreadInfo mThreadInfo);
	void query(String url, BaseDaoImpl.QueryAsynListener listener);
	void queryAll(BaseDaoImpl.QueryAsynListener listener);
	/**
	 * Returns true when a row exists for this URL and thread id pair.
	 */
	boolean isExists(String url, long thread_id);
}
