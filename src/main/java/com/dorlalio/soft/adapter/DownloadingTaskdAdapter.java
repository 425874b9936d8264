/*
 * Fills a row of the active download list and lets the user pause or resume it. The row shows the
 * icon, the name without ".apk", the date, the size and the type name, plus a start/pause button
 * and a circular progress bar. Both the button and the bar depend on getIsDownloading: state 2
 * shows the start icon and a red bar, while state 1 shows the pause icon and a white bar. Tapping
 * the button passes the same FileInfo to BaseApplication to start or stop the download.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.app.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.utils.DateUtil;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.views.CycleProgressbar;

import java.util.List;

/**
 * 下载中任务
 *
 */
public class DownloadingTaskdAdapter extends CommonAdapter<FileInfo> {

	/**
	 * 自定义列表适配器
	 * 
	 * @param context
	 *            上下文
	 * @param lst
	 * 			数据集合
	 */
	public DownloadingTaskdAdapter(Context context, List<FileInfo> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, final FileInfo t) {
		if(TextUtils.isEmpty(t.getIcon())){
			holder.setImg_ImageView(R.id.img_icon_softlist_downloadingtask_item, mContext.getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			ImageLoader.getInstance().displayImage(t.getIcon(), (ImageView) holder.getView(R.id.img_icon_softlist_downloadingtask_item));
		}
		holder.setText_TextView(R.id.txt_title_softlist_downloadingtask_item,
				t.getName().replace(".apk", ""));
		holder.setText_TextView(R.id.txt_date_type_softlist_downloadingtask_item, DateUtil.dateFormat(t.getDate(), "yyyy-MM-dd"));
		
		// The size falls back to 0 when the length text is missing or cannot be parsed.
		long appSize = 0;
		try {
			appSize = Long.parseLong(t.getLength());
		} catch (Exception e) {
		}
		holder.setText_TextView(R.id.txt_size_type_softlist_downloadingtask_item, FileUtil.FormetFileSize(appSize));
		holder.setText_TextView(R.id.txt_studylevel_type_softlist_downloadingtask_item,  
				t.getTypeName());
		ImageView downloadButton=(ImageView) holder.getView(R.id.img_downloadbutton_softlist_downloadingtask_item);
		
		// State 2 shows the start icon and state 1 the pause icon; any other value leaves the
		// image unchanged.
		if(t.getIsDownloading() == 2){
			downloadButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_startdownloading));
		}else if(t.getIsDownloading() == 1){
			downloadButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pause));
		}
		CycleProgressbar progressbar=(CycleProgressbar) holder.getView(R.id.cp_progress_softlist_downloadingtask_item);
		// The white-on-gray defaults are set before the state check, so only state 2 switches the
		// bar to red.
		progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_white));
		progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_white));
		progressbar.setUnProgressDrawable(mContext.getResources().getColor(R.color.s_dark_gray));
		progressbar.setProgress(t.getProgress());
		if(t.getIsDownloading() == 2){
			progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_dark_red));
			progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_dark_red));
		}else if(t.getIsDownloading() == 1){
			progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_white));
			progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_white));
		}
		// The button reads the state at tap time, not at bind time. For state 2 it sets 1 before
		// StartDownload, so the record already reads as downloading; any other state calls
		// StopDownload.
		downloadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(t.getIsDownloading()==2){
					t.setIsDownloading(1);
					BaseApplication.getInstance().StartDownload(t);
				}else{
					BaseApplication.getInstance().StopDownload(t);
				}
			}
		});
	}

}
