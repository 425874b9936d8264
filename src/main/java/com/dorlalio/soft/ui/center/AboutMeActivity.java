/*
 * Shows the about screen with the installed version name, checks the server for a newer version,
 * offers its download and marks the version row with a small red badge. The HTTP client and
 * progress dialog are built once per activity instance and reused by every check. A tap on
 * GetNewVersion sends a request tagged HTTP_TAG_GETVERSION. The callback first receives raw JSON,
 * parses it back into itself, then hands the parsed data to ShowUpdateDialog. The highest version
 * number seen is saved through SPUtils, so onResume can redraw the badge on later visits without
 * another request.
 */
package com.dorlalio.soft.ui.center;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelAppVersion;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.ui.WelcomeActivity;
import com.dorlalio.soft.ui.update.Update;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;

import java.util.List;

public class AboutMeActivity extends BaseActivity {

	CustomProgressDialog mCustomProgressDialog;	// 自定义等待菊花
	TextView mTxtAppVersion;	// 当前应用版本号
	HttpClient mHttpClient;
	private TextView mTxtGetVersion;

	@Override
	public int setLayout() {
		mHttpClient = new HttpClient(mcontext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
		return R.layout.act_aboutme;
	}

	// 检测是否有新版本,显示小红点
	@Override
	protected void onResume() {
		super.onResume();
		// The stored number defaults to 0 when no check has saved one, so the badge appears only
		// after a newer server version has been seen. For example, stored 12 against installed
		// code 11 shows the badge; after updating to 12, 12 > 12 is false and nothing is drawn.
		int appVersion = (Integer) SPUtils.get(mcontext, Constants.SP_KEY_APP_VERSION, 0);
		if (appVersion > AppUtil.getVerCode(mcontext)) {
			// SHOW
			int width = DensityUtils.dp2px(this, 10);
			int height = DensityUtils.dp2px(this, 10);
			DrawUtils.setViewDrawable(this, mTxtGetVersion, R.drawable.db_new, width, height, 1);
		}
	}

	@Override
	public void initViews() {

		// 返回按钮
		final ImageView imgBack = (ImageView) this.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		// 标题
		final TextView txtTitle = (TextView) this.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("关于");
		// 搜索按钮
		ImageView imgSearch = (ImageView) this.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
		
		// The version label is filled in initDatas, and the get-version row is the view the badge
		// is drawn on.
		mTxtAppVersion = (TextView) findViewById(R.id.txt_app_version);
		mTxtGetVersion = (TextView) findViewById(R.id.txt_aboutme_getVersion);
	}

	@Override
	public void initDatas() {
		mTxtAppVersion.setText("v" + AppUtil.getVerName(mcontext));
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

	// 获取最新版本
	public void GetNewVersion(View v) {
		// Results do not come back here: every stage arrives in _callback and is recognized by the
		// HTTP_TAG_GETVERSION tag.
		mHttpClient.getData(HttpTags.HTTP_TAG_GETVERSION, _callback, "0");
	}
	
	/**
	 * Requests run in this order: onStart shows the dialog, then the raw-string onSuccess parses
	 * the JSON. The typed onSuccess then receives the ModelAppVersion. The typed, list and failure
	 * paths each dismiss the dialog.
	 */
	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public <T> void onSuccess(int flag, T entity) {
			switch (flag) {
			case HttpTags.HTTP_TAG_GETVERSION:
				ModelAppVersion result_version = (ModelAppVersion) entity;
				// Only status 1 counts as success; any other status shows the server's info text
				// instead.
				if (result_version.status == 1) {
					ShowUpdateDialog(result_version.DataArray);
				} else {
					ToastUtil.showToast(mcontext, result_version.info);
				}
				break;
			default:
				break;
			}
			// The dialog is dismissed after the switch, so it closes for every flag, including
			// after the update prompt has opened.
			mCustomProgressDialog.dismiss();
		}

		@Override
		public <T> void onSuccess(int flag, List<T> entitysList) {
			mCustomProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			JSONParse parse = JSONParse.getInstance();
			switch (flag) {
			case HttpTags.HTTP_TAG_GETVERSION:
				// This callback is passed back in, so the parsed ModelAppVersion returns through
				// the single-entity onSuccess above.
				parse.parseBeanInAsyncTask(flag, result, ModelAppVersion.class, this);
				break;
			default:
				break;
			}
		}

		@Override
		public void onStart(int flag) {
			mCustomProgressDialog.show();
		}

		@Override
		public void onFailure(int flag, String msg) {
			ToastUtil.showToast(mcontext, msg);
			mCustomProgressDialog.dismiss();
		}
	};
	
	// 提示是否下载
	protected void ShowUpdateDialog(ModelAppVersion.DataArray array) {
		// 当前版本号
		int nowVersion = AppUtil.getVerCode(mcontext);
		// 如果此时版本还是旧的,提示是否更新
		if (array.VersionNumber > nowVersion) {
			// The downloaded file is named after VersionName, so "2.1" becomes "2.1.apk", and the
			// download uses FileUrl as its source.
			FileInfo fileInfo = new FileInfo(0, array.FileUrl, array.VersionName + ".apk", "工具", "", "0", 0l, 0, System.currentTimeMillis());
			new Update().updateForeground(mcontext, fileInfo, array.VersionCode, array.Des, array.FileSize,
					array.AddTime);
			// Saving VersionNumber is what lets onResume keep showing the badge until the
			// installed version catches up.
			SPUtils.put(mcontext, Constants.SP_KEY_APP_VERSION, array.VersionNumber);
			// 显示小红点
			if (array.VersionNumber > nowVersion) {
				// SHOW
				int width = DensityUtils.dp2px(this, 10);
				int height = DensityUtils.dp2px(this, 10);
				DrawUtils.setViewDrawable(this, mTxtGetVersion, R.drawable.db_new, width, height, 1);
			}
		} else {
			// This toast is reached when the server's number is equal to or lower than the
			// installed version code.
			ToastUtil.showToast(mcontext, "当前为最新版本");
		}
	}

	// 功能引导页
	public void Go2Welcome(View v) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("reSeeWelcome", true);
		this.startActivity(intent);
	}
	
	// 关注我们
	public void FollowMe(View v) {
		Intent intent = new Intent(this, AboutUsActivity.class);
		this.startActivity(intent);
	}
	
	// 物理按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the toolbar back button, and returning true
		// stops the base class from also handling it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
