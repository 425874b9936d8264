/*
 * Shows a dialog describing a new version. Confirming hands the package's FileInfo to
 * BaseApplication to start a download; declining just closes the dialog.
 */
package com.dorlalio.soft.ui.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorlalio.soft.app.BaseApplication;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.utils.FileUtil;

/**
 * 版本更新提示
 */
public class Update {

	/**
	 * 前台提示是否下载新版本
	 *
	 * @param apk 新版本安装包
	 * @param fileSizeKB 文件大小(KB)
	 */
	public void updateForeground(Context context, final FileInfo apk, String versionCode,
			String description, int fileSizeKB, String addTime) {
		// The size is converted to bytes in long arithmetic, so large sizes cannot overflow int.
		// For example, 2048 KB becomes 2,097,152 bytes before FileUtil formats it.
		String message = "版本：" + versionCode
				+ "\n大小：" + FileUtil.FormetFileSize(fileSizeKB * 1024L)
				+ "\n日期：" + addTime
				+ "\n\n" + description;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 下载路径为空时由下载服务按设置填写
						BaseApplication.getInstance().StartDownload(apk);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
