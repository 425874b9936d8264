/*
 * Shows each app entry as a grid cell with its name and an icon fetched from the AppIcon address.
 * CommonAdapter gets the list and layout id and calls convert once per bound item.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelSoftList.DataArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;

import java.util.List;

public class SoftGrdAdapter extends CommonAdapter<DataArray> {

	public SoftGrdAdapter(Context context, List<DataArray> dataArray,int layoutId) {
		super(context, dataArray, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, DataArray t) {
		holder.setText_TextView(R.id.txt_title_item_grd, t.AppName);
		// ImageLoader is a shared singleton and must be initialised before the first bind; it
		// loads the icon into the view asynchronously.
		ImageLoader.getInstance().displayImage(t.AppIcon,(ImageView) holder.getView(R.id.img_icon_item_grd));
	}

}
