/*
 * Row holder for CommonAdapter. It inflates a row once and stores itself as the row's tag, so a
 * recycled row brings its holder back. It caches child views by id so repeated binds skip
 * findViewById; the setters cast the cached view and set one property.
 */
package com.solrolio.frame.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 通用ViewHolder，缓存行内控件，随 convertView 复用
 */
public class CommonViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflated against parent for layout params but not attached; the list adds the row
		// itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** 取复用的holder，没有则新建 */
	static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled convertView must come from this class, since its tag is cast back. layoutId
		// is not checked on reuse, so one adapter should keep one layout.
		CommonViewHolder holder = convertView == null
				? new CommonViewHolder(context, parent, layoutId)
				: (CommonViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found caches null and is searched again next time.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public void setText_TextView(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setImg_ImageView(int viewId, int drawableResId) {
		((ImageView) getView(viewId)).setImageResource(drawableResId);
	}

	public void setImg_ImageView(int viewId, Drawable drawable) {
		((ImageView) getView(viewId)).setImageDrawable(drawable);
	}

	public void setRating_RatingBar(int viewId, float rating) {
		((RatingBar) getView(viewId)).setRating(rating);
	}

	public void setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
	}

	public void setTag(int viewId, Object tag) {
		getView(viewId).setTag(tag);
	}

	public void setOnclickListener(int viewId, View.OnClickListener l) {
		getView(viewId).setOnClickListener(l);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}
}
