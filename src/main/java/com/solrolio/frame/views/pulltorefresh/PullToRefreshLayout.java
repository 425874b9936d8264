/*
 * Wraps one Pullable content view, adds header and footer tip TextViews, and handles vertical
 * drags itself in dispatchTouchEvent. While IDLE, with the content at its top or bottom, each move
 * shifts mOffset by half the finger's travel. On release, an offset of at least mTrigger starts a
 * refresh or load; anything less snaps back. setOffset is the one place that moves the content and
 * the tips. REFRESHING or LOADING holds the content at ±mTrigger and ignores drags until the
 * matching finish method returns to IDLE.
 */
package com.solrolio.frame.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局。唯一的子视图是实现了 Pullable 的内容（PullableListView、PullableScrollView），
 * 头部、底部的提示文字由本布局自己加上。内容在顶部时下拉 => onRefresh，在底部时上拉 => onLoadMore，
 * 之后调用 refreshFinish / loadmoreFinish 结束。
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** 内容视图实现它，告诉布局此刻能否下拉、上拉 */
	public interface Pullable {
		boolean canPullDown();

		boolean canPullUp();
	}

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private int mState = IDLE;
	private OnRefreshListener mListener;
	private View mContent;
	private TextView mHeader;
	private TextView mFooter;
	// 松手即刷新/加载的拉动距离
	private final int mTrigger;
	private float mLastY;
	// >0 下拉，<0 上拉
	private float mOffset;
	/**
	 * Set once the current gesture has started moving the content.
	 */
	private boolean mPulling;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the layout's first child. The tips are added after it, so they sit
		// later in the child order.
		mContent = getChildAt(0);
		mHeader = addTip(Gravity.TOP);
		mFooter = addTip(Gravity.BOTTOM);
	}

	private TextView addTip(int gravity) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setVisibility(View.GONE);
		// Tips are mTrigger tall and pinned to the top or bottom; setOffset starts them one
		// mTrigger outside the view.
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, mTrigger, gravity));
		return tv;
	}

	/**
	 * 结束刷新（正在加载更多时不管）
	 * @param result 0: 成功 1: 失败
	 */
	public void refreshFinish(int result) {
		if (mState != LOADING) {
			// The state is reset before setOffset so that setOffset puts the tip text back to its
			// pull hint.
			mState = IDLE;
			setOffset(0);
		}
	}

	/**
	 * 结束加载更多（正在刷新时不管）
	 * @param result 0: 成功 1: 失败
	 */
	public void loadmoreFinish(int result) {
		if (mState != REFRESHING) {
			mState = IDLE;
			setOffset(0);
		}
	}

	private void start(int state) {
		mState = state;
		// The content is held exactly one trigger distance away, with the tip fully visible.
		setOffset(state == REFRESHING ? mTrigger : -mTrigger);
		// setOffset leaves the text alone now that the state is no longer IDLE, so the busy text
		// is set here. Only the visible tip shows it.
		mHeader.setText("正在刷新...");
		mFooter.setText("正在加载...");
		if (mListener != null) {
			if (state == REFRESHING) {
				mListener.onRefresh(this);
			} else {
				mListener.onLoadMore(this);
			}
		}
	}

	// 移动内容，并让头部/底部提示跟着露出来
	private void setOffset(float offset) {
		mOffset = offset;
		mContent.setTranslationY(offset);
		// The header rests at -mTrigger. For example, offset 30 with mTrigger 60 puts it at -30,
		// half in view.
		mHeader.setTranslationY(offset - mTrigger);
		mFooter.setTranslationY(offset + mTrigger);
		mHeader.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
		mFooter.setVisibility(offset < 0 ? View.VISIBLE : View.GONE);
		if (mState == IDLE) {
			// Example with mTrigger 60: an offset of 45 shows the pull hint, and 60 or more shows
			// the release hint.
			mHeader.setText(offset >= mTrigger ? "释放立即刷新" : "下拉刷新");
			mFooter.setText(-offset >= mTrigger ? "释放立即加载" : "上拉加载更多");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动有阻力
			float dy = (ev.getY() - mLastY) / 2;
			mLastY = ev.getY();
			Pullable pullable = (Pullable) mContent;
			// Drags are ignored while busy. From rest, they start only in a direction the content
			// allows; once moving, the drag continues whatever canPull returns.
			if (mState != IDLE || (mOffset == 0 && !(dy > 0 && pullable.canPullDown())
					&& !(dy < 0 && pullable.canPullUp()))) {
				break;
			}
			// The offset cannot cross zero within one pull. For example, offset 20 with dy -30
			// gives 0, not -10.
			setOffset(mOffset > 0 ? Math.max(0, mOffset + dy) : mOffset < 0 ? Math.min(0, mOffset + dy) : dy);
			if (!mPulling) {
				// 开始拉动，取消子视图正在处理的触摸
				mPulling = true;
				// A CANCEL copy goes to the children so they drop the press or scroll they were
				// tracking. Later moves return true and never reach them.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mOffset >= mTrigger) {
					start(REFRESHING);
				} else if (-mOffset >= mTrigger) {
					start(LOADING);
				} else {
					setOffset(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
