/*
 * The download-settings screen shows the stored download folder and two on/off toggles,
 * auto-install after download and Wi-Fi only. Each toggle is backed by an SPUtils boolean and is
 * drawn with gj_icon2 when on and gj_icon3 when off. On every tap a toggle reads its current value
 * from storage, swaps the icon and writes the negation back, so storage rather than the icon holds
 * the state. The folder is chosen in MyFileManager, and onActivityResult either saves the returned
 * path or restores the default.
 */
package com.dorlalio.soft.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.ui.soft.DownloadingTaskActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.views.fileselector.MyFileManager;

public class SettingsActivity extends BaseActivity {
	@Override
	public int setLayout() {
		return R.layout.act_settings;
	}

	private ImageView mImgIsAutoInstanll;	// 下载完成后是否自动安装
	private TextView mTxtDownloadPath;	// 显示文件下载路径
	private ImageView mImgDownloadOnlyWifi;

	@Override
	public void initViews() {
		// 返回按钮
		ImageView imgBack = (ImageView) this.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		// 标题
		TextView txtTitle = (TextView) this.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("下载设置");
		// 搜索按钮
		ImageView imgSearch = (ImageView) this.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
		// 显示文件下载路径
		mTxtDownloadPath = (TextView) findViewById(R.id.txt_download_path);
		// 下载后是否自动安装
		mImgIsAutoInstanll = (ImageView) findViewById(R.id.img_system_setting_tlb);
		// 只有在WIFI情况下才能下载
		mImgDownloadOnlyWifi = (ImageView) findViewById(R.id.img_system_setting_tlb_only_wifi);
	}

	@Override
	public void initDatas() {
		// 显示文件下载路径
		String downloadPath = (String) SPUtils.get(mcontext, Constants.SP_KEY_DOWNLOAD_PATH, Constants.DOWNLOAD_PATH);
		mTxtDownloadPath.setText(downloadPath);
		// 下载完成后是否自动安装
		boolean isAutoInstanll = (Boolean) SPUtils.get(mcontext, Constants.SP_KEY_IS_AUTO_INSTANLL, false);
		if (isAutoInstanll) {
			mImgIsAutoInstanll.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon2));
		} else {
			mImgIsAutoInstanll.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon3));
		}
		//  只有在WIFI情况下才能下载
		boolean isDownloadOnltWifi = (Boolean) SPUtils.get(mcontext, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, false);
		if (isDownloadOnltWifi) {
			mImgDownloadOnlyWifi.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon2));
		} else {
			mImgDownloadOnlyWifi.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon3));
		}
	}

	// 返回按钮单击事件
	public void BackspaceCallBack(View v) {
		finish();
	}

	// 搜索按钮单击事件
	public void SearchCallBack(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		this.startActivity(intent);
	}

	// 文件下载路径
	public void OpenRootFolder(View v) {
		Intent intent = new Intent(mcontext, MyFileManager.class);
		// Request code 1 is sent, but onActivityResult branches on resultCode only.
		startActivityForResult(intent, 1);
	}

	// 返回选择的下载路径
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 2, a chosen folder, and 3, a reset, are acted on. Any other code,
		// including RESULT_CANCELED (0), leaves the path unchanged.
		switch (resultCode) {
		// 修改默认下载路径
		case 2:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// A trailing slash is appended, so a returned "/sdcard/Download" is stored as
					// "/sdcard/Download/".
					String filePath = bundle.getString("file") + "/";
					mTxtDownloadPath.setText(filePath);
					// The label and storage are updated together so the screen matches what later
					// reads will return.
					SPUtils.put(getApplicationContext(), Constants.SP_KEY_DOWNLOAD_PATH, filePath);
				}
			}
			break;
		// 恢复默认下载路径
		case 3:
			SPUtils.put(getApplicationContext(), Constants.SP_KEY_DOWNLOAD_PATH, Constants.DOWNLOAD_PATH);
			mTxtDownloadPath.setText(Constants.DOWNLOAD_PATH);
			break;
		}
	}

	// 正在下载
	public void Go2Downloading(View v) {
		Intent intent = new Intent(mcontext, DownloadingTaskActivity.class);
		startActivity(intent);
	}

	// 下载完成后,是否自动安装
	public void AfterDownloaded2Install(View view) {
		// For example, with false stored the icon becomes gj_icon2 and true is saved; the next tap
		// reads true, shows gj_icon3 and saves false.
		boolean isAutoInstanll = (Boolean) SPUtils.get(mcontext, Constants.SP_KEY_IS_AUTO_INSTANLL, false);
		// 切换按钮和修改状态
		if (!isAutoInstanll) { // 是
			mImgIsAutoInstanll.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon2));
		} else {
			mImgIsAutoInstanll.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon3));
		}
		SPUtils.put(mcontext, Constants.SP_KEY_IS_AUTO_INSTANLL, !isAutoInstanll);
	}
	
	// 只有在WIFI情况下才能下载
	public void DownloadOnlyWifi(View view) {
		// This toggle works the same way as auto-install; its branches are written in the opposite
		// order but map on to gj_icon2 and off to gj_icon3 the same way.
		boolean isDownloadOnlyWifi = (Boolean) SPUtils.get(mcontext, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, false);
		// 切换按钮和修改状态
		if (isDownloadOnlyWifi) {
			mImgDownloadOnlyWifi.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon3));
		} else {
			mImgDownloadOnlyWifi.setImageDrawable(getResources().getDrawable(R.drawable.gj_icon2));
		}
		SPUtils.put(mcontext, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, !isDownloadOnlyWifi);
	}
	
	// 物理按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and finishes through the same handler as the toolbar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
