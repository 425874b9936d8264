/*
 * Stores download tasks as FileInfo rows through a lazily created singleton around
 * FileInfoDaoImpl. Each URL is meant to have one row, and every selection filters on the fileUrl
 * column with the value of getUrl. The isDownloading column holds the task status, and the status
 * queries filter on it. Most queries deliver their results to a listener, while one overload
 * returns them synchronously.
 */
package com.solrolio.frame.download.db.dao.impl;

import android.content.Context;

import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.dao.impl.FileInfoDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.DownloadTaskListener;

import java.util.List;

public class DownloadTaskOpera implements DownloadTaskListener {

    private static volatile DownloadTaskOpera sInstance;

    private FileInfoDaoImpl mFileInfoDaoImpl;

    /**
     * Only the first caller's context is used, and the volatile field makes the double-checked
     * locking work.
     */
    public static DownloadTaskOpera getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadTaskOpera.class) {
                if (sInstance == null) {
                    sInstance = new DownloadTaskOpera(context);
                }
            }
        }
        return sInstance;
    }

    private DownloadTaskOpera(Context context) {
        mFileInfoDaoImpl = new FileInfoDaoImpl(context);
    }

    @Override
    public void insert(FileInfo mFileInfo) {
        // When a row for this URL already exists the insert is skipped and the stored row stays
        // unchanged, so call update to change its fields.
        if (!mFileInfoDaoImpl.isExistBySelection(" fileUrl = ? ", new String[]{mFileInfo.getUrl()})) {
            mFileInfoDaoImpl.insert(mFileInfo, true);
        }
    }

    @Override
    public void delete(FileInfo mFileInfo) {
        // Deletes by URL alone, so the other fields of mFileInfo play no part.
        mFileInfoDaoImpl.delete(" fileUrl = ? ", new String[]{mFileInfo.getUrl()});
    }

    @Override
    public void delete(String url) {
        mFileInfoDaoImpl.delete(" fileUrl = ? ", new String[]{url});
    }

    @Override
    public void update(FileInfo mFileInfo) {
        // Overwrites the fields of the row whose fileUrl matches the URL of mFileInfo.
        mFileInfoDaoImpl.update(mFileInfo, " fileUrl = ? ", new String[]{mFileInfo.getUrl()});
    }

    @Override
    public void queryAll(BaseDaoImpl.QueryAsynListener l) {
        // Delivers every task to l, whatever its status.
        mFileInfoDaoImpl.FindAsyn(l);
    }

    public void query(String url, BaseDaoImpl.QueryAsynListener l){
        // Runs asynchronously, and the matching rows reach l.
        mFileInfoDaoImpl.FindAsyn(" fileUrl = ? ", new String[]{url},l);
    }

    public List<FileInfo> query(String url){
       // Runs synchronously on the calling thread and returns the list from the DAO directly.
       return mFileInfoDaoImpl.find(" fileUrl = ? ", new String[]{url});
    }

    public void query(FileInfo mFileInfo, BaseDaoImpl.QueryAsynListener l) {
        // Uses only the URL of mFileInfo and hands the work to the asynchronous query by URL.
        query(mFileInfo.getUrl() , l);
    }

    // isDownloading: 1 下载中, 2 暂停, 3 已完成
    public void queryDownloading(BaseDaoImpl.QueryAsynListener l) {
        // Covers both active and paused tasks, meaning status 1 or 2, and leaves out finished
        // tasks with status 3.
        mFileInfoDaoImpl.FindAsyn(" isDownloading =? OR  isDownloading =? ", new String[]{"1", "2"},l);
    }

    public void queryPauseTask(BaseDaoImpl.QueryAsynListener l) {
        // Returns only paused tasks, those with status 2.
        mFileInfoDaoImpl.FindAsyn(" isDownloading =? ", new String[]{"2"},l);
    }

    public void queryDownloadingTask(BaseDaoImpl.QueryAsynListener l) {
        // Returns only tasks that are downloading right now, those with status 1.
        mFileInfoDaoImpl.FindAsyn(" isDownloading =? ", new String[]{"1"},l);
    }

    public void queryDownloaded(BaseDaoImpl.QueryAsynListener l) {
        // Returns only finished tasks, those with status 3.
        mFileInfoDaoImpl.FindAsyn(" isDownloading =? ", new String[]{"3"},l);
    }

    @Override
    public boolean isExists(String url) {
      return   mFileInfoDaoImpl.isExistBySelection(" fileUrl = ? ", new String[]{url});
    }

    /**
     * Checks existence by the URL of mFileInfo and gives the same result as isExists(url).
     */
    public boolean isExists(FileInfo mFileInfo) {
        return   mFileInfoDaoImpl.isExistBySelection(" fileUrl = ? ", new String[]{mFileInfo.getUrl()});
    }

}
