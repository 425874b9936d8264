/*
 * Tells PullToRefreshLayout when the ListView may be pulled. It allows down only when the list
 * cannot scroll further up, and up only when it cannot scroll further down, each also gated by
 * mPullStatus, which is BOTH by default.
 */
package com.solrolio.frame.views.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;

/**
 * 可下拉刷新、上拉加载的 ListView，放在 PullToRefreshLayout 里使用
 */
public class PullableListView extends ListView implements PullToRefreshLayout.Pullable {

	private PullableStatus mPullStatus = PullableStatus.BOTH;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * NEITHER turns off both pulls while the list still scrolls normally.
	 */
	public void setPullStatus(PullableStatus status) {
		mPullStatus = status;
	}

	// 到顶才能下拉
	@Override
	public boolean canPullDown() {
		// When every item fits on screen, neither direction can scroll, so both pulls are allowed
		// if the status permits.
		return mPullStatus.down && !canScrollList(-1);
	}

	// 到底才能上拉
	@Override
	public boolean canPullUp() {
		return mPullStatus.up && !canScrollList(1);
	}
}
