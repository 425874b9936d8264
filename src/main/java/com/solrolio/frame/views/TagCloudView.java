/*
 * Arranges single-line tag TextViews left to right and starts a new row when the next tag would
 * pass the right padding. setTags rebuilds all children. onMeasure measures them and runs
 * layoutRows without placing anything to get the height. onLayout runs the same walk with placing,
 * so both passes share one wrapping rule.
 */
package com.solrolio.frame.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签云：标签按行排列，一行放不下时换行
 */
public class TagCloudView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(int position);
	}

	private OnTagClickListener mListener;
	/**
	 * 8dp; it also sets each tag's padding and corner radius.
	 */
	private final int mSpace;	// 标签之间的间距

	public TagCloudView(Context context) {
		this(context, null);
	}

	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpace = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mListener = listener;
	}

	public void setTags(List<String> tags) {
		// Old tags are dropped so that child positions match the new list's indices.
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			// Clicks report this index into the list passed to setTags.
			final int position = i;
			TextView tag = new TextView(getContext());
			tag.setText(tags.get(i));
			tag.setTextColor(0xFF666666);
			tag.setSingleLine(true);
			tag.setPadding(mSpace * 3 / 2, mSpace / 2, mSpace * 3 / 2, mSpace / 2);
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(mSpace * 2);
			bg.setStroke(1, 0xFFCCCCCC);
			tag.setBackgroundDrawable(bg);
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTagClick(position);
					}
				}
			});
			addView(tag);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so all tags go on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
		// Each tag may be at most the inner width, and its height is unconstrained.
		measureChildren(MeasureSpec.makeMeasureSpec(maxWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = layoutRows(maxWidth, false);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows(r - l, true);
	}

	/** 逐个摆放标签，返回所需总高度 */
	private int layoutRows(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x check keeps a tag wider than the row from opening an empty row first. Example:
			// width 300, no padding, spacing 8, tags of 120 each. The second tag starts at 128 and
			// fits (248), the third starts at 256 and 376 > 300, so it wraps.
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += rowHeight + mSpace;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mSpace;
			rowHeight = Math.max(rowHeight, h);
		}
		// The total is the last row's top plus its tallest tag plus the bottom padding. With no
		// tags it is just the vertical padding.
		return y + rowHeight + getPaddingBottom();
	}
}
