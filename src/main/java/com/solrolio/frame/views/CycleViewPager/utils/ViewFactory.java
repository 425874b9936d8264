/*
 * Builds a centre-cropped ImageView and hands its URL to Universal Image Loader, which loads the
 * picture in the background. ImageLoader must already be initialised.
 */
package com.solrolio.frame.views.CycleViewPager.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 生成轮播图用的ImageView
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
