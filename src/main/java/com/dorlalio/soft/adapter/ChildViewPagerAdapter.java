/*
 * Serves a ViewPager from the caller's list of MyGridView pages. instantiateItem adds the page at
 * that position to the container and returns the page itself as the key, and destroyItem removes
 * it again. The list is kept by reference, not copied.
 */
package com.dorlalio.soft.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solrolio.frame.views.MyGridView;

import java.util.List;

/**
 * 学段 ViewPager 适配器，每页一个 MyGridView
 */
public class ChildViewPagerAdapter extends PagerAdapter {
	private List<MyGridView> mPages;

	public ChildViewPagerAdapter(List<MyGridView> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mPages.get(position));
		return mPages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
