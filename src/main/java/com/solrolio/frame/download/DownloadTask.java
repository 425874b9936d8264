/*
 * Downloads one file over HTTP in parallel byte ranges, resuming from per-thread progress stored
 * through DownloadOpera. download registers the task by url and loads saved ranges; start creates
 * ranges if none exist and launches one DownloadThread per range. Threads report each chunk to
 * progress. The last thread to end lets threadDone either finish the file or stop the task as
 * paused.
 */
package com.solrolio.frame.download;

import android.content.Context;
import android.content.Intent;

import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.bean.ThreadInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadOpera;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.download.service.DownloadService;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程下载一个文件：每个线程下载自己的字节段，写入 DownloadService 建好的 .tmp 文件，
 * 各线程进度存在数据库（DownloadOpera），暂停后再开始时从断点继续
 */
public class DownloadTask {

	/**
	 * 正在下载的任务 url -> task，暂停时按 FileInfo 的 url 找到对应任务
	 */
	private static final Map<String, DownloadTask> sTasks = new ConcurrentHashMap<String, DownloadTask>();

	private Context mContext;
	private FileInfo mFileInfo;
	private int mThreadCount;
	/**
	 * 下载目录，与 DownloadService 创建临时文件的目录相同
	 */
	private String mPath;
	private long mLength;
	private List<ThreadInfo> mThreadInfos;
	private volatile boolean mIsPause = false;
	/**
	 * 已下载字节数、仍在运行的线程数
	 */
	private long mFinished;
	private int mRunning;
	private long mLastPercent = -1, mLastTime, mLastSave;

	public DownloadTask(Context ctx, FileInfo info, int threadCount) {
		mContext = ctx;
		mFileInfo = info;
		mThreadCount = threadCount;
		mPath = info.getDownloadPath();
		mLength = Long.parseLong(info.getLength());
	}

	/**
	 * 读出该文件的线程记录（没有则按线程数分段），然后开始下载
	 */
	public void download() {
		// Registered before the saved ranges are read, so a pause during that read can already
		// find and stop the task.
		sTasks.put(mFileInfo.getUrl(), this);
		DownloadOpera.getInstance(mContext).query(mFileInfo.getUrl(), new BaseDaoImpl.QueryAsynListener() {
			@Override
			public <T> void post(List<T> result) {
				start((List<ThreadInfo>) result);
			}
		});
	}

	private synchronized void start(List<ThreadInfo> infos) {
		if (mIsPause) {
			return;
		}
		if (infos == null || infos.isEmpty()) {
			infos = new ArrayList<ThreadInfo>();
			long block = mLength / mThreadCount;
			for (int i = 0; i < mThreadCount; i++) {
				// Ranges are inclusive and the last takes the remainder: length 10 with 3 threads
				// gives block 3 and ranges 0-2, 3-5, 6-9.
				long end = i == mThreadCount - 1 ? mLength - 1 : (i + 1) * block - 1;
				ThreadInfo t = new ThreadInfo(i, mFileInfo.getUrl(), i * block, end, 0);
				DownloadOpera.getInstance(mContext).insert(t);
				infos.add(t);
			}
		}
		mThreadInfos = infos;
		mRunning = infos.size();
		for (ThreadInfo t : infos) {
			// Bytes saved from an earlier run count toward mFinished, so progress resumes where it
			// stopped.
			mFinished += t.getFinished();
		}
		for (ThreadInfo t : infos) {
			new DownloadThread(t).start();
		}
	}

	/**
	 * 暂停 info 对应的下载任务；各线程保存自己的进度后退出
	 */
	public void pause(boolean isPause, FileInfo info) {
		// Only a true isPause does anything. remove makes sure a task is stopped once, and the
		// caller's info gets the final percent.
		DownloadTask task = isPause ? sTasks.remove(info.getUrl()) : null;
		if (task != null) {
			info.setProgress(task.stop());
		}
	}

	/**
	 * 保存所有正在下载任务的进度
	 */
	public void saveAll() {
		for (DownloadTask task : sTasks.values()) {
			task.save();
		}
	}

	private synchronized long percent() {
		// Whole percent, rounded down: 1,500 of 4,000 bytes gives 37.
		return mFinished * 100 / mLength;
	}

	private synchronized void save() {
		if (mThreadInfos != null) {
			for (ThreadInfo t : mThreadInfos) {
				DownloadOpera.getInstance(mContext).update(t);
			}
		}
		mFileInfo.setProgress(percent());
		DownloadTaskOpera.getInstance(mContext).update(mFileInfo);
	}

	/**
	 * 停止下载并通知暂停（用户暂停或出错），返回当前进度
	 */
	private synchronized long stop() {
		// Setting the volatile flag ends every thread's read loop at its next chunk.
		mIsPause = true;
		long percent = percent();
		mFileInfo.setIsDownloading(2);
		save();
		BaseApplication.sDownloadTask.put(mFileInfo.getUrl(), mFileInfo);
		send(percent, 2);
		return percent;
	}

	/**
	 * 累计进度；进度变化或每 500ms 广播一次，每 500ms 存一次库
	 */
	private synchronized void progress(int len) {
		mFinished += len;
		long percent = percent();
		long now = System.currentTimeMillis();
		// mFinished grows even when the broadcast is skipped. The first call after start
		// broadcasts unless paused, since mLastPercent starts at -1.
		if (mIsPause || (percent == mLastPercent && now - mLastTime < 500)) {
			return;
		}
		mLastPercent = percent;
		mLastTime = now;
		if (now - mLastSave >= 500) {
			mLastSave = now;
			save();
		}
		mFileInfo.setProgress(percent);
		send(percent, 1);
	}

	/**
	 * 一个线程结束；最后一个结束时，全部完成则收尾，否则（出错）按暂停处理
	 */
	private synchronized void threadDone() {
		if (--mRunning > 0) {
			return;
		}
		boolean done = true;
		for (ThreadInfo t : mThreadInfos) {
			// A range is complete once start + finished passes end: range 6-9 with 4 bytes done
			// gives 10 > 9.
			done &= t.getStart() + t.getFinished() > t.getEnd();
		}
		if (done && !mIsPause) {
			finish();
		} else if (sTasks.remove(mFileInfo.getUrl(), this)) {
			stop();
		}
	}

	/**
	 * 下载完成：改名、删除线程记录、标记完成、通知，按设置自动安装
	 */
	private void finish() {
		sTasks.remove(mFileInfo.getUrl(), this);
		File file = new File(mPath, mFileInfo.getName());
		new File(mPath, mFileInfo.getName() + ".tmp").renameTo(file);
		DownloadOpera.getInstance(mContext).delete(mFileInfo.getUrl());
		mFileInfo.setProgress(100);
		mFileInfo.setIsDownloading(3);
		mFileInfo.setDownloadPath(mPath);
		DownloadTaskOpera.getInstance(mContext).update(mFileInfo);
		BaseApplication.sDownloadTask.put(mFileInfo.getUrl(), mFileInfo);
		send(100, 3);
		if ((Boolean) SPUtils.get(mContext, Constants.SP_KEY_IS_AUTO_INSTANLL, false)) {
			AppUtil.installApk(mContext, file);
		}
	}

	private void send(long finished, int isDownloading) {
		Intent intent = new Intent(DownloadService.ACTION_UPDATE);
		intent.putExtra("url", mFileInfo.getUrl());
		intent.putExtra("finished", finished);
		// IsDownloading is 1 while running, 2 after stop and 3 after finish; finished carries the
		// percent, not bytes.
		intent.putExtra("IsDownloading", isDownloading);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 下载一个字节段 [start + finished, end]
	 */
	private class DownloadThread extends Thread {
		private ThreadInfo mInfo;

		DownloadThread(ThreadInfo info) {
			mInfo = info;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				long start = mInfo.getStart() + mInfo.getFinished();
				// Both ends are inclusive, hence the + 1. A range that is already complete gives
				// remain 0 and skips the request.
				long remain = mInfo.getEnd() - start + 1;
				if (remain > 0 && !mIsPause) {
					conn = (HttpURLConnection) new URL(mFileInfo.getUrl()).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Range", "bytes=" + start + "-" + mInfo.getEnd());
					int code = conn.getResponseCode();
					// 服务器不支持断点时，只有从 0 开始的段可用整个文件
					if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
						throw new IOException("HTTP " + code);
					}
					raf = new RandomAccessFile(new File(mPath, mFileInfo.getName() + ".tmp"), "rw");
					raf.seek(start);
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					int len;
					while (remain > 0 && !mIsPause && (len = in.read(buffer, 0, (int) Math.min(buffer.length, remain))) != -1) {
						raf.write(buffer, 0, len);
						remain -= len;
						mInfo.setFinished(mInfo.getFinished() + len);
						progress(len);
					}
				}
			} catch (Exception e) {
				// Any failure pauses the whole task, since the other threads stop at their next
				// chunk.
				e.printStackTrace();
				// 出错：停止其他线程
				mIsPause = true;
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// The finally block always saves this range and calls threadDone, so mRunning
				// reaches zero even after errors.
				DownloadOpera.getInstance(mContext).update(mInfo);
				threadDone();
			}
		}
	}
}
