/*
 * Fills a finished-download row from a FileInfo. The row shows the icon (the launcher icon when no
 * icon URL is set), the name with ".apk" removed, the date as yyyy-MM-dd, the formatted size and
 * the type name.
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
import com.solrolio.frame.utils.DateUtil;
import com.solrolio.frame.utils.FileUtil;

import java.util.List;

/**
 * 已完成任务
 *
 */
public class DownloadFinishedAdapter extends CommonAdapter<FileInfo> {

	/**
	 * 自定义列表适配器
	 * 
	 * @param context
	 *            上下文
	 * @param lst
	 * 			数据集合
	 */
	public DownloadFinishedAdapter(Context context, List<FileInfo> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, FileInfo t) {
		if(TextUtils.isEmpty(t.getIcon())){
			holder.setImg_ImageView(R.id.img_icon_softlist_finished_item, mContext.getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			
			ImageLoader.getInstance().displayImage(t.getIcon(), (ImageView) holder.getView(R.id.img_icon_softlist_finished_item));
		}
		// Every ".apk" in the name is removed, so "game.apk" is shown as "game".
		holder.setText_TextView(R.id.txt_title_softlist_finished_item,
				t.getName().replace(".apk", ""));
		holder.setText_TextView(R.id.txt_date_type_softlist_finished_item, DateUtil.dateFormat(t.getDate(), "yyyy-MM-dd"));
		
		// The length is held as text; if it is null or cannot be parsed, the size stays 0 and the
		// formatted zero size is shown.
		long appSize = 0;
		try {
			appSize = Long.parseLong(t.getLength());
		} catch (Exception e) {
		}
		holder.setText_TextView(R.id.txt_size_type_softlist_finished_item, FileUtil.FormetFileSize(appSize));
		// Appending "" makes the value a String, so a null type name appears as the text "null".
		holder.setText_TextView(R.id.txt_studylevel_type_softlist_finished_item, 
				t.getTypeName()+"");
	}

}
