/*
 * A fragment that shows a swipeable banner of image views, with one indicator dot per item,
 * optional endless looping and optional timed advancing. setData must come after onCreateView,
 * because it uses the pager and indicator layout found there. With looping on, the caller supplies
 * the views with a copy of the last image in front and a copy of the first at the end, and
 * getRealPosition maps pages back to item indexes. Settling on either copy jumps to the matching
 * real page without animation, and a Handler runnable advances one page per interval unless a
 * finger is dragging.
 */
package com.solrolio.frame.views.CycleViewPager;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlalio.soft.R;
import com.dorlalio.soft.model.ModelSoftCarousel;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图Fragment：循环滑动、定时轮播、圆点指示
 * 循环时views首尾各多一张(首=最后一张的副本，尾=第一张的副本)
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(ModelSoftCarousel.DataArray info, int position, View imageView);
	}

	private ViewPager mViewPager;
	private LinearLayout mLytIndicator;
	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<ImageView> mIndicators = new ArrayList<ImageView>();
	private List<ModelSoftCarousel.DataArray> mInfos;
	private ImageCycleViewListener mListener;

	private boolean isCycle = false;	// 是否循环
	private boolean isWheel = false;	// 是否定时轮播
	private int time = 5000;	// 轮播间隔(ms)
	/**
	 * Holds the pager's latest scroll state, so the timer can skip a step while the user drags.
	 */
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Bound to the looper of the thread that creates the fragment, so posted ticks run on that
	 * thread.
	 */
	private final Handler mHandler = new Handler();

	// 定时切换到下一张
	private final Runnable mWheelRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once wheel is off or there is at most one view.
			if (isWheel && mViews.size() > 1) {
				if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
					// Wraps modulo the page count. With looping and 3 items (5 pages), page 3
					// moves to page 4, the copy of the first item, and the state listener then
					// jumps to page 1.
					mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
				}
				// Reschedules even when the step was skipped for a drag, so the rotation resumes
				// afterwards.
				mHandler.postDelayed(this, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mLytIndicator = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dots follow item indexes, not pager pages.
				setIndicator(getRealPosition(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				// 滑到首尾副本时，无动画跳到对应的真实页
				int current = mViewPager.getCurrentItem();
				// With 3 items, pages run from 0 to 4: settling on page 0 maps to item 2 and jumps
				// to page 3, and settling on page 4 maps to item 0 and jumps to page 1.
				if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && (current == 0 || current == mViews.size() - 1)) {
					mViewPager.setCurrentItem(getRealPosition(current) + 1, false);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Removes pending ticks so the runnable cannot touch the pager after its views are gone.
		mHandler.removeCallbacks(mWheelRunnable);
		super.onDestroyView();
	}

	/**
	 * Must be set before setData, which reads it to choose the start page; getRealPosition also
	 * reads it on every call.
	 */
	public void setCycle(boolean cycle) {
		isCycle = cycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean wheel) {
		isWheel = wheel;
		// Removing first keeps only one tick pending, so repeated calls do not speed up the
		// rotation.
		mHandler.removeCallbacks(mWheelRunnable);
		if (wheel) {
			mHandler.postDelayed(mWheelRunnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
		// Restarts the timer so the new interval counts from now.
		setWheel(isWheel);
	}

	public void setData(List<ImageView> views, List<ModelSoftCarousel.DataArray> infos, ImageCycleViewListener listener) {
		mViews = views;
		mInfos = infos;
		mListener = listener;

		// 圆点指示
		mLytIndicator.removeAllViews();
		mIndicators.clear();
		// 4dp of horizontal margin on each side of every dot.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		// One dot per info item; with looping, views has two more entries than infos.
		for (int i = 0; i < infos.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mLytIndicator.addView(dot, lp);
			mIndicators.add(dot);
		}

		for (ImageView view : views) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The info is looked up by item index, while the reported position adds
						// one when looping, which equals that item's page.
						int position = getRealPosition(mViewPager.getCurrentItem());
						mListener.onImageClick(mInfos.get(position), isCycle ? position + 1 : position, v);
					}
				}
			});
		}

		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// With looping, page 1 is the first real item and page 0 is the copy of the last.
		mViewPager.setCurrentItem(isCycle ? 1 : 0, false);
		// Item 0 is the start page in both modes, so its dot is marked directly.
		setIndicator(0);
		// Restarts the timer for the new data.
		setWheel(isWheel);
	}

	/** 设置圆点指示组居中显示 */
	public void setIndicatorCenter() {
		// The indicator layout's parent must be a FrameLayout, or this cast throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLytIndicator.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		mLytIndicator.setLayoutParams(lp);
	}

	/** 页码(含首尾副本)转换为infos中的序号 */
	private int getRealPosition(int position) {
		if (!isCycle) {
			return position;
		}
		// count is the number of real items. Looping needs at least one item plus both copies;
		// with two views count is zero and the modulo throws.
		int count = mViews.size() - 2;
		// Adding count before the modulo keeps page 0 from going negative: (0 - 1 + 3) % 3 = 2.
		return (position - 1 + count) % count;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < mIndicators.size(); i++) {
			mIndicators.get(i).setImageResource(i == selected
					? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
		}
	}
}
