/*
 * Fills the simpler news row with only the title and creation date, leaving out the image, counts
 * and icons that NewsListAdaper adds.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelNewsListItem;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;

import java.util.List;

public class NewsListSingleAdaper extends CommonAdapter<ModelNewsListItem.DataArray>{

	public NewsListSingleAdaper(Context context, List<ModelNewsListItem.DataArray> lst,
			int layoutId) {
		super(context, lst, layoutId);
	}

	@Override
	public void convert(CommonViewHolder holder, ModelNewsListItem.DataArray t) {
		// The title and date are shown as received, without formatting.
		holder.setText_TextView(R.id.txt_title_item_news_list_single, 
				 t.Title);
		holder.setText_TextView(R.id.txt_time_item_news_list_single, 
				 t.CreateDate);
	}

}
