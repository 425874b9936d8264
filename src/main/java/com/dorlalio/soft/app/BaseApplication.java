/*
 * Records itself as a static instance at start, reads the screen size and configures the image
 * loader. It turns download start and stop requests into commands for DownloadService and
 * announces stopped tasks by broadcast. sDownloadTask is a static map of FileInfo by url, which
 * DownloadTask fills when a task pauses or finishes.
 */
package com.dorlalio.soft.app;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.dorlalio.soft.utils.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.service.DownloadService;
import com.solrolio.frame.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局 Application：屏幕尺寸、图片加载初始化、下载任务的启动与停止
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;

	/** 屏幕宽高(px) */
	public static int wpx;
	/**
	 * Both sizes are read once in onCreate, from the display metrics at that moment.
	 */
	public static int hpx;

	/** 下载任务：url -> FileInfo */
	public static Map<String, FileInfo> sDownloadTask = new HashMap<String, FileInfo>();

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		wpx = dm.widthPixels;
		hpx = dm.heightPixels;
		// 图片加载：内存和磁盘缓存
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Must run before any ImageLoader display call. Images are cached in memory and in an
		// unbounded disk cache inside FileUtil's image download directory.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(FileUtil.getImageDownloadDir(this))))
				.defaultDisplayImageOptions(options).build());
	}

	/** 开始下载 */
	public void StartDownload(FileInfo info) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.setAction(DownloadService.ACTION_START);
		intent.putExtra(DownloadService.INTENT_FILE_INFO, info);
		// Asks for three threads; DownloadTask splits a new download into that many byte ranges.
		intent.putExtra(DownloadService.INTENT_THREAD_COUNT, 3);
		startService(intent);
	}

	/** 停止下载 */
	public void StopDownload(FileInfo info) {
		Intent intent = new Intent(this, DownloadService.class);
		// Stopping also goes through startService, so the already running service gets the stop as
		// a new command.
		intent.setAction(DownloadService.ACTION_STOP);
		intent.putExtra(DownloadService.INTENT_FILE_INFO, info);
		startService(intent);
	}

	/** 通知各页面：该任务已停止 */
	public void stopDownloadTask(FileInfo info) {
		Intent intent = new Intent(Constants.BC_ACTION_STOP_TASK);
		intent.putExtra("url", info.getUrl());
		sendBroadcast(intent);
	}
}
