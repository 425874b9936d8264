/*
 * Lists unfinished download tasks in one ListView, which is replaced by a "none" text when empty;
 * there is no finished section and no item click handling. Tasks are loaded asynchronously through
 * DownloadTaskOpera in initDatas and again on each onResume, because the update and stop receivers
 * are registered only from onResume until onPause. Update broadcasts move per-URL progress
 * forward, mark tasks paused or drop them when done, and stop broadcasts mark tasks paused.
 */
package com.dorlalio.soft.ui.soft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.DownloadingTaskdAdapter;
import com.dorlalio.soft.ui.center.SettingsActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadingTaskActivity extends BaseActivity {

	private ListView mLstDownloading;
	private TextView mTxtDownloadingNone;
	
	private DownloadTaskOpera mDownloadTaskOpera;
	private DownloadingTaskdAdapter mDownloadingTaskdAdapter;

	protected List<FileInfo> mListNotFinished = new ArrayList<FileInfo>();
	/**
	 * Filled from query results and update broadcasts; a URL leaves only when its task completes.
	 */
	protected List<String> mListNotFinishedUrl = new ArrayList<String>();
	/**
	 * Highest progress seen per URL; a broadcast carrying a lower value than the stored one is
	 * ignored.
	 */
	Map<String, Long> mDownloadingProgress = new HashMap<String, Long>();
	
	@Override
	public int setLayout() {
		// CheckDownloading relies on the instance set here.
		mDownloadTaskOpera = DownloadTaskOpera.getInstance(mcontext);
		return R.layout.act_downloading_task;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update");
		// Paired with the unregister calls in onPause; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(mReceiver, filter);
		
		IntentFilter filterStop = new IntentFilter();
		filterStop.addAction(Constants.BC_ACTION_STOP_TASK);
		registerReceiver(mReceiverStop, filterStop);
		// 暂停期间收不到广播，回来时重新查询
		CheckDownloading();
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
		txtTitle.setText("下载队列");
		
		ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
		// INVISIBLE rather than GONE keeps the icon's layout space, and an invisible view receives
		// no taps, so SearchCallBack is not reached from it.
		imgSearch.setVisibility(View.INVISIBLE);
		
		mLstDownloading = (ListView) findViewById(R.id.lst_dwnmng_downloading_task);
		mTxtDownloadingNone = (TextView) findViewById(R.id.txt_dwnmng_downloading_none);
	}

	@Override
	public void initDatas() {
		CheckDownloading();
	}

	private void CheckDownloading() {
		mDownloadTaskOpera.queryDownloading(new BaseDaoImpl.QueryAsynListener() {

			@Override
			public <T> void post(List<T> result) {
				// The result replaces the list reference, and its URLs are merged into
				// mListNotFinishedUrl without duplicates.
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

				// Runs for a null or empty result too, so the list falls back to its empty text.
				refreshNotFinishedList();
			}
		});
	}
	
	protected void refreshNotFinishedList() {
		if (mListNotFinished != null&&mListNotFinished.size()>0) {
			mLstDownloading.setVisibility(View.VISIBLE);
			mTxtDownloadingNone.setVisibility(View.GONE);
			// The adapter is created once and later given each new list through refeshData.
			if (mDownloadingTaskdAdapter == null) {
				mDownloadingTaskdAdapter = new DownloadingTaskdAdapter(mcontext, mListNotFinished,R.layout.item_softlist_downloading_task);
				mLstDownloading.setAdapter(mDownloadingTaskdAdapter);
			} else {
				mDownloadingTaskdAdapter.refeshData(mListNotFinished);
			}
		} else {
			mLstDownloading.setVisibility(View.GONE);
			mTxtDownloadingNone.setVisibility(View.VISIBLE);
		}
	}

	BroadcastReceiver	mReceiver	= new BroadcastReceiver(){
										@Override
										public void onReceive(Context context, Intent intent) {
											if(TextUtils.equals(intent.getAction(), "action_update")){
												String url = intent.getStringExtra("url");
												// An unknown URL is recorded and triggers a
												// re-query; this broadcast's progress applies only
												// if the URL is already listed.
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
															// Done means state 3 or progress exactly 100; for
															// example, finished 100 with state 1 still removes
															// the entry.
															if (isDownloading == 3
																	||finished == 100) {
																//完成
																mListNotFinished.remove(i);
																// Removing the URL makes a later broadcast for it
																// count as new and re-query.
																mListNotFinishedUrl.remove(url);
																// 再次下载时进度从头算起
																mDownloadingProgress.remove(url);
															}else if(isDownloading == 2
																	&&finished != 100){
																//下载被暂停
																for(int j=0;j<mListNotFinished.size();j++){
																	// Every entry with this URL is marked paused, not
																	// only the one at index i.
																	if(TextUtils.equals(mListNotFinished.get(j).getUrl(), url)){
																		mListNotFinished.get(j).setIsDownloading(2);
																	}
																}
															}else if(isDownloading == 1){
																mListNotFinished.get(i).setProgress(finished);
																if (mDownloadingTaskdAdapter != null) {
																	mDownloadingTaskdAdapter.notifyDataSetChanged();
																}
															}
														}
													}
													
													// After any accepted update, the list is hidden when
													// either the task list or the URL list is empty.
													if(mListNotFinished.size()==0||mListNotFinishedUrl.size()==0){
														mLstDownloading.setVisibility(View.GONE);
														mTxtDownloadingNone.setVisibility(View.VISIBLE);
													}
													if(mDownloadingTaskdAdapter!=null){
														mDownloadingTaskdAdapter.notifyDataSetChanged();
													}
													return;
												}
											}
										}
									};
									
	BroadcastReceiver	mReceiverStop	= new BroadcastReceiver(){
										@Override
										public void onReceive(Context context, Intent intent) {
											if(TextUtils.equals(intent.getAction(), Constants.BC_ACTION_STOP_TASK)){
												String url = intent.getStringExtra("url");

												// Marks each entry with that URL as paused (2) and
												// leaves its progress untouched.
												for(int i=0;i<mListNotFinished.size();i++){
													if(TextUtils.equals(mListNotFinished.get(i).getUrl(), url)){
														mListNotFinished.get(i).setIsDownloading(2);
													}
												}
												if (mDownloadingTaskdAdapter != null) {
													mDownloadingTaskdAdapter.notifyDataSetChanged();
												}
											}
										}
									};


	public void BackspaceCallBack(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the screen through BackspaceCallBack and consumes the event.
			BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void SearchCallBack(View v) {
		// Opens SettingsActivity; the icon bound to it is invisible on this screen.
		Intent intent = new Intent(mcontext, SettingsActivity.class);
		startActivity(intent);
	}

}
