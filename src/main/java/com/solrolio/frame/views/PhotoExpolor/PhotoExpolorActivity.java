/*
 * Shows a swipeable gallery of remote images. onCreate reads the URL array and the start index
 * from the intent, then backs a ViewPager with an adapter that builds one ImageView per page and
 * hands its URL to the ImageLoader singleton. A "current/total" label is kept in step through the
 * page-change listener. Both the adapter and the label read mUrls, so it must be set before
 * setAdapter runs.
 */
package com.solrolio.frame.views.PhotoExpolor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览：extra "image_urls" 为图片url数组，"image_index" 为起始序号
 */
public class PhotoExpolorActivity extends Activity {

	private String[] mUrls;
	private TextView mTxtIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_explorer);
		// The "image_urls" extra is required, because a null array would make getCount and
		// showIndex throw.
		mUrls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		mTxtIndex = (TextView) findViewById(R.id.txt_photo_explorer_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_photo_explorer);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(PhotoExpolorActivity.this);
				// Pages are created only when the pager asks for them, and destroyItem detaches
				// them again, so only pages near the current one stay in the container.
				ImageLoader.getInstance().displayImage(mUrls[position], img);
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(index);
		// The label is set directly so it is right from the start. For example, index 2 with 5
		// URLs shows "3/5".
		showIndex(index);
	}

	// 显示 "当前/总数"
	private void showIndex(int position) {
		// position is zero-based, hence the +1.
		mTxtIndex.setText((position + 1) + "/" + mUrls.length);
	}
}
