/*
 * Implements DownloadListener as a lazily created singleton around DownloadThreadsInfoDaoImpl. It
 * stores one ThreadInfo row for each download thread. Updates and deletes of one thread locate the
 * row by URL and thread id. The per-URL delete removes every thread row of a download at once.
 */
package com.solrolio.frame.download.db.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.dao.impl.DownloadThreadsInfoDaoImpl;
import com.solrolio.frame.download.bean.ThreadInfo;
import com.solrolio.frame.download.db.dao.DownloadListener;

public class DownloadOpera implements DownloadListener {

	private static final String IS_FINISHED = "IsFinished";
	private static final String IS_NOT_FINISHED = "IsNotFinished";

	private static volatile DownloadOpera sInstance;

	private DownloadThreadsInfoDaoImpl mDownloadThreadsImpl;

	private SQLiteDatabase mDb;

	/**
	 * Uses double-checked locking on the volatile field, and only the first caller's context is
	 * kept.
	 */
	public static DownloadOpera getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DownloadOpera.class) {
				if (sInstance == null) {
					sInstance = new DownloadOpera(context);
				}
			}
		}
		return sInstance;
	}

	private DownloadOpera(Context context) {
		mDownloadThreadsImpl = new DownloadThreadsInfoDaoImpl(context);
	}



	// 插入信息
	@Override
	public void insert(ThreadInfo info) {
		// Inserts without checking for an existing row. Use isExists first to avoid storing the
		// same URL and thread id twice.
		mDownloadThreadsImpl.insert(info,true);
	}

	// 删除信息
	@Override
	public void delete(ThreadInfo mThreadInfo) {
		// Matches on URL and thread id, and converts the id to a string, so 3 becomes "3".
		mDownloadThreadsImpl.delete(" url=? and threadID =? ", new String[] { mThreadInfo.getUrl(), mThreadInfo.getId()+""});
	}

	// 删除信息
	@Override
	public void delete(String url) {
		// Deletes every thread row of the URL, no matter which thread id it has.
		mDownloadThreadsImpl.delete(" url=? ", new String[] { url });
	}

	// 更新信息
	@Override
	public void update(ThreadInfo info) {
		// Writes the ThreadInfo fields to the row that matches its URL and thread id.
		mDownloadThreadsImpl.update(info, " url=? and threadID =? ", new String[] { info.getUrl(),  info.getId()+"" });
	}

	// 查询信息
	@Override
	public void query(String url, BaseDaoImpl.QueryAsynListener l) {
		// The result is not returned here. It reaches l when FindAsyn delivers it.
		mDownloadThreadsImpl.FindAsyn(" url=? ",	new String[] { url },l);
	}

	@Override
	public void queryAll(BaseDaoImpl.QueryAsynListener l) {
		// Loads every thread row of every download asynchronously.
		mDownloadThreadsImpl.FindAsyn(l);
	}

	@Override
	public boolean isExists(String url, long thread_id) {
		// Converts the long thread id to a string for the selection argument.
		return mDownloadThreadsImpl.isExistBySelection(" url=? and threadID =? ", new String[] {  url,  thread_id+"" });
	}


}
