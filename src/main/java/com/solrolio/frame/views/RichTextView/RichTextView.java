/*
 * Renders HTML with Html.fromHtml, getting each image's drawable from loadDrawable. loadDrawable
 * returns a grey placeholder at once and swaps in the bitmap when ImageLoader finishes. setHtml
 * then lays ClickableSpans over the result. Each image span reports all image URLs plus its own
 * index to OnImageClickListener, and each link span is replaced so its URL goes to
 * OnUrlClickListener. LinkMovementMethod is what delivers taps to those spans.
 */
package com.solrolio.frame.views.RichTextView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示html文本的TextView：图片通过ImageLoader加载，图片和链接可以点击
 */
public class RichTextView extends TextView {

	public interface OnImageClickListener {
		void imageClicked(List<String> imageUrls, int position);
	}

	public interface OnUrlClickListener {
		void urlClicked(String url);
	}

	private OnImageClickListener mOnImageClickListener;
	private OnUrlClickListener mOnUrlClickListener;

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		mOnImageClickListener = listener;
	}

	public void setOnUrlClickListener(OnUrlClickListener listener) {
		mOnUrlClickListener = listener;
	}

	public void setHtml(String html) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				return loadDrawable(source);
			}
		}, null));
		// 图片：按出现顺序收集url，点击时回调全部url和序号
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		// index is the image's position in the getSpans array, which is also its position in urls,
		// so the two stay paired. Every image's span shares this one list.
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			urls.add(images[i].getSource());
			final int index = i;
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mOnImageClickListener != null) {
						mOnImageClickListener.imageClicked(urls, index);
					}
				}
			}, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 链接：交给OnUrlClickListener处理
		for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
			// The URLSpan is removed once its range has been read, so LinkMovementMethod finds
			// only this span on the link and hands the URL to the listener instead of the default
			// handling.
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mOnUrlClickListener != null) {
						mOnUrlClickListener.urlClicked(link.getURL());
					}
				}
			}, text.getSpanStart(link), text.getSpanEnd(link), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.removeSpan(link);
		}
		setText(text);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** 先显示占位图，加载完成后换成图片并重新排版 */
	private Drawable loadDrawable(String url) {
		// A LevelListDrawable is one Drawable object whose content can be switched later, after
		// the ImageSpan already holds it.
		final LevelListDrawable drawable = new LevelListDrawable();
		Drawable placeholder = new ColorDrawable(Color.LTGRAY);
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		drawable.addLevel(0, 0, placeholder);
		// The 80dp square placeholder reserves room in the text before the image arrives.
		drawable.setBounds(0, 0, size, size);
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				int width = bitmap.getWidth(), height = bitmap.getHeight();
				// max is the text area width; it is 0 or less before layout, and then the image
				// keeps its own size.
				int max = getWidth() - getPaddingLeft() - getPaddingRight();
				if (max > 0 && width > max) {
					// Scales to fit and keeps the aspect ratio. For example, a 1200x800 bitmap
					// with max 600 becomes 600x400.
					height = height * max / width;
					width = max;
				}
				drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
				drawable.setLevel(1);
				drawable.setBounds(0, 0, width, height);
				// Setting the same text again forces a new layout, so the span's new bounds take
				// effect.
				setText(getText());
			}
		});
		return drawable;
	}
}
