/*
 * A TextView that shows a limited number of lines until tapped, then animates open to its full
 * line count and back. The full count is read once in a pre-draw callback, which then clamps the
 * view to mMinLines unless it starts expanded. Each toggle starts a worker thread that sends one
 * line count per 20 ms to a Handler, which applies it with setMaxLines; the expanded flag and
 * listener callbacks change only when the last step lands.
 */
package com.solrolio.frame.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dorlalio.soft.R;

public class ExpandableTextView extends TextView {

	/**
	 * Listener for callback events when textview is expanded
	 */
	public interface OnExpandListener {
		void onExpand(ExpandableTextView view);
	}

	/**
	 * Listener for callback events when textview is collapsed
	 */
	public interface OnCollapseListener {
		void onCollapse(ExpandableTextView view);
	}

	/**
	 * Delay in milliseconds between one-line steps, so a ten-line change takes about 200 ms.
	 */
	private static final int DEFAULT_ANIMATION_DURATION = 20;
	private static final int DEFAULT_MIN_LINES = 3;
	private static final boolean DEFAULT_EXPANDED = false;

	/**
	 * Decides what toggle does next; set only when an animation reaches its final step, by
	 * setExpanded, or by the expanded attribute.
	 */
	private boolean mExpanded = DEFAULT_EXPANDED;
	private int mMinLines = DEFAULT_MIN_LINES;

	private OnExpandListener mOnExpandListener = null;
	private OnCollapseListener mOnCollapseListener = null;
	
	private boolean hasMesure = false;
	/**
	 * Full line count captured at first pre-draw: the expand target and the collapse start.
	 */
	private int maxLines;
	
	public ExpandableTextView(Context context) {
		super(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Reads the expanded and minLines XML attributes, falling back to false and 3, then
			// recycles the TypedArray.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.ExpandableTextView);
			mExpanded = a.getBoolean(R.styleable.ExpandableTextView_expanded,
					DEFAULT_EXPANDED);
			mMinLines = a.getInteger(R.styleable.ExpandableTextView_minLines,
					DEFAULT_MIN_LINES);
			a.recycle();
		}
		
		//注册一个监听事件  
        ViewTreeObserver vto = getViewTreeObserver();  
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
			@Override
			public boolean onPreDraw() {
				// Runs once at first draw, recording the full line count before clamping to
				// mMinLines, unless the view starts expanded.
				if (!hasMesure) {
					maxLines = getLineCount();  
					if (!mExpanded) {
						setMaxLines(mMinLines);
					}
					hasMesure=true;
				}
				return true;
			}
        });
        setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	private void expand() {
		// A Handler built without a looper binds to the calling thread; when expand comes from a
		// click that is the UI thread, so setMaxLines runs there, not on the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int mNum = msg.what;
				setMaxLines(mNum);
				ExpandableTextView.this.postInvalidate();
				// Only the step equal to the measured count marks the view expanded and fires
				// onExpand; if the text has no more than mMinLines lines, no step is sent and
				// neither happens.
				if (mNum ==maxLines ) {
					mExpanded=true;
					if (mOnExpandListener != null) {
						mOnExpandListener.onExpand(ExpandableTextView.this);
					}
				}
			}
		};
		if (threadExpand != null) {
			// Stops a running animation.
			threadExpand.interrupt();
		}
		// An interrupt during sleep makes run return, leaving the lines wherever the last step set
		// them.
		threadExpand = new Thread() {
			public void run() {
				int mNum = mMinLines;
				// Post-increment makes the messages run from mMinLines plus 1 up to maxLines; with 3
				// and 5 it sends 4, 5.
				while ((mNum++) < maxLines) {
					Message message = new Message();
					message.what = mNum;
					handler.sendMessage(message);
					try {
						Thread.sleep(DEFAULT_ANIMATION_DURATION);
					} catch (InterruptedException e) {
						return;
					}
				}
				super.run();
			}
		};
		threadExpand.start();
	}
	
	private Thread threadExpand,threadCollapse;

	private void collapse() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int mNum = msg.what;
				setMaxLines(mNum);
				ExpandableTextView.this.postInvalidate();
				
				if (mNum == mMinLines) {
					mExpanded = false;
					if (mOnCollapseListener != null) {
						mOnCollapseListener.onCollapse(ExpandableTextView.this);
					}
				}
			}
		};
		if (threadCollapse != null) {
			threadCollapse.interrupt();
		}

		threadCollapse = new Thread() {
			public void run() {
				int mNum = maxLines;
				// Post-decrement sends maxLines minus 1 down to mMinLines; with 5 and 3 it sends
				// 4, 3.
				while ((mNum--) > mMinLines) {
					Message message = new Message();
					message.what = mNum;
					handler.sendMessage(message);
					try {
						Thread.sleep(DEFAULT_ANIMATION_DURATION);
					} catch (InterruptedException e) {
						return;
					}
				}
				super.run();
			}
		};
		threadCollapse.start();
	}

	/**
	 * mExpanded flips only when an animation finishes, so a tap mid-animation repeats the same
	 * direction.
	 */
	public void toggle() {
		if(mExpanded) {
			collapse();
		} else {
			expand();
		}
	}

	/**
	 * Only stores the flag, changing what the next toggle does but not the lines shown.
	 */
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	public boolean getExpanded() {
		return mExpanded;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Only stores the collapsed line count used by later animations; it does not resize the view
	 * by itself.
	 */
	@Override
	public void setMinLines(int minlines) {
		mMinLines = minlines;
	}

	@Override
	public int getMinLines() {
		return mMinLines;
	}

	public ExpandableTextView setOnExpandListener(OnExpandListener listener) {
		mOnExpandListener = listener;
		return this;
	}

	public ExpandableTextView setOnCollapseListener(OnCollapseListener listener) {
		mOnCollapseListener = listener;
		return this;
	}

}
