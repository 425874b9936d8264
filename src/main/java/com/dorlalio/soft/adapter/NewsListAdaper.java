/*
 * Fills a news list row with the title, the date, and the view and comment counts formatted by
 * NumberUtils. It also loads the illustration image and sizes it from BaseApplication.wpx. Each
 * count gets a 20dp eye or comment icon.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.ModelNewsListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.NumberUtils;

import java.util.List;

public class NewsListAdaper extends CommonAdapter<ModelNewsListItem.DataArray>{

	public NewsListAdaper(Context context, List<ModelNewsListItem.DataArray> array,
			int layoutId) {
		super(context, array, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, ModelNewsListItem.DataArray t) {
		holder.setText_TextView(R.id.txt_title_item_news_lst, 
				 t.Title);
		holder.setText_TextView(R.id.txt_time_item_news_lst, 
				 t.CreateDate);
		holder.setText_TextView(R.id.txt_see_item_news_lst, 
				NumberUtils.NumFromat(t.ViewCount));
		holder.setText_TextView(R.id.txt_comment_item_news_lst, 
				NumberUtils.NumFromat(t.CommentCount));
		ImageView imgIllustration=(ImageView) holder.getView(R.id.img_item_news_lst);
		ImageLoader.getInstance().displayImage(
				t.ShowImage, imgIllustration);
		// The cast requires the image's parent to be a LinearLayout; the size is set on every
		// bind.
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) imgIllustration.getLayoutParams();
		// Integer division gives a width of one quarter of wpx and a height of two thirds of that
		// width: for example, 1080 gives 270 by 180.
		layoutParams.width=BaseApplication.wpx/4;
		layoutParams.height=layoutParams.width*2/3;
		imgIllustration.setLayoutParams(layoutParams);
		
		TextView txtSee= (TextView) holder.getView(R.id.txt_see_item_news_lst);
		TextView txtComment= (TextView) holder.getView(R.id.txt_comment_item_news_lst);
		// Both icons are 20dp square, converted to pixels for this device's density.
		int d_w=DensityUtils.dp2px(mContext, 20);
		int d_h=DensityUtils.dp2px(mContext, 20);
		DrawUtils.setViewDrawable(mContext, txtSee, R.drawable.eye, d_w, d_h, 0);
		DrawUtils.setViewDrawable(mContext, txtComment, R.drawable.pinglun, d_h, d_h, 0);
	}

}
