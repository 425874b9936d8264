/*
 * Shows which installed apps have newer versions on the server and lets the user ignore, restore,
 * download or install them. initDatas reads the installed packages and posts their package names
 * and version codes to the server. _callback parses the reply into mUpdateAll, and refreshUpdata
 * splits that list into recommended and ignored entries using the locally stored ignored versions.
 * refresView binds the two lists and sends adapter actions back to refreshUpdata. Two broadcast
 * receivers, registered only between onResume and onPause, write download progress and stop events
 * into mUpdateAll and then re-split the lists.
 */
package com.dorlalio.soft.ui.soft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.SoftUpdateAdapter;
import com.dorlalio.soft.adapter.SoftUpdateAdapter.OnIgnoreClickListener;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.ModelAppUpdate;
import com.dorlalio.soft.model.ModelAppUpdate.DataArray;
import com.dorlalio.soft.model.ModelIgnoreIVersions;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.SoftwareUtil;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl.QueryAsynListener;
import com.solrolio.frame.db.sqlite.util.IgnoreIVersionsOpera;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.LogUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdateActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ScrollView mScRoot;
	private ListView mLstSoft1, mLstSoft2;
	private TextView mTxtUpdateAll, mTxtHint1, mTxtHint2, mTxtHintNone1,
			mTxtHintNone2;
	private LinearLayout mLytHint2;
	private ImageView mImgHint2;
	/**
	 * Set in setLayout; onClick uses it to look up existing download tasks.
	 */
	private DownloadTaskOpera mDownloadTaskOpera;
	private List<PackageInfo> mUserSofts;// 用户手机上的应用
	/**
	 * Starts as installed package name to version code, filled by getSoftUpdate, but refreshUpdata
	 * replaces it with the stored ignored versions, so after the first split it holds only ignored
	 * entries.
	 */
	private Map<String, Integer> softVersion = new HashMap<String, Integer>();
	/**
	 * Installed package name to version name, handed to both adapters.
	 */
	private Map<String, String> softVersionName = new HashMap<String, String>();
	/**
	 * Recommended updates: entries whose version is newer than any ignored version of that app.
	 */
	private List<DataArray> mLstUpData1 = new ArrayList<DataArray>();
	/**
	 * Ignored updates: entries whose version code is at or below the stored ignored version.
	 */
	private List<DataArray> mLstUpData2 = new ArrayList<DataArray>();
	/**
	 * Full server list; the single source that both lists are rebuilt from.
	 */
	protected List<DataArray> mUpdateAll;

	private SoftUpdateAdapter mSoftUpdateAdapter1, mSoftUpdateAdapter2;
	/**
	 * Whether the ignored section is expanded; toggled by tapping its header.
	 */
	private boolean mIsIgnoreVISIBLE = false;
	private boolean mIsAllDownloading = false;
	private List<FileInfo> mDownloadAllFiles = new ArrayList<FileInfo>();
	private HttpClient mHttpClient;

	@Override
	public int setLayout() {
		// Created here so the client exists before initDatas sends the update request.
		mHttpClient = new HttpClient(mcontext);
		mDownloadTaskOpera=DownloadTaskOpera.getInstance(mcontext);
		return R.layout.act_soft_update;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update");
		registerReceiver(mReceiver, filter);
		
		IntentFilter filterStop = new IntentFilter();
		filterStop.addAction(Constants.BC_ACTION_STOP_TASK);
		registerReceiver(mReceiverStop, filterStop);
	}
	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiverStop);
		super.onPause();
	}

	@Override
	public void initViews() {
		ImageView imgBack = (ImageView) findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);

		TextView txtTitle = (TextView) findViewById(R.id.common_action_bar_title);
		txtTitle.setText("软件更新");
		ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));

		mScRoot = (ScrollView) findViewById(R.id.sc_view_software_root);
		mTxtHint1 = (TextView) findViewById(R.id.txt_view_software_update1);
		mTxtHint2 = (TextView) findViewById(R.id.txt_view_software_update2);
		mLytHint2 = (LinearLayout) findViewById(R.id.lyt_view_software_update2);
		mImgHint2 = (ImageView) findViewById(R.id.img_view_software_update2);
		mTxtHintNone1 = (TextView) findViewById(R.id.hint_view_software_update1);
		mTxtHintNone2 = (TextView) findViewById(R.id.hint_view_software_update2);

		mLstSoft1 = (ListView) findViewById(R.id.lst_view_software_update1);
		mLstSoft2 = (ListView) findViewById(R.id.lst_view_software_update2);
		mTxtUpdateAll = (TextView) findViewById(R.id.txt_view_software_updateAll);
		mScRoot.smoothScrollTo(0, 0);
		mLytHint2.setOnClickListener(this);
		mTxtUpdateAll.setOnClickListener(this);

	}

	@Override
	public void initDatas() {
		// Must run first, because getSoftUpdate reads mUserSofts to build its request.
		getUserSoftList();
		getSoftUpdate();
	}

	/**
	 * Rebuilds both lists from mUpdateAll and recomputes the total size on the update-all button.
	 * For example, if version 5 of an app is ignored, a server version 5 goes to the ignored list
	 * and a version 6 goes to the recommended list. If mUpdateAll is null or empty the lists are
	 * cleared and the button only shows that there is nothing to update.
	 */
	protected void refreshUpdata() {
		mLstUpData1.clear();
		mLstUpData2.clear();
		softVersion = IgnoreIVersionsOpera.getInstance(mcontext).query();
		if (mUpdateAll != null && mUpdateAll.size() > 0) {
			String sizeAll = "(";
			long size = 0;
			for (DataArray data : mUpdateAll) {
				if (softVersion.containsKey(data.AppCode)
						&& softVersion.get(data.AppCode) >= data.VersionCode) {// 忽略的版本
					mLstUpData2.add(data);
				} else {// 可以更新的新版本显示数字
					mLstUpData1.add(data);
					// Both branches add AppSize, so the total is the sum of all recommended
					// entries whether or not a download task exists.
					List<FileInfo> list = DownloadTaskOpera.getInstance(mcontext).query(data.AppUrl);
					if (list != null && list.size() > 0) {
						FileInfo info = list.get(0);
						size += data.AppSize;
					}else{
						size += data.AppSize;
					}
				}
			}
			sizeAll = sizeAll + FileUtil.FormetFileSize(size) + ")";
			mTxtUpdateAll.setText("全部更新" + sizeAll);
			mTxtUpdateAll.setBackgroundResource(R.color.bg_blue);
			refresView();
		} else {// 没要更新显示暂无更新
			mTxtUpdateAll.setText("暂无更新");
			mTxtUpdateAll.setBackgroundResource(R.color.s_gray);
		}
	}

	/**
	 * Binds the two lists to their adapters, creating each adapter once and refreshing its data
	 * afterwards. The ignored list and its empty hint appear only while the section is expanded.
	 */
	private void refresView() {
		boolean isHaveNoData1 = true;// 列表1是否无数据
		boolean isHaveNoData2 = true;// 列表2是否无数据
		if (mLstUpData1 != null && mLstUpData1.size() >= 1) {
			isHaveNoData1 = false;
		}
		if (mLstUpData2 != null && mLstUpData2.size() >= 1) {
			isHaveNoData2 = false;
		}
		mTxtHint1.setText("推荐更新(" + mLstUpData1.size() + ")");
		mTxtHint2.setText("忽略更新(" + mLstUpData2.size() + ")");
		if (mSoftUpdateAdapter1 == null) {
			mSoftUpdateAdapter1 = new SoftUpdateAdapter(mcontext, mLstUpData1,
					R.layout.item_soft_update, SoftUpdateAdapter.TYPE_UPDATE, softVersionName);
			mLstSoft1.setAdapter(mSoftUpdateAdapter1);
		} else {
			mSoftUpdateAdapter1.refeshData(mLstUpData1);
		}
		if (mSoftUpdateAdapter2 == null) {
			mSoftUpdateAdapter2 = new SoftUpdateAdapter(mcontext, mLstUpData2,
					R.layout.item_soft_update, SoftUpdateAdapter.TYPE_IGNORE, softVersionName);
			mLstSoft2.setAdapter(mSoftUpdateAdapter2);
		} else {
			mSoftUpdateAdapter2.refeshData(mLstUpData2);
		}
		mTxtHintNone1.setVisibility(isHaveNoData1 ? View.VISIBLE : View.GONE);
		mTxtHintNone2.setVisibility((isHaveNoData2 && mIsIgnoreVISIBLE) ? View.VISIBLE
				: View.GONE);

		mLstSoft1.setVisibility(isHaveNoData1 ? View.GONE : View.VISIBLE);
		mLstSoft2
				.setVisibility((isHaveNoData2 || !mIsIgnoreVISIBLE) ? View.GONE
						: View.VISIBLE);
		// One listener serves both adapters; every action ends in refreshUpdata, so ignored or
		// restored entries move between lists right away.
		OnIgnoreClickListener click = new OnIgnoreClickListener() {

			@Override
			public void post(int type, DataArray t) {
				switch (type) {
				case SoftUpdateAdapter.TYPE_UPDATE:// 忽略
					IgnoreIVersionsOpera.getInstance(mcontext).insert(
							new ModelIgnoreIVersions(t.VersionCode, t.AppCode));
					ToastUtil.showToast(mcontext, "已忽略该版本，有重大版本更新时还会提醒您");
					 // Ignoring a version also stops any running download of it.
					 FileInfo info=new FileInfo(t.Id,t.AppUrl,t.AppName + ".apk",t.TypeName, t.AppIcon,t.AppSize+"",0, 0, System.currentTimeMillis());
					BaseApplication.getInstance().StopDownload(info);
					break;
				case SoftUpdateAdapter.TYPE_IGNORE:// 恢复提醒
					IgnoreIVersionsOpera.getInstance(mcontext).delete(
							new ModelIgnoreIVersions(t.VersionCode, t.AppCode));
					ToastUtil.showToast(mcontext, "已恢复提醒");
					break;
				case SoftUpdateAdapter.TYPE_REMOVE:// 删除
					// Removing from mUpdateAll matters most, since the following refreshUpdata
					// rebuilds both lists from it.
					mLstUpData2.remove(t);
					mLstUpData1.remove(t);
					mUpdateAll.remove(t);
					break;
				case SoftUpdateAdapter.TYPE_CHECKINFO://查看详情
					Intent intent=new Intent(mcontext, SoftInfoActivity.class);
					intent.putExtra("SoftId", t.Id);
					mcontext.startActivity(intent);
				default:
					break;
				}
				refreshUpdata();
			}
		};
		if (mSoftUpdateAdapter1 != null) {
			mSoftUpdateAdapter1.setOnIgnoreClickListener(click);
		}
		if (mSoftUpdateAdapter2 != null) {
			mSoftUpdateAdapter2.setOnIgnoreClickListener(click);
		}
	}

	/**
	 * Builds a JSON array of objects such as {"packageName":"com.x","VersionCode":3}, one per
	 * installed app, and posts it with the update tag. If no apps were found, nothing is sent. A
	 * JSONException stops the loop, and whatever was added so far is still sent.
	 */
	private void getSoftUpdate() {
		JSONArray array = null;
		if (mUserSofts != null && mUserSofts.size() > 0) {
			for (int i = 0; i < mUserSofts.size(); i++) {
				PackageInfo info = mUserSofts.get(i);
				softVersion.put(info.packageName, info.versionCode);
				softVersionName.put(info.packageName, info.versionName);
			}
		} else {
			LogUtil.e(mcontext, "User's soft is null");
		}

		if (!softVersion.isEmpty()) {
			try {
				array = new JSONArray();
				for (Entry<String, Integer> entry : softVersion.entrySet()) {

					System.out.println("packageName= " + entry.getKey()
							+ " and VersionCode= " + entry.getValue());
					JSONObject jsObj = new JSONObject();
					jsObj.put("packageName", entry.getKey().toString());
					jsObj.put("VersionCode", entry.getValue());
					array.put(jsObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {// 用户软件库为空，不用比较
			return;
		}
		String packageNames = array.toString();
		
		LogUtil.e(mcontext, packageNames);
		mHttpClient.getData(HttpTags.HTTP_TAG_SOFTUPDATE, _callback,
				packageNames);
	}

	private void getUserSoftList() {
		mUserSofts = SoftwareUtil.getInstance(mcontext).getUserAppInfos();
	}

	/**
	 * Tapping the ignored header toggles its expansion and arrow. The update-all button handles
	 * each recommended entry in turn.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_view_software_update2:
			mIsIgnoreVISIBLE = !mIsIgnoreVISIBLE;
			if (mIsIgnoreVISIBLE) {
				mImgHint2.setImageDrawable(mcontext.getResources().getDrawable(
						R.drawable.zp));
			} else {
				mImgHint2.setImageDrawable(mcontext.getResources().getDrawable(
						R.drawable.zn));
			}
			refresView();
			break;
		case R.id.txt_view_software_updateAll:
			if (mLstUpData1 != null && mLstUpData1.size() > 0) {
				for (DataArray t : mLstUpData1) {
					// 文件名
					String apkName = t.AppName + ".apk";
					// 创建文件信息
					FileInfo info = new FileInfo(t.Id,t.AppUrl,apkName,t.TypeName, t.AppIcon,t.AppSize+"",0, 0, System.currentTimeMillis());

					// Entries without a URL are reported and skipped; the rest still proceed.
					if (TextUtils.isEmpty(info.getUrl())) {
						ToastUtil.showToast(mcontext, "[" + t.AppName + "]下载地址为空");
						continue;
					}

					// 获取下载路径
					String downloadPath = (String) SPUtils
							.get(mcontext,
									Constants.SP_KEY_DOWNLOAD_PATH,
									Constants.DOWNLOAD_PATH);
					// 本地APK文件
					File apk = new File(downloadPath + apkName);
					// The APK name comes from server data, so the resolved path must stay inside
					// the download folder.
					if (!isInDownloadFolder(downloadPath, apk)) {
						ToastUtil.showToast(mcontext, "[" + t.AppName + "]文件名无效");
						continue;
					}
					
					// A finished APK already in the folder is installed instead of being
					// downloaded again.
					if (apk.exists()) {// 文件存在，直接安装
						AppUtil.installApk(mcontext, apk);
						continue;
					} else {
						// The query answers asynchronously, so its decision may come after the
						// loop has finished.
						mDownloadTaskOpera.query(info, new QueryAsynListener() {
							
							@Override
							public <T> void post(List<T> result) {
								// If the task's own file exists, install it. If the task is
								// downloading (1), stop it. If there is no local file, no task
								// record, or the task is paused (2), start it and report a
								// download to the server.
								List<FileInfo> task=(List<FileInfo>)result;
								if (task != null && task.size() > 0) {
									String taskApkPath=task.get(0).getDownloadPath()+task.get(0).getName();
									File taskApk = new File(taskApkPath);
									if (taskApk.exists()) {// 文件存在，直接安装
										AppUtil.installApk(mcontext, taskApk);
										return;
									}
								}
								if (task != null && task.size() > 0&&mDownloadTaskOpera.isExists(info.getUrl())&& 1==task.get(0).getIsDownloading()) {
									BaseApplication.getInstance()
											 .StopDownload(info);
								} else if (!apk.exists()||!mDownloadTaskOpera.isExists(info.getUrl())||( task != null && task.size() > 0&& 2==task.get(0).getIsDownloading())) {
									BaseApplication.getInstance()
									 .StartDownload(info);
									mHttpClient.getData(HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT,
											null,info.getId()+"");
								}
								
							}
						});
					}
					// 下载状态取反
					mIsAllDownloading = !mIsAllDownloading;
				}
			}
			break;
		default:
			break;
		}
	};

	/**
	 * Returns true only if the file's canonical path lies under the folder that downloadPath plus
	 * a name resolves into. Appending "a" and taking the parent gives that folder whether or not
	 * downloadPath ends with a separator. For example, downloadPath "/sdcard/dl/" gives base
	 * "/sdcard/dl/", while name "../x.apk" resolves to "/sdcard/x.apk" and fails. Any IOException
	 * also returns false.
	 */
	private static boolean isInDownloadFolder(String downloadPath, File file) {
		try {
			File folder = new File(downloadPath + "a").getCanonicalFile().getParentFile();
			if (folder == null) {
				return false;
			}
			String base = folder.getPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void BackspaceCallBack(View v) {
		finish();
	}

	public void SearchCallBack(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void OperaCallBack(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through the same path as the action bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Copies download progress for the matching URL into mUpdateAll, caps it at 100, and forces
	 * status 3 when progress reaches exactly 100 or status 3 is sent. Only the first matching
	 * entry is updated.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					"action_update")) {
				String url = intent.getStringExtra("url");
				long finished = intent.getLongExtra("finished", 0);
				int status = intent.getIntExtra("IsDownloading", 0);
				if (mUpdateAll != null && mUpdateAll.size() > 0) {
					for (int i = 0; i < mUpdateAll.size(); i++) {
						DataArray data = mUpdateAll.get(i);
						if (TextUtils.equals(data.AppUrl, url)) {
							mUpdateAll.get(i).progress = (finished > 100 ? 100
									: finished);
							mUpdateAll.get(i).status = status;
							if (finished == 100 || status == 3) {// 下载完成
								mUpdateAll.get(i).status = 3;
								mUpdateAll.get(i).progress = (finished <= 100 ? finished
										: 100);
							}
							break;
						}
					}
				}
				refreshUpdata();
			}
		}
	};

	/**
	 * Marks the matching entry as paused (status 2) and clears the all-downloading flag before
	 * re-splitting the lists.
	 */
	BroadcastReceiver mReceiverStop = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(),
					Constants.BC_ACTION_STOP_TASK)) {
				String url = intent.getStringExtra("url");
				if (mUpdateAll != null && mUpdateAll.size() > 0) {
					for (int i = 0; i < mUpdateAll.size(); i++) {
						DataArray data = mUpdateAll.get(i);
						if (TextUtils.equals(data.AppUrl, url)) {
							mUpdateAll.get(i).status=2;
							break;
						}
					}
				}
				mTxtUpdateAll.setText("继续下载");
				mIsAllDownloading=false;
				refreshUpdata();
			}
		}
	};

	/**
	 * The raw response arrives in the ResponseInfo overload, is parsed asynchronously into
	 * ModelAppUpdate, and comes back through the entity overload with the same flag.
	 */
	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public <T> void onSuccess(int flag, T entity) {
			switch (flag) {
			case HttpTags.HTTP_TAG_SOFTUPDATE:
				ModelAppUpdate updata = (ModelAppUpdate) entity;
				// On a non-1 status or a missing array, the server message is shown and the
				// previous list is kept.
				if (updata.status != 1 || updata.DataArray == null) {
					ToastUtil.showToast(mcontext, updata.info);
					return;
				}
				mUpdateAll=updata.DataArray;
				refreshUpdata();
				break;
			default:
				break;
			}
		}

		@Override
		public void onStart(int flag) {

		}

		@Override
		public void onFailure(int flag, String msg) {

		}

		@Override
		public <T> void onSuccess(int flag, List<T> dataList) {

		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			switch (flag) {
			case HttpTags.HTTP_TAG_SOFTUPDATE:
				// Passing this makes the parser answer through the entity onSuccess above.
				JSONParse.getInstance().parseBeanInAsyncTask(flag, result, ModelAppUpdate.class, this);
				break;

			default:
				break;
			}
		}

	};
}
