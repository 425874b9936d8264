/*
 * Resolves the app's storage root and named subfolders under it, measures files or whole folder
 * trees, formats byte counts, and deletes folder contents recursively. The root prefers the app's
 * external files folder when external storage is mounted and falls back to internal storage. Each
 * subfolder getter creates its folder before returning the path.
 */
package com.solrolio.frame.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class FileUtil {
	/** 应用文件根目录：外部存储可用时在外部，否则在内部 */
	public static String getDownloadRootDir(Context ctx) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = ctx.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage is mounted, so this check covers
		// both the unmounted and the null cases.
		if (dir == null) {
			dir = ctx.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/** 缓存目录 */
	public static String getCacheDownloadDir(Context ctx) {
		return subDir(ctx, "cache");
	}

	/** 图片目录 */
	public static String getImageDownloadDir(Context ctx) {
		return subDir(ctx, "image");
	}

	/** 日志目录 */
	public static String getLogDir(Context ctx) {
		return subDir(ctx, "log");
	}

	private static String subDir(Context ctx, String name) {
		File dir = new File(getDownloadRootDir(ctx), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 文件或文件夹大小
	 * @param sizeType 1:B 2:KB 3:MB 4:GB，保留两位小数
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		double size = sizeOf(new File(path));
		// Divides by 1024 once for each step above 1: sizeType 3 on 5,242,880 bytes gives 5.0 MB.
		for (int i = 1; i < sizeType; i++) {
			size /= 1024;
		}
		// Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, and returns 1.23.
		return Math.round(size * 100) / 100.0;
	}

	private static long sizeOf(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for plain files and for missing paths, so a missing path counts as
		// zero bytes.
		if (children == null) {
			return f.isFile() ? f.length() : 0;
		}
		long size = 0;
		for (File c : children) {
			size += sizeOf(c);
		}
		return size;
	}

	/** 字节数转为 B/KB/MB/GB 文本 */
	public static String FormetFileSize(long size) {
		// The thresholds are 2^10, 2^20 and 2^30 bytes; for example, 1536 bytes prints as 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1073741824) {
			return String.format(Locale.US, "%.2fMB", size / 1048576.0);
		}
		return String.format(Locale.US, "%.2fGB", size / 1073741824.0);
	}

	/**
	 * 删除目录下所有文件
	 * @param deleteThisPath 是否连同该目录本身一起删除
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteFolderFile(c.getAbsolutePath(), true);
			}
		}
		// Children are removed first because File.delete cannot remove a folder that still has
		// contents.
		if (deleteThisPath) {
			file.delete();
		}
	}
}
