/*
 * Shows category names in cells. A non-zero width from the constructor resizes each cell's label;
 * a width of 0 keeps the sizes from the layout file.
 */
package com.dorlalio.soft.adapter;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.SoftTypesList;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;

import java.util.List;

public class SoftTypesAdapter extends CommonAdapter<SoftTypesList> {

	int width=0;
	
	public SoftTypesAdapter(Context context, List<SoftTypesList> lst, int layoutId,int width) {
		super(context, lst, layoutId);
		
		this.width=width;
	}

	@Override
	public void convert(CommonViewHolder holder, SoftTypesList t) {
		holder.setText_TextView(R.id.txt_name_soft_type_child, t.TypeName);
		TextView txtChild=(TextView) holder.getView(R.id.txt_name_soft_type_child);
		// The cast requires the label's parent in the item layout to be a RelativeLayout. The
		// height is a sixth of the width, for example 600 px gives 100 px.
		if(width!=0){
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)txtChild.getLayoutParams();
			layoutParams.height=width/6;
			layoutParams.width=width;
			txtChild.setLayoutParams(layoutParams);
		}
	}

}
