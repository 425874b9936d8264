/*
 * Builds one category per row as a three-column GridLayout, created in code on every bind. The
 * first cell spans three rows and shows the category picture, title and optional count. The
 * constructor works out the cell sizes once. The subcategory list is padded with blank entries so
 * the cells beside and below the first cell fill whole rows. A tap on a non-blank subcategory cell
 * reports its id, names and count to the listener, which can be set at any time because it is read
 * only when a tap happens.
 */
package com.dorlalio.soft.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayout;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.SoftTypesList;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.Utility;
import com.solrolio.frame.adapter.base.CommonAdapter;
import com.solrolio.frame.adapter.base.CommonViewHolder;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.views.AutofitTextView.AutofitTextView;

import java.util.List;

/**
 * 软件分类list适配器
 */
public class SoftTypesListAdapter extends CommonAdapter<SoftTypesList> {
	private static final int TAG_KEY_ID = 1;
	private static final int TAG_KEY_NAME = 2;
	/** 宽度 */
	private int mWidth = 0;
	/** 高度 */
	private int mHeight = 0;
	private SoftTypesListItemClickListner mSoftTypesListItemClickListner = null;
	private LayoutInflater mInflater;

	public SoftTypesListAdapter(Context context, List<SoftTypesList> lst,
			int layoutId) {
		super(context, lst, layoutId);

		// The screen width minus 10dp is split into three columns. The head height is computed
		// before mWidth is overwritten, so both come from the same value. Example: wpx 1080 at
		// density 3 gives (1080-30)/3 = 350, then (344/3)*3-6 = 336 for both. Each result is a
		// multiple of 3, so mHeight/3 divides exactly.
		mWidth = (BaseApplication.wpx - DensityUtils.dp2px(mContext, 10)) / 3;
		mHeight = (mWidth - 6) / 3 * 3 - 6;
		mWidth = (mWidth - 6) / 3 * 3 - 6;

		mInflater = LayoutInflater.from(mContext);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void convert(CommonViewHolder holder, final SoftTypesList t) {
		RelativeLayout mRootView = (RelativeLayout) holder
				.getView(R.id.item_soft_type_list_root);
		// Recycled rows still hold the grid from their last bind. Without clearing them, grids
		// would pile up.
		mRootView.removeAllViews();
		final GridLayout mGrdLyt = new GridLayout(mContext);
		RelativeLayout.LayoutParams lpGrdLyt = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mGrdLyt.setBackgroundColor(mContext.getResources().getColor(
				R.color.s_white));
		mGrdLyt.setColumnCount(3);
		mGrdLyt.setOrientation(GridLayout.HORIZONTAL);
		mGrdLyt.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
		mGrdLyt.setColumnOrderPreserved(true);
		mGrdLyt.setClipChildren(false);
		mGrdLyt.setPadding(0, 0, 0, 0);
		// The head cell takes rows 0 to 2 of column 0. This leaves two free cells in each of the
		// first three rows, six in total.
		GridLayout.Spec row0 = GridLayout.spec(0, 3);
		GridLayout.Spec col0 = GridLayout.spec(0);
		GridLayout.LayoutParams lpHead = new GridLayout.LayoutParams(row0, col0);
		lpHead.width = mWidth;
		lpHead.height = mHeight;
		lpHead.setMargins(0, 0, 0, 0);
		final RelativeLayout mHeadView = new RelativeLayout(mContext);
		mHeadView.setPadding(0, 0, 0, 0);
		mHeadView.setLayoutParams(lpHead);
		mHeadView.setGravity(Gravity.CENTER);
		String imageName = t.ImgUrl;
		// resId stays -1 when ImgUrl is empty and is 0 when no drawable has that name. Either
		// value is passed on to Utility.getSubjectColor for the title colour.
		int resId = -1;
		if (!TextUtils.isEmpty(imageName)) {
			// Keeps only the file name without its folders or extension, for example
			// "a/b/math.png" becomes "math". That name is looked up as a drawable in this package.
			int start = imageName.lastIndexOf("/") + 1;
			int end = imageName.lastIndexOf(".");
			imageName = imageName.substring(start, end);
			try {
				resId = mContext.getResources().getIdentifier(imageName,
						"drawable", mContext.getPackageName());
				// an unknown name gives 0: the default picture
				mHeadView.setBackgroundResource(resId != 0 ? resId : R.drawable.chinese0_3);
			} catch (Exception e) {
				mHeadView.setBackgroundResource(R.drawable.chinese0_3);
			}
		} else {
			mHeadView.setBackgroundResource(R.drawable.chinese0_3);
		}
		mHeadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSoftTypesListItemClickListner != null) {
					System.out.println("getDensity=="
							+ DensityUtils.getDensity(mContext));
					System.out.println("getDensityDpi=="
							+ DensityUtils.getDensityDpi(mContext));
				}
			}
		});

		AutofitTextView txt = new AutofitTextView(mContext);
		txt.setPadding(0, 0, 0, 0);
		txt.setTextColor(mContext.getResources().getColor(
				Utility.getSubjectColor(resId)));
		txt.setTextSize(DensityUtils.sp2px(mContext, 12.0f));
		txt.setSingleLine(false);
		txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		String name = t.TypeName;
		// The count is shown only while Constants.IS_RELEASD is false and the total is positive.
		// The leading newline puts it on a second line under the name.
		String count = "";
		if(!Constants.IS_RELEASD){
			if(t.TotalNum>0){
				count =  "\n(" + NumberUtils.NumFromat( t.TotalNum) + ")" ;
			}
		}
		
		String text = name+count;
		// Integer truncation maps 480 dpi to 2 and 320 dpi to 1. The span sizes below are divided
		// by this value.
		int dpi = (int) (DensityUtils.getDensityDpi(mContext)/240.0f);
		// below 240 dpi the truncated ratio is 0 and would be used as a divisor
		if (dpi < 1) {
			dpi = 1;
		}
		Spannable ss = new SpannableStringBuilder(text);
		// The bold style and the 10-unit size cover the name only, and the 8-unit size covers the
		// count part. The true argument makes AbsoluteSizeSpan read its size in dip.
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 10)/dpi,true), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 8)/dpi, true), name.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		RelativeLayout.LayoutParams lpTxt = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpTxt.setMargins(0, 0, 0, 0);
		lpTxt.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lpTxt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpTxt.setMargins(DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 10), 0, 0);
		mHeadView.addView(txt, lpTxt);

		ImageView img = new ImageView(mContext);
		img.setImageDrawable(mContext.getResources()
				.getDrawable(R.drawable.tras));
		img.setPadding(0, 0, 0, 0);
		// This image is two thirds of the head cell in each direction, pinned to the bottom right
		// over the background picture.
		RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(
				mWidth * 2 / 3, mHeight * 2 / 3);
		lpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lpImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpImg.setMargins(0, 0, 0, 0);
		mHeadView.addView(img, lpImg);

		mGrdLyt.addView(mHeadView, 0, lpHead);

		List<SoftTypesList> children = t.children;

		// Pads to at least six cells, then up to full rows of three. For example, 4 becomes 6, 8
		// becomes 9 (lack 1), and 9 gets nothing (lack 3). The blanks are added to the model's own
		// list, so later binds of the same item add none.
		int curSize = children.size();
		int lackSize;
		if (curSize > 6) {
			lackSize = 3 - (curSize - 6) % 3;
			if (lackSize != 3) {
				for (int i = 0; i < lackSize; i++) {
					children.add(new SoftTypesList());
				}
			}
		} else {
			for (int i = curSize; i < 6; i++) {
				children.add(new SoftTypesList());
			}
		}

		for (int i = 0; i < children.size(); i++) {
			final SoftTypesList child = children.get(i);
			GridLayout.LayoutParams lpChild = new GridLayout.LayoutParams();
			lpChild.width = mWidth;
			// Each subcategory row is a third of the head height, so three rows line up with the
			// head cell, for example 336/3 = 112.
			lpChild.height = mHeight / 3;
			lpChild.setMargins(0, 0, 0, 0);
			RelativeLayout lytChild = new RelativeLayout(mContext);
			lytChild.setLayoutParams(lpChild);
			lytChild.setGravity(Gravity.CENTER);
			lytChild.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.bg_white2gray_selector));
			lytChild.setTag(child);
			TextView txtChild = new TextView(mContext);
			String label = child.TypeName;
			if(!Constants.IS_RELEASD){
				if(child.TotalNum>0){
					label = label + "("
							+ NumberUtils.NumFromat(child.TotalNum) + ")";
				}
			}
			txtChild.setText(label);
			txtChild.setTextSize(DensityUtils.sp2px(mContext, 8)/dpi);
			txtChild.setGravity(Gravity.CENTER);
			txtChild.setTextColor(mContext.getResources().getColor(
					R.color.s_dark_gray));
			RelativeLayout.LayoutParams lpChildItem = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lpChildItem.setMargins(0, 0, 0, 0);
			lytChild.addView(txtChild, lpChildItem);
			lytChild.setGravity(Gravity.CENTER);
			// An empty label, as on the padding entries, leaves the cell disabled and not
			// clickable, so it ignores taps.
			lytChild.setClickable(TextUtils.isEmpty(label) ? false : true);
			lytChild.setEnabled(TextUtils.isEmpty(label) ? false : true);
			lytChild.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSoftTypesListItemClickListner != null) {
						// Passes the child's id, the parent category's name, and the child's own
						// name and total.
						mSoftTypesListItemClickListner.post(child.Id, t.TypeName,
								child.TypeName, child.TotalNum);
					}
				}
			});
			// Index 0 is the head cell, so children are placed from index 1 in list order.
			mGrdLyt.addView(lytChild, i + 1);
		}

		mRootView.addView(mGrdLyt, lpGrdLyt);
		mRootView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * The callback that receives a tapped subcategory.
	 */
	public interface SoftTypesListItemClickListner {
		public void post(int pid, String fName, String cName,int totalNum);
	}

	/**
	 * Until a listener is set, taps on subcategory cells do nothing.
	 */
	public void setSoftTypesListItemClickListner(SoftTypesListItemClickListner l) {
		this.mSoftTypesListItemClickListner = l;
	}
}
