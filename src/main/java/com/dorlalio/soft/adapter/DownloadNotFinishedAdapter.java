/*
 * Fills an unfinished-download row with the icon (falling back to the launcher icon), the name
 * without ".apk" and a circular progress bar. The bar's color follows the download state: state 2,
 * which the downloading list treats as stopped, turns red; other states stay white.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorlalio.soft.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.views.CycleProgressbar;

import java.util.List;

/**
 * 未完成任务
 *
 */
public class DownloadNotFinishedAdapter extends CommonAdapter<FileInfo> {

	/**
	 * 自定义列表适配器
	 * 
	 * @param context
	 *            上下文
	 * @param lst
	 * 			数据集合
	 */
	public DownloadNotFinishedAdapter(Context context, List<FileInfo> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, FileInfo t) {
		if(TextUtils.isEmpty(t.getIcon())){
			holder.setImg_ImageView(R.id.img_icon_softlist_not_finished_item, mContext.getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			ImageLoader.getInstance().displayImage(t.getIcon(), (ImageView) holder.getView(R.id.img_icon_softlist_not_finished_item));
		}
		holder.setText_TextView(R.id.txt_title_softlist_not_finished_item,
				t.getName().replace(".apk", ""));
		CycleProgressbar progressbar=(CycleProgressbar) holder.getView(R.id.cp_progress_softlist_not_finished_item);
		// The colors are reset to white on gray at every bind because recycled rows may still
		// carry the red of a stopped item.
		progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_white));
		progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_white));
		progressbar.setUnProgressDrawable(mContext.getResources().getColor(R.color.s_dark_gray));
		progressbar.setProgress(t.getProgress());
		// State 2 is drawn in dark red and state 1 in white; any other value keeps the white
		// defaults set just above.
		if(t.getIsDownloading() == 2){
			progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_dark_red));
			progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_dark_red));
		}else if(t.getIsDownloading() == 1){
			progressbar.setProgressDrawable(mContext.getResources().getColor(R.color.s_white));
			progressbar.setTextColor_int(mContext.getResources().getColor(R.color.s_white));
		}
	}

}
