package com.solrolio.frame.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlalio.soft.app.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.views.PhotoExpolor.PhotoExpolorActivity;

public class MyViewsUtils {
	/**
	 * 根据传入的url列表生成一个条状的图片layout
	 * @param context 上下文
	 * @param murls 图片的url列表
	 * @return 图片滑动传layout
	 */
	public static LinearLayout getSlideImagesLayout(Context context, String[] murls){
		LinearLayout LytRoot = new LinearLayout(context);
		LytRoot.setPadding(10, 10, 10, 10);
		LytRoot.setOrientation(LinearLayout.HORIZONTAL);
		LytRoot.setGravity(Gravity.CENTER_VERTICAL);
		for (int i = 0; i < murls.length; i++) {
			final String uri=murls[i];
			ImageView img = new ImageView(context);
			// Sizes come from BaseApplication.wpx: half the screen wide, two thirds of it high.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BaseApplication.wpx/2, BaseApplication.wpx*2/3);
			img.setLayoutParams(lp);
			img.setPadding(10, 10, 10, 10);
			ImageLoader.getInstance().displayImage(uri, img);
			final int index=i;
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//构建图片预览的Intent
					Intent intent=new Intent(context, PhotoExpolorActivity.class);
					intent.putExtra("image_index",index);
					intent.putExtra("image_urls",murls);
					context.startActivity(intent);
				}
			});
			// Each image is inserted at position i with the size computed above.
			LytRoot.addView(img,i,lp);
		}
		return LytRoot;
	}
}
