/*
 * Stand-in for the support library's gridlayout-v7 GridLayout, which no registry serves as a jar.
 * It lays its children out with the platform's android.widget.GridLayout, held inside it; only the
 * members the app calls are here. Spec and LayoutParams wrap the platform's own.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GridLayout extends FrameLayout {

	public static final int HORIZONTAL = android.widget.GridLayout.HORIZONTAL;
	public static final int ALIGN_BOUNDS = android.widget.GridLayout.ALIGN_BOUNDS;

	private final android.widget.GridLayout mGrid;

	public GridLayout(Context context) {
		super(context);
		mGrid = new android.widget.GridLayout(context);
		super.addView(mGrid, -1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public static Spec spec(int start) {
		return new Spec(android.widget.GridLayout.spec(start));
	}

	public static Spec spec(int start, int size) {
		return new Spec(android.widget.GridLayout.spec(start, size));
	}

	public void setColumnCount(int columnCount) {
		mGrid.setColumnCount(columnCount);
	}

	public void setOrientation(int orientation) {
		mGrid.setOrientation(orientation);
	}

	public void setAlignmentMode(int alignmentMode) {
		mGrid.setAlignmentMode(alignmentMode);
	}

	public void setColumnOrderPreserved(boolean columnOrderPreserved) {
		mGrid.setColumnOrderPreserved(columnOrderPreserved);
	}

	/**
	 * Children go into the inner platform grid, so getChildCount here is always 1, unlike the
	 * support GridLayout, whose children are its own.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == mGrid) {
			super.addView(child, index, params);
		} else {
			mGrid.addView(child, index, params);
		}
	}

	public static class Spec {
		final android.widget.GridLayout.Spec spec;

		Spec(android.widget.GridLayout.Spec spec) {
			this.spec = spec;
		}
	}

	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
		public LayoutParams() {
		}

		public LayoutParams(Spec rowSpec, Spec columnSpec) {
			super(rowSpec.spec, columnSpec.spec);
		}
	}
}
