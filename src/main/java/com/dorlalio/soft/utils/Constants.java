/*
 * Shared constants: the build flag, and a server port taken from the soft.web.port system property
 * with 8090 as default. Also the API and file base URLs built from that port when the class loads,
 * the default download directory on external storage, the stop-task broadcast action and
 * SharedPreferences keys.
 */
package com.dorlalio.soft.utils;

import android.os.Environment;

/**
 * 全局常量
 */
public class Constants {
	/** 是否为发布版本（false 时显示数量，true 时评论前需安装） */
	public static final boolean IS_RELEASD = false;

	/** 服务端口，可由系统属性 soft.web.port 修改 */
	public static final int PORT = Integer.getInteger("soft.web.port", 8090);
	/** 接口地址（非 final，测试时可指向其他端口） */
	public static String WEB_SERVICE = "http://127.0.0.1:" + PORT + "/api";
	/** 文件/图片下载地址前缀 */
	public static String WEB_SERVICE_IMAGE_DOWNLOAD = "http://127.0.0.1:" + PORT + "/files/";
	/** 接口校验 key */
	public static final String WEB_SERVICE_KEY = "dorlalio-soft-key";

	/** 默认下载目录，以 "/" 结尾 */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			+ "/dorlalio/download/";

	/** 停止下载任务的广播 */
	public static final String BC_ACTION_STOP_TASK = "com.dorlalio.soft.action.STOP_TASK";

	/** SharedPreferences 键 */
	public static final String SP_KEY_DOWNLOAD_PATH = "sp_key_download_path";
	/**
	 * Read as a Boolean with default false by DownloadTask when a download finishes, to choose
	 * whether to install the file.
	 */
	public static final String SP_KEY_IS_AUTO_INSTANLL = "sp_key_is_auto_install";
	public static final String SP_KEY_IS_DOWNLOAD_ONLY_WIFI = "sp_key_is_download_only_wifi";
	public static final String SP_KEY_APP_VERSION = "sp_key_app_version";
	public static final String SP_KEY_USER_ID = "sp_key_user_id";
	public static final String SP_KEY_USER_NICKNAME = "sp_key_user_nickname";
	public static final String SP_KEY_USER_IMAGEPATH = "sp_key_user_imagepath";
	public static final String SP_KEY_USER_ADDRESS = "sp_key_user_address";
	public static final String SP_KEY_KEYWORD = "sp_key_keyword";
	/** 是否首次启动 */
	public static final String SP_KEY_FRIST = "sp_key_frist";
	/**
	 * These two strings are the values stored under SP_KEY_FRIST.
	 */
	public static final String SP_KEY_FRIST_VALUE_YES = "yes";
	public static final String SP_KEY_FRIST_VALUE_NO = "no";
}
