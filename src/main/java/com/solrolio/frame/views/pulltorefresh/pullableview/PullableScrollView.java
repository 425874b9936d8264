/*
 * Tells PullToRefreshLayout when the ScrollView may be pulled. It allows down only at the top and
 * up only at the bottom, as reported by canScrollVertically, each also gated by mPullStatus, which
 * is BOTH by default.
 */
package com.solrolio.frame.views.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;

/**
 * 可下拉刷新、上拉加载的 ScrollView，放在 PullToRefreshLayout 里使用
 */
public class PullableScrollView extends ScrollView implements PullToRefreshLayout.Pullable {

	private PullableStatus mPullStatus = PullableStatus.BOTH;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPullStatus(PullableStatus status) {
		mPullStatus = status;
	}

	@Override
	public boolean canPullDown() {
		// Content shorter than the view cannot scroll either way, so both pulls are then allowed
		// if the status permits.
		return mPullStatus.down && !canScrollVertically(-1);
	}

	@Override
	public boolean canPullUp() {
		return mPullStatus.up && !canScrollVertically(1);
	}
}
