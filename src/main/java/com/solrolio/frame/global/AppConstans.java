/*
 * Shared constants for log file timestamps and buffer sizes.
 */
package com.solrolio.frame.global;

public class AppConstans {
	/** 日志文件名的时间格式 */
	public static final String LOG_NAME="yyyy-MM-dd_HH-mm-ss";
	/** 缓冲区大小 */
	public static final int SIZE_BUFFER=1024;
}
