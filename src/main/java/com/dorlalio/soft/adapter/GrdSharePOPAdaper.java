/*
 * Fills a grid cell with a sharing platform's icon and name. The icon and name come from
 * Utility.getShareIcons, and the Platform is stored as the icon view's tag so that a click handler
 * can get it back. A null entry, or a platform whose mapped id is -1, shows an invisible icon.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelIdName;
import com.dorlalio.soft.utils.Utility;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;

import java.util.List;

/**
 * 分享平台
 */
public class GrdSharePOPAdaper extends CommonAdapter<Platform> {

	/**
	 * 自定义列表适配器
	 * 
	 * @param context
	 *            上下文
	 * @param lst
	 * 			数据集合
	 */
	public GrdSharePOPAdaper(Context context, List<Platform> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, Platform t) {
		if(t==null){
			holder.setVisibility(R.id.img_icon_item_studylevel_grd, View.INVISIBLE);
		}else{
			ModelIdName mIdName=Utility.getShareIcons(t);
			// An id of -1 means no icon is known for this platform, so the cell is left empty and
			// gets no tag.
			if(mIdName.id==-1){
				holder.setVisibility(R.id.img_icon_item_studylevel_grd, View.INVISIBLE);
			}else{
				holder.setVisibility(R.id.img_icon_item_studylevel_grd, View.VISIBLE);
				holder.setImg_ImageView(R.id.img_icon_item_studylevel_grd, mIdName.id);
				holder.setText_TextView(R.id.txt_title_item_studylevel_grd,
						mIdName.name);
				//////存储platform/////
				holder.setTag(R.id.img_icon_item_studylevel_grd, t);
			}
		}
		
	}

}
