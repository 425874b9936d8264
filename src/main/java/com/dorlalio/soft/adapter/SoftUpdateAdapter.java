/*
 * Binds each app-update entry to a list row: icon, name, an "old->new" version, formatted size,
 * update notes, an ignore or re-remind link, and a ProgressButton whose label and colour follow
 * the download state. Row actions are not handled here. They are reported through
 * OnIgnoreClickListener.post with a type code, so the host list decides whether to ignore,
 * restore, open details or drop an entry. Pressing the ProgressButton installs an APK already on
 * disk. Otherwise it asks the download task store for a record, then pauses or starts the download
 * through the application object. Each row's height is fixed after its root layout is measured.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.ModelAppUpdate;
import com.dorlalio.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.ProgressButton;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SoftUpdateAdapter extends CommonAdapter<ModelAppUpdate.DataArray>{

	/**
	 * Type codes passed to OnIgnoreClickListener.post. TYPE_UPDATE and TYPE_IGNORE also pick the
	 * ignore link's label; TYPE_REMOVE is sent once an install starts, and TYPE_CHECKINFO when the
	 * icon or description is tapped.
	 */
	public final static int TYPE_UPDATE = 1;
	public final static int TYPE_IGNORE = 2; // 已忽略
	public final static int TYPE_REMOVE = 3;
	public final static int TYPE_CHECKINFO = 4; // 信息页面
	
	private OnIgnoreClickListener mOnIgnoreClickListener;
	
	/**
	 * Installed version keyed by AppCode. It may be null, and then only the latest version is
	 * shown.
	 */
	private Map<String, String> mSoftVersions;
	
	/**
	 * Mode of the whole list, set once in the constructor. It is posted back unchanged when the
	 * ignore link is tapped.
	 */
	private int mType = TYPE_UPDATE;
	
	/**
	 * Used only to report a download count when a download starts.
	 */
	private HttpClient mHttpClient;
	private DownloadTaskOpera mDownloadTaskOpera;
	
	public SoftUpdateAdapter(Context context, List<ModelAppUpdate.DataArray> lst,
			int layoutId, int type, Map<String, String> softVersionName) {
		super(context, lst, layoutId);
		mType = type;
		mSoftVersions = softVersionName;
		mDownloadTaskOpera = DownloadTaskOpera.getInstance(mContext);
		mHttpClient = new HttpClient(mContext);
	}

	@Override
	public void convert(CommonViewHolder holder, final ModelAppUpdate.DataArray t) {
		LinearLayout lytRoot = holder.getView(R.id.lyt_root_softupdate_item);
		
		ImageLoader.getInstance().displayImage(t.AppIcon,((ImageView)holder.getView(R.id.img_icon_softupdate_item)));
		holder.setText_TextView(R.id.txt_title_softupdate_item, t.AppName);
		
		holder.setVisibility(R.id.rtb_softupdate_item,View.INVISIBLE);
		
		//安装包当前版本与最新版本信息
		String version = t.AppEdition;
		// When the map holds a non-empty installed version for this AppCode, the label becomes
		// installed->latest: "1.2" installed with "1.5" latest gives "1.2->1.5". Otherwise it
		// shows just the latest edition.
		if (mSoftVersions != null && !TextUtils.isEmpty(mSoftVersions.get(t.AppCode))) {
			version = new StringBuilder(mSoftVersions.get(t.AppCode)).append("->")
					.append(t.AppEdition).toString();
		}
		holder.setText_TextView(R.id.txt_version_softupdate_item, version);
		
		String appSize = "未知大小";
		// If formatting throws, the fallback size label stays.
		try {
			appSize = FileUtil.FormetFileSize(t.AppSize);
		} catch (Exception e) {
		}
		holder.setText_TextView(R.id.txt_size_softupdate_item, appSize  );

		TextView txtIgnore = holder.getView(R.id.txt_ignore_softupdate_item);
		txtIgnore.setVisibility(View.VISIBLE);
		// Visibility and colour are reset on every bind because list rows are recycled. For types
		// other than update and ignore, the link text is not set here.
		txtIgnore.setTextColor(mContext.getResources().getColor(R.color.s_dark_gray));
		if (mType == TYPE_UPDATE) {
			txtIgnore.setText("忽略");
		} else if (mType == TYPE_IGNORE) {
			txtIgnore.setText("重新提醒");
		} 
		
		String updateContent = "【新版特性】" + t.UpdateContent;
		TextView updateinfo = holder.getView(R.id.txt_updateinfo_softupdate_item);
		// UpdateContent is parsed as HTML, so any tags in it are rendered rather than shown.
		updateinfo.setText(Html.fromHtml(updateContent));
		
		txtIgnore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnIgnoreClickListener != null) {
					// Posts the list mode, not a fixed code, so the same link means ignore in
					// update mode and re-remind in ignored mode.
					mOnIgnoreClickListener.post(mType, t);
				}
			}
		});
		
		View.OnClickListener _onclickInfo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnIgnoreClickListener != null) {
					mOnIgnoreClickListener.post(TYPE_CHECKINFO, t);
				}
			}
		};
		
		// The icon, info text and update notes share one listener that requests the details view.
		holder.setOnclickListener(R.id.img_icon_softupdate_item,_onclickInfo);
		holder.setOnclickListener(R.id.txt_info_softupdate_item,_onclickInfo);
		holder.setOnclickListener(R.id.txt_updateinfo_softupdate_item,_onclickInfo);
		
		final ProgressButton pgb = holder.getView(R.id.pgb_softupdate);
		
		// Shows a percentage only when progress is non-zero, but the labels chosen below overwrite
		// this text.
		if (t.progress != 0) {
			pgb.setText(new StringBuilder().append(t.progress).append("%").toString());
		}
		pgb.setProgress(t.progress);
		
		final int foreground = mContext.getResources().getColor(R.color.cyc_progress_doing);
		pgb.setForeground(foreground);
		
		// 下载状态 1:下载中 2:暂停 3:已完成
		List<FileInfo> list = DownloadTaskOpera.getInstance(mContext).query(t.AppUrl);
		if (list != null && list.size()>0) {
			if (list.get(0).getIsDownloading() == 3) {
				pgb.setText("安装");
				pgb.setForeground(foreground);
			} else {
				pgb.setText("继续");
				pgb.setForeground(mContext.getResources().getColor(R.color.cyc_progress_pause));
			}
		} else {
			pgb.setText("更新");
			pgb.setForeground(foreground);
		}
		
		// When the in-memory status is 1, 2 or 3, it overrides the stored record's label. With
		// progress 40, status 1 shows "40%" and status 2 shows the resume label in pause colour.
		// Any other status keeps the record-based label.
		switch (t.status) {
		case 1:
			pgb.setText(new StringBuilder().append(t.progress).append("%").toString());
			pgb.setForeground(foreground);
			break;
		case 2:
			pgb.setText("继续");
			pgb.setForeground(mContext.getResources().getColor(R.color.cyc_progress_pause));
			break;
		case 3:
			pgb.setText("安装");
			pgb.setForeground(foreground);
			break;
		}
		
		pgb.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {

			@Override
			public void onClickListener() {
				// Takes the last path segment of AppName and adds ".apk", so "a/b" becomes
				// "b.apk".
				String apkName = new StringBuilder().append(new File(String.valueOf(t.AppName)).getName()).append(".apk").toString();
				
				final FileInfo fileInfo = new FileInfo(t.Id, t.AppUrl, apkName, t.TypeName,t.AppIcon, new StringBuilder().append(t.AppSize).toString(), 0, 0, System.currentTimeMillis());
				if (TextUtils.isEmpty(fileInfo.getUrl())) {
					ToastUtil.showToast(mContext, "下载地址为空");
				} else {
					// The stored folder is joined to the file name with no separator, so it must
					// end with one.
					String downloadPath = (String) SPUtils.get(mContext, Constants.SP_KEY_DOWNLOAD_PATH, Constants.DOWNLOAD_PATH);
					final File apk = new File(new StringBuilder().append(downloadPath).append(apkName).toString());
					// An APK already at the expected path is installed directly and the row is
					// reported for removal, which skips the task lookup.
					if (apk.exists()) {
						AppUtil.installApk(mContext, apk);
						if (mOnIgnoreClickListener != null) {
							mOnIgnoreClickListener.post(TYPE_REMOVE, t);
						}
					} else {
						mDownloadTaskOpera.query(fileInfo, new BaseDaoImpl.QueryAsynListener(){
		
							@Override
							public <T> void post(List<T> result) {
								// The query result is cast to FileInfo records without a check.
								List<FileInfo> task = (List<FileInfo>) result;
								
								// The task record carries its own folder, which may differ from
								// the current setting, so that path is checked too. A file found
								// there is installed and the row is removed.
								if (task != null && task.size() > 0) {
									String downloadPath = new StringBuilder().append(task.get(0).getDownloadPath())
											.append(task.get(0).getName()).toString();
									File apk = new File(downloadPath);
									if (apk.exists()) {
										AppUtil.installApk(mContext, apk);
										if (mOnIgnoreClickListener != null) {
											mOnIgnoreClickListener.post(TYPE_REMOVE, t);
										}
										return;
									}
								}
								
								// A record that is present in the store and in state 1 is
								// downloading, so the click pauses it.
								if(task != null && (task.size() > 0) && mDownloadTaskOpera.isExists(fileInfo.getUrl()) && 1 == task.get(0)
										.getIsDownloading()) {
										pgb.setText("暂停中");
										pgb.setForeground(mContext.getResources().getColor(R.color.cyc_progress_pause));
										pgb.postInvalidate();
										BaseApplication.getInstance().StopDownload(fileInfo);
								} else if (!apk.exists() || !mDownloadTaskOpera.isExists(fileInfo.getUrl()) || 
										( task != null && (task.size() > 0) && 2 == task.get(0)
												.getIsDownloading())) {
									// Otherwise, a missing APK, a URL not yet in the store, or a
									// record in state 2 starts the download. The start is reported
									// to the server as a download count keyed by the app Id.
									pgb.setText("准备中");
									pgb.setForeground(foreground);
									pgb.postInvalidate();
									BaseApplication.getInstance().StartDownload(fileInfo);
									mHttpClient.getData(HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT,null, new StringBuilder().append(fileInfo.getId()).toString());
								}
							}
						});
					}
				}
			}
		});
		
		//测量根布局高度并设置item的高度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		// Measuring with UNSPECIFIED gives the content's natural height. 20 px is added, and the
		// sum is set as the row's AbsListView layout params, so the list uses that height.
		lytRoot.measure(w, h);
		int height = lytRoot.getMeasuredHeight()+20;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
		holder.getConvertView().setLayoutParams(lp);
	}
	
	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null stops all row
	 * callbacks.
	 */
	public void setOnIgnoreClickListener(OnIgnoreClickListener listener) {
		mOnIgnoreClickListener = listener;
	}
	
	/**
	 * Receives one of the TYPE_ constants plus the row's entry for each row action.
	 */
	public interface OnIgnoreClickListener {
		public void post(int type, ModelAppUpdate.DataArray item);
	}
}
