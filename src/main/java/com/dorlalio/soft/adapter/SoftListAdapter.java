/*
 * Fills a list row for one app with several fields: name, icon, rating, comment, type, comment and
 * download counts, and file size. The counts go through NumberUtils for display. The size is
 * parsed from text and formatted, with a placeholder if parsing fails. Two of the count labels
 * also get 20dp icons drawn beside their text.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelSoftList.DataArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.NumberUtils;

import java.util.List;

public class SoftListAdapter extends CommonAdapter<DataArray> {

	public SoftListAdapter(Context context, List<DataArray> array, int layoutId) {
		super(context, array, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, DataArray t) {
		holder.setText_TextView(R.id.txt_title_softlist_item, t.AppName);
		ImageLoader.getInstance().displayImage(t.AppIcon, (ImageView) holder.getView(R.id.img_icon_softlist_item));
		holder.setRating_RatingBar( R.id.rtb_softlist_item, t.AppScore);
		holder.setText_TextView(R.id.txt_desc_softlist_item, t.CommentOn);
		holder.setText_TextView(R.id.txt_studylevel_type_softlist_item, t.TypeName+"");
		holder.setText_TextView(R.id.txt_comment_count_type_softlist_item, NumberUtils.NumFromat(t.CommentCount));
		holder.setText_TextView(R.id.txt_see_count_type_softlist_item, NumberUtils.NumFromat(t.DownloadCount));
		// AppSize arrives as text. If it is null or not a whole number, parseLong throws, the
		// catch swallows it, and the row keeps the placeholder text.
		long length = 0;
		String appSize = "未知大小";
		try {
			length = Long.parseLong(t.AppSize);
			appSize = FileUtil.FormetFileSize(length);
		} catch (Exception e) {

		}
		holder.setText_TextView(R.id.txt_appsize_type_softlist_item, appSize);
		// These are the same views that just received the counts. The icons are attached to them
		// after the text is set.
		TextView txtComment=(TextView) holder.getView(R.id.txt_comment_count_type_softlist_item);
		TextView txtSee=(TextView) holder.getView(R.id.txt_see_count_type_softlist_item);
		// A 20dp square in pixels, for example 60 px at density 3, so both icons match on every
		// screen.
		int iconWidth=DensityUtils.dp2px(mContext, 20);
		int iconHeight=DensityUtils.dp2px(mContext, 20);
		DrawUtils.setViewDrawable(mContext, txtComment,R.drawable.pinglun,iconWidth,iconHeight,0);
		DrawUtils.setViewDrawable(mContext, txtSee,R.drawable.icon_download,iconWidth,iconHeight,0);
	}

}
