/*
 * Shows download tasks in two sections: a grid of unfinished tasks and a list of finished ones,
 * each replaced by a "none" text when empty. Both lists are loaded asynchronously through
 * DownloadTaskOpera in initDatas. initDatas runs again on every onResume, because the two
 * broadcast receivers are registered only between onResume and onPause. While the screen is
 * visible, "action_update" broadcasts move per-URL progress forward in the grid, and a completed
 * task is dropped there and the finished list is reloaded. Stop broadcasts mark a task paused.
 * Tapping a grid item toggles pause and resume, and tapping a finished item installs its APK or
 * offers to download it again when the file is gone.
 */
package com.dorlalio.soft.ui.soft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.DownloadFinishedAdapter;
import com.dorlalio.soft.adapter.DownloadNotFinishedAdapter;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.ui.center.SettingsActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.views.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManagerActivity extends BaseActivity {

	private GridView mGrdDownloading;
	private TextView mTxtDownloadingNone;
	private ListView mLstDownloaded;
	private TextView mTxtDownloadedNone;
	
	/**
	 * Set in setLayout; both query methods go through it, so they need setLayout to have run
	 * first.
	 */
	private DownloadTaskOpera mDownloadTaskOpera;
	private DownloadNotFinishedAdapter mDownloadNotFinishedAdapter;
	private DownloadFinishedAdapter mDownloadFinishedAdapter;

	/**
	 * Kept across taps and rebuilt only when the tapped file differs from mDialogInfo, see
	 * showNotExistDialog.
	 */
	private DialogUtils mDialogUtils;
	/** 对话框所针对的文件 */
	private FileInfo mDialogInfo;
	
	/**
	 * 未完成下载列表
	 */
	List<FileInfo> mListNotFinished = new ArrayList<FileInfo>();
	/**
	 * URLs known to be unfinished, filled from each query result and from update broadcasts; a URL
	 * leaves only when its task completes, so this list can hold URLs that are no longer in
	 * mListNotFinished.
	 */
	List<String> mListNotFinishedUrl = new ArrayList<String>();
	/**
	 * 下载完成列表
	 */
	List<FileInfo> mListFinished = new ArrayList<FileInfo>();
	/**
	 * Highest progress seen per URL; an update lower than the stored value is ignored, so with 40
	 * stored, a later broadcast carrying 35 changes nothing.
	 */
	Map<String, Long> mDownloadingProgress = new HashMap<String, Long>();
	
	@Override
	public int setLayout() {
		// Every query in this class goes through the instance set here.
		mDownloadTaskOpera = DownloadTaskOpera.getInstance(mcontext);
		return R.layout.act_download_mng;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update");
		// Registered here and unregistered in onPause, so the pair must stay balanced;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver, filter);
		
		IntentFilter filterStop = new IntentFilter();
		filterStop.addAction(Constants.BC_ACTION_STOP_TASK);
		registerReceiver(mReceiverStop, filterStop);
		// 暂停期间收不到广播，回来时重新查询
		initDatas();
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
		txtTitle.setText("下载管理");
		
		ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.settings));

		mGrdDownloading = (GridView) findViewById(R.id.grd_dwnmng_downloading);
		mTxtDownloadingNone = (TextView) findViewById(R.id.txt_dwnmng_downloading_none);

		mLstDownloaded = (ListView) findViewById(R.id.lst_dwnmng_downloaded);
		mTxtDownloadedNone = (TextView) findViewById(R.id.txt_dwnmng_downloaded_none);
		
		// Both sections start hidden behind their "none" texts until the queries return and
		// refresh them.
		mGrdDownloading.setVisibility(View.GONE);
		mTxtDownloadingNone.setVisibility(View.VISIBLE);
		mLstDownloaded.setVisibility(View.GONE);
		mTxtDownloadedNone.setVisibility(View.VISIBLE);
		
		mGrdDownloading.setCacheColorHint(getResources().getColor(R.color.s_transparent));
		
		
		mGrdDownloading.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//已暂停(2)则继续下载，否则暂停
				if(mListNotFinished.get(position).getIsDownloading()==2){
					mListNotFinished.get(position).setIsDownloading(1);
					// Any state other than paused goes to StopDownload; in this class the paused
					// state 2 is set only by the two receivers.
					BaseApplication.getInstance().StartDownload(mListNotFinished.get(position));
				}else{
					BaseApplication.getInstance().StopDownload(mListNotFinished.get(position));
				}
			}
		});
		
		mLstDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final FileInfo info = mListFinished.get(position);
				// The path is a plain concatenation, so getDownloadPath must end with a separator
				// for the file to be found.
				String mSavePath = info.getDownloadPath() + info.getName();
				File apk = new File(mSavePath);
				if (apk.exists()) {
					AppUtil.installApk(mcontext, apk);
				}else {
					showNotExistDialog(info,position);
				}
			}
		});
	}
	
	/**
	 * The dialog is built again for each other file, since its ok callback captures the info and
	 * position of the call that built it. The same file just shows it again.
	 */
	public void showNotExistDialog(final FileInfo info,final int position){
		// A dialog still on screen is dismissed first, so a second tap never stacks two dialogs.
		if(mDialogUtils!=null&&mDialogUtils.isShowing()){
			mDialogUtils.dismiss();
		}
		// Compares object identity, so a re-queried list holding new FileInfo objects also
		// rebuilds the dialog, even for the same file.
		if(mDialogUtils==null||mDialogInfo!=info){
			mDialogInfo = info;
			mDialogUtils = new DialogUtils(this, R.style.CircularDialog){
				@Override
				public void ok() {
					// Restarts the download, then removes the row at the position captured when
					// this dialog was built.
					BaseApplication.getInstance().StartDownload(info);
					mListFinished.remove(position);
					if (mDownloadFinishedAdapter != null) {
						mDownloadFinishedAdapter.notifyDataSetChanged();
					}
					// When that was the last row, the list is swapped for its empty text.
					if(mListFinished==null||mListFinished.size()<1){
						mLstDownloaded.setVisibility(View.GONE);
						mTxtDownloadedNone.setVisibility(View.VISIBLE);
					}
					toCancle();
				}
				@Override
				public void ignore() {
				}
				@Override
				public void cancle() {
					toCancle();
				}
			};
			mDialogUtils.show();
			TextView tv = new TextView(this);
			tv.setText(info.getName() + "文件不存在或已被删除，是否重新下载？");
			tv.setGravity(Gravity.CENTER);
			mDialogUtils.setContent(tv);
			
			mDialogUtils.setDialogTitle("文件不存在");
			mDialogUtils.setDialogCancleBtn("取消");
			mDialogUtils.setDialogOkBtn("重新下载");
			mDialogUtils.setDialogCancleBtnColor(getResources().getColor(R.color.s_dark_green));
			mDialogUtils.setDialogOkBtnColor(getResources().getColor(R.color.s_dark_red));
		}else{
			mDialogUtils.show();
		}
	}

	@Override
	public void initDatas() {
		// The two queries are asynchronous and independent; each fills its own list in its
		// callback and then refreshes its own section.
		CheckDownloading();
		CheckFinisded();
	}

	private void CheckDownloading() {
		mDownloadTaskOpera.queryDownloading(new BaseDaoImpl.QueryAsynListener() {

			@Override
			public <T> void post(List<T> result) {
				// The result replaces the list reference, so the receivers and click handlers use
				// this new list from here on; its URLs are merged into mListNotFinishedUrl without
				// duplicates.
				mListNotFinished = (List<FileInfo>) result;
				if(mListNotFinished!=null&&mListNotFinished.size()>0){
					for (int i = 0; i < mListNotFinished.size(); i++) {
						if (!mListNotFinishedUrl.contains(mListNotFinished.get(i)
								.getUrl())) {
							mListNotFinishedUrl.add(mListNotFinished.get(i)
									.getUrl());
						}
					}
				}

				// Runs for a null or empty result too, so the section falls back to its empty
				// text.
				refreshNotFinishedList();
			}
		});
	}
	
	protected void refreshNotFinishedList() {
		if (mListNotFinished != null&&mListNotFinished.size()>0) {
			mGrdDownloading.setVisibility(View.VISIBLE);
			mTxtDownloadingNone.setVisibility(View.GONE);
			// The adapter is created once and later handed each new list through refeshData, since
			// every query yields a new list object.
			if (mDownloadNotFinishedAdapter == null) {
				mDownloadNotFinishedAdapter = new DownloadNotFinishedAdapter(mcontext, mListNotFinished,R.layout.item_softlist_not_downloaded);
				mGrdDownloading.setAdapter(mDownloadNotFinishedAdapter);
			} else {
				mDownloadNotFinishedAdapter.refeshData(mListNotFinished);
			}
		} else {
			mGrdDownloading.setVisibility(View.GONE);
			mTxtDownloadingNone.setVisibility(View.VISIBLE);
		}
	}

	BroadcastReceiver	mReceiver	= new BroadcastReceiver(){
										@Override
										public void onReceive(Context context, Intent intent) {
											if(TextUtils.equals(intent.getAction(), "action_update")){
												String url = intent.getStringExtra("url");
												
												// An unknown URL is recorded and the list is
												// re-queried, but this broadcast's progress is
												// applied only if the URL is already in the current
												// list.
												if (!mListNotFinishedUrl.contains(url)) {
													mListNotFinishedUrl.add(url);
													CheckDownloading();
												}
												
												int isDownloading = intent.getIntExtra("IsDownloading", 0);
												
												long finished = intent.getLongExtra("finished", 0);
												long preFinished = 0; 
												if(mDownloadingProgress.containsKey(url)){
													preFinished = mDownloadingProgress.get(url);
												}
												
												// Equal values also pass, so a state change sent
												// with unchanged progress still gets through.
												if(finished >= preFinished){
													mDownloadingProgress.put(url, finished);
													for(int i=0;i<mListNotFinished.size();i++){
														if(TextUtils.equals(mListNotFinished.get(i).getUrl(), url)){
															mListNotFinished.get(i).setProgress(finished);
															// A task counts as done on state 3 or on progress
															// exactly 100; for example, finished 100 with state
															// 1 still takes this branch.
															if (isDownloading == 3
																	||finished == 100) {
																//完成
																mListNotFinished.remove(i);
																// Uses remove(Object) on the URL, so a later
																// broadcast for the same URL is treated as new and
																// triggers a re-query.
																mListNotFinishedUrl.remove(url);
																// 再次下载时进度从头算起
																mDownloadingProgress.remove(url);
																
																if(mListNotFinished.size()==0){
																	mGrdDownloading.setVisibility(View.GONE);
																	mTxtDownloadingNone.setVisibility(View.VISIBLE);
																}
																// The finished list is re-queried 1000 ms later
																// through a Handler on the receiver's thread, not at
																// once.
																new Handler().postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		CheckFinisded();
																	}
																}, 1000);
															}else if(isDownloading == 2
																	&&finished != 100){
																//下载被暂停
																for(int j=0;j<mListNotFinished.size();j++){
																	if(TextUtils.equals(mListNotFinished.get(j).getUrl(), url)){
																		mListNotFinished.get(j).setIsDownloading(2);
																	}
																}
															}else if(isDownloading == 1){
																mListNotFinished.get(i).setProgress(finished);
																if (mDownloadNotFinishedAdapter != null) {
																	mDownloadNotFinishedAdapter.notifyDataSetChanged();
																}
															}
															// Stops at the first match, which is needed after
															// remove(i) because the later items shift down.
															break;
														}
													}
													
													// Redraws the grid for every accepted update,
													// whichever branch ran.
													if(mDownloadNotFinishedAdapter!=null){
														mDownloadNotFinishedAdapter.notifyDataSetChanged();
													}
												}
											}
										}
									};
									
	BroadcastReceiver	mReceiverStop	= new BroadcastReceiver(){
										@Override
										public void onReceive(Context context, Intent intent) {
											// Marks each entry with that URL as paused (2) and
											// leaves its progress untouched.
											if(TextUtils.equals(intent.getAction(), Constants.BC_ACTION_STOP_TASK)){
												String url = intent.getStringExtra("url");

												for(int i=0;i<mListNotFinished.size();i++){
													if(TextUtils.equals(mListNotFinished.get(i).getUrl(), url)){
														mListNotFinished.get(i).setIsDownloading(2);
													}
												}
												if (mDownloadNotFinishedAdapter != null) {
													mDownloadNotFinishedAdapter.notifyDataSetChanged();
												}
											}
										}
									};


	private void CheckFinisded() {
		mDownloadTaskOpera.queryDownloaded(new BaseDaoImpl.QueryAsynListener() {

			@Override
			public <T> void post(List<T> result) {
				// Replaces the list reference; refreshFinishedList then wraps it in a new adapter.
				mListFinished = (List<FileInfo>) result;

				refreshFinishedList();
			}
		});
	}
	
	protected void refreshFinishedList() {
		if (mListFinished != null&&mListFinished.size()>0) {
			mLstDownloaded.setVisibility(View.VISIBLE);
			mTxtDownloadedNone.setVisibility(View.GONE);
			// Unlike the grid, a new adapter is built on every refresh, so
			// mDownloadFinishedAdapter always wraps the current mListFinished.
			mDownloadFinishedAdapter = new DownloadFinishedAdapter(mcontext, mListFinished,R.layout.item_softlist_downloaded);
			mLstDownloaded.setAdapter(mDownloadFinishedAdapter);
		} else {
			mLstDownloaded.setVisibility(View.GONE);
			mTxtDownloadedNone.setVisibility(View.VISIBLE);
		}
	}
	
	public void BackspaceCallBack(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through BackspaceCallBack and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the action-bar icon that initViews shows with a settings image; it opens
	 * SettingsActivity.
	 */
	public void SearchCallBack(View v) {
		Intent intent = new Intent(mcontext, SettingsActivity.class);
		startActivity(intent);
	}

}
