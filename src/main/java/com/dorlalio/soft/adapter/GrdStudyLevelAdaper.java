/*
 * Fills a study-level grid cell with the level's icon and name, and tags the icon view with the
 * record so a click handler can read it back. Null entries hide the icon.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.view.View;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelLevel.DataArray;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;

import java.util.List;

/**
 * 学段
 */
public class GrdStudyLevelAdaper extends CommonAdapter<DataArray> {

	/**
	 * 自定义列表适配器
	 * 
	 * @param context
	 *            上下文
	 * @param lst
	 * 			数据集合
	 */
	public GrdStudyLevelAdaper(Context context, List<DataArray> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, DataArray t) {
		if(t==null){
			holder.setVisibility(R.id.img_icon_item_studylevel_grd, View.INVISIBLE);
		}else{
			holder.setVisibility(R.id.img_icon_item_studylevel_grd, View.VISIBLE);
			// A resId of -1 skips setting the image, so the view keeps its current drawable.
			if(t.resId!=-1){
				holder.setImg_ImageView(R.id.img_icon_item_studylevel_grd, t.resId);
			}
			holder.setText_TextView(R.id.txt_title_item_studylevel_grd,
					t.levelName);
			//////存储dataGrdArray/////
			holder.setTag(R.id.img_icon_item_studylevel_grd, t);
		}
		
	}

}
