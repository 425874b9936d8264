/*
 * Shows the subcategories of one software category: the category id and name come from the
 * launching intent, the types are requested from the server after a short delay, and the parsed
 * reply is split into a list of types with children and a grid of childless types. Network results
 * arrive through _callback, where the raw string is parsed off the main thread into
 * ModelTypesForSoft and handed back to the same callback, which then builds both views through
 * refreshTypesList. Taps from the list adapter or a grid tile go to post, which opens
 * SoftListActivity. initDatas writes into mTxtTitle, which initViews looks up, so initViews has to
 * have run first.
 */
package com.dorlalio.soft.ui.soft;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayout.LayoutParams;
import android.support.v7.widget.GridLayout.Spec;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.SoftTypesListAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.ModelTypesForSoft;
import com.dorlalio.soft.model.SoftTypesList;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.Utility;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.FrontUtils;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.AutofitTextView.AutofitTextView;
import com.solrolio.frame.views.CustomProgressDialog;

import java.util.List;
import java.util.Map;

public class SoftTypesActivity extends BaseActivity implements
		SoftTypesListAdapter.SoftTypesListItemClickListner {
	private TextView mTxtTitle;
	private ListView mMlstSoftTypes;
	private ScrollView mSvSoftTypes;
	private LinearLayout mLytSoftTypeSingle;

	/**
	 * Both default values are replaced in initDatas when an intent is present; getStringExtra
	 * gives null if the launcher sent no "TypeName".
	 */
	private int mTypeId = 0;
	private String mTypeName = "软件分类";

	private HttpClient mHttpClient;
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	public int setLayout() {
		// The client and dialog are created here because every callback and request below uses
		// them.
		mHttpClient = new HttpClient(this);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		return R.layout.act_soft_types_list;
	}

	@Override
	public void initViews() {

		ImageView mBackspace = (ImageView) findViewById(R.id.common_action_bar_back);
		mBackspace.setVisibility(View.VISIBLE);
		mTxtTitle = (TextView) findViewById(R.id.common_action_bar_title);
		mTxtTitle.setText(mTypeName);
		mSvSoftTypes = (ScrollView) findViewById(R.id.sv_softtype);
		mMlstSoftTypes = (ListView) findViewById(R.id.list_soft_types);
		mLytSoftTypeSingle = (LinearLayout) findViewById(R.id.lyt_item_soft_type_gridlist_root);

		/**
		 * 比例适配
		 * */
		FrontUtils.changeViewSize(mcontext, R.layout.act_soft_types_list,
				R.id.common_action_bar_title, BaseApplication.wpx,
				BaseApplication.hpx);
	}

	@Override
	public void initDatas() {

		Intent intent = getIntent();
		if (intent != null) {
			mTypeId = intent.getIntExtra("TypeId", 0);
			mTypeName = intent.getStringExtra("TypeName");
			mTxtTitle.setText(mTypeName);
			// The request is posted 200 ms later on a Handler bound to the calling thread's
			// looper.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The id is sent as a string, so type 5 becomes "5".
					mHttpClient.getData(HttpTags.HTTP_TAG_GETTYPESFORSOFT, _callback, mTypeId + "");
				}
			}, 200);
		}
	}

	/**
	 * Activity布局内的控件响应事件
	 * */
	public void BackspaceCallBack(View v) {
		finish();
	}

	public void SearchCallBack(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * 接口回调等,网络回调接口{@link OnRequestCallBack}
	 */
	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public void onStart(int flag) {
			// The dialog stays up until a parsed result or a failure arrives; the raw-string
			// onSuccess below does not dismiss it.
			mCustomProgressDialog.show();
		}

		@Override
		public void onFailure(int flag, String msg) {
			mCustomProgressDialog.dismiss();
			ToastUtil.showToast(SoftTypesActivity.this, msg);
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			switch (flag) {
			case HttpTags.HTTP_TAG_GETTYPESFORSOFT:
				// This callback is passed to the parser so the parsed model is delivered back to
				// it, where the entity overload handles it.
				JSONParse.getInstance().parseBeanInAsyncTask(flag, result,
						ModelTypesForSoft.class, this);
				break;
			default:
				break;
			}
		}

		@Override
		public <T> void onSuccess(int flag, List<T> responseInfos) {
			mCustomProgressDialog.dismiss();
		}

		@Override
		public <T> void onSuccess(int flag, T entity) {

			switch (flag) {
			case HttpTags.HTTP_TAG_GETTYPESFORSOFT:
				ModelTypesForSoft data = (ModelTypesForSoft) entity;
				// A status of 1 means success; any other status shows the server's info text
				// instead.
				if (data.status == 1) {

					// refreshTypesList reads the keys "HasChildren" and "HasNotChildren" from this
					// map.
					Map<String, List<SoftTypesList>> typeDatas = Utility
							.getSoftTypesList(data.DataArray, mTypeId);
					refreshTypesList(typeDatas);
				} else {
					ToastUtil.showToast(SoftTypesActivity.this, data.info);
				}
				break;

			default:
				break;
			}

			// Runs for every flag, so the dialog closes even for requests this switch ignores.
			mCustomProgressDialog.dismiss();
		}

	};

	/**
	 * Types with no apps only show a toast, and an id of -1 is ignored. Otherwise the title is
	 * joined with dashes: with mTypeName "Games", title_1 "Action" and typeName_2 "RPG", it is
	 * "Games-Action-RPG", while grid tiles pass an empty title_1 and give "Games-RPG".
	 */
	@Override
	public void post(int typeId, String title_1, String typeName_2,
			int totalCount) {
		if (totalCount < 1) {
			ToastUtil.showToast(mcontext, "该分类下暂无应用！");
		} else {
			if (typeId != -1) {
				String title_all = mTypeName;
				if (!TextUtils.isEmpty(title_1)) {
					title_all += "-" + title_1;
				}
				title_all += "-" + typeName_2;
				Intent intent = new Intent(this, SoftListActivity.class);
				intent.putExtra("TypeId", typeId);
				intent.putExtra("TypeName", title_all);
				startActivity(intent);
			}
		}
	}

	/**
	 * Back is consumed (returns true) and closes the screen through the same path as the action
	 * bar button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * A new adapter is built on every refresh, and the outer scroll view is reset to the top once
	 * both parts are filled.
	 */
	protected void refreshTypesList(Map<String, List<SoftTypesList>> typeDatas) {
		SoftTypesListAdapter adapter = new SoftTypesListAdapter(this,
				typeDatas.get("HasChildren"), R.layout.item_soft_type_list);
		adapter.setSoftTypesListItemClickListner(this);
		mMlstSoftTypes.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		setSoftTypeSingleViews(typeDatas.get("HasNotChildren"));
		mSvSoftTypes.smoothScrollTo(0, 0);
	}

	/**
	 * The container is cleared first, so a null or empty list leaves it empty, and a repeat call
	 * replaces the old grid instead of adding a second one.
	 */
	private void setSoftTypeSingleViews(final List<SoftTypesList> list) {
		mLytSoftTypeSingle.removeAllViews();
		if (null == list || list.size() < 1) {
			return;
		}

		int count = 3;
		// Tiles are square: both sides come from the first width. For example, with wpx 1080 and 1
		// dp = 3 px, (1080 - 30) / 3 = 350, and then (350 - 6) / 3 * 3 - 6 - 24 = 342 - 30 = 312.
		// The / 3 * 3 step rounds down to a multiple of 3.
		int mWidth = (BaseApplication.wpx - DensityUtils.dp2px(mcontext, 10))
				/ count;
		// mHeight must be computed before mWidth is reassigned on the next line, since both start
		// from the per-column width.
		int mHeight = (mWidth - 6) / 3 * 3 - 6
				- DensityUtils.dp2px(mcontext, 8);
		mWidth = (mWidth - 6) / 3 * 3 - 6 - DensityUtils.dp2px(mcontext, 8);
		int mMargins = DensityUtils.dp2px(mcontext, 12);
		GridLayout mGrdLyt = new GridLayout(mcontext);
		final RelativeLayout.LayoutParams lpGrdLyt = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mGrdLyt.setBackgroundColor(mcontext.getResources().getColor(
				R.color.s_transparent));

		mGrdLyt.setColumnCount(3);
		mGrdLyt.setOrientation(GridLayout.HORIZONTAL);
		mGrdLyt.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
		mGrdLyt.setColumnOrderPreserved(true);
		mGrdLyt.setClipChildren(false);
		mGrdLyt.setPadding(0, 0, 0, 0);

		for (int i = 0; i < list.size(); i++) {
			final SoftTypesList t = list.get(i);
			// Items fill rows left to right, three per row: i = 4 goes to row 1, column 1.
			Spec row0 = GridLayout.spec(i / count, 1);
			Spec col0 = GridLayout.spec(i % count);
			LayoutParams lpHead = new LayoutParams(row0, col0);
			lpHead.width = mWidth;
			lpHead.height = mHeight;
			lpHead.setMargins(0, 0, 0, 0);

			RelativeLayout mHeadViewRoot = new RelativeLayout(mcontext);
			mHeadViewRoot.setPadding(0, 0, 0, 0);
			mHeadViewRoot.setLayoutParams(lpHead);
			mHeadViewRoot.setBackgroundColor(mcontext.getResources().getColor(
					R.color.s_white));

			RelativeLayout mHeadView = new RelativeLayout(mcontext);
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mHeadView.setGravity(Gravity.CENTER);
			String imageName = t.ImgUrl;
			// resId stays -1 when ImgUrl is empty and is 0 when no drawable matches; both values
			// feed getSubjectColor below.
			int resId = -1;
			if (!TextUtils.isEmpty(imageName)) {

				// the drawable name is the file name of the image URL without extension
				int start = imageName.lastIndexOf("/") + 1;
				int end = imageName.lastIndexOf(".");
				// For "a/b/games.png" this gives "games"; with no "/" the start index is 0.
				imageName = imageName.substring(start, end);

				try {
					resId = mcontext.getResources().getIdentifier(imageName,
							"drawable", mcontext.getPackageName());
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
					// Grid items have no parent title, so the first title part is empty.
					post(t.Id, "", t.TypeName, t.TotalNum);
				}
			});
			AutofitTextView txt = new AutofitTextView(mcontext);
			txt.setPadding(0, 0, 0, 0);
			txt.setTextColor(mcontext.getResources().getColor(
					Utility.getSubjectColor(resId)));
			txt.setTextSize(DensityUtils.sp2px(mcontext, 12));
			txt.setSingleLine(false);
			// The view id is set to the type's Id.
			txt.setId(t.Id);
			// TextView passes text given to setText through these filters, so at most 10
			// characters are shown.
			txt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			String name = t.TypeName;
			String countDesc = "";
			// The app count is appended on its own line only when Constants.IS_RELEASD is false
			// and the count is positive.
			if (!Constants.IS_RELEASD) {
				if (t.TotalNum > 0) {
					countDesc += "\n(" + NumberUtils.NumFromat(t.TotalNum)
							+ ")";
				}
			}
			name += countDesc;
			// Font sizes are divided by densityDpi / 240, floored and at least 1: 480 dpi gives 2,
			// while 160 dpi gives 0 and so 1.
			int dpi = Math.max(1,
					(int) (DensityUtils.getDensityDpi(mcontext) / 240f));
			// The type name is bold at 10 sp / dpi; any count suffix after it is 8 sp / dpi. The
			// true flag makes both sizes dip units.
			SpannableStringBuilder span = new SpannableStringBuilder(name);
			span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					t.TypeName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(
					new AbsoluteSizeSpan(DensityUtils.sp2px(mcontext, 10)
							/ dpi, true), 0, t.TypeName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(
					new AbsoluteSizeSpan(DensityUtils.sp2px(mcontext, 8) / dpi,
							true), t.TypeName.length(), name.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txt.setText(span);
			RelativeLayout.LayoutParams lpTxt = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lpTxt.setMargins(0, 0, 0, 0);
			lpTxt.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpTxt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpTxt.setMargins(DensityUtils.dp2px(mcontext, 10),
					DensityUtils.dp2px(mcontext, 10), 0, 0);
			mHeadView.addView(txt, lpTxt);

			// The overlay image covers two thirds of the tile's width and height at its
			// bottom-right corner.
			ImageView img = new ImageView(mcontext);
			img.setImageDrawable(mcontext.getResources().getDrawable(
					R.drawable.tras));
			img.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(
					mWidth * 2 / 3, mHeight * 2 / 3);
			lpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpImg.setMargins(0, 0, 0, 0);
			mHeadView.addView(img, lpImg);

			// Every tile gets a bottom margin, and columns 0 and 1 also get a right margin, so the
			// gaps fall only between columns. lpHead is the same object passed to addView below,
			// so these margins take effect.
			switch (i % count) {
			case 0:
				lpHead.setMargins(0, 0, mMargins, mMargins);
				break;
			case 1:
				lpHead.setMargins(0, 0, mMargins, mMargins);
				break;
			case 2:
				lpHead.setMargins(0, 0, 0, mMargins);
				break;
			}
			mHeadViewRoot.addView(mHeadView);
			mGrdLyt.addView(mHeadViewRoot, i, lpHead);
		}
		// The finished grid is added once, after all tiles are built.
		mLytSoftTypeSingle.addView(mGrdLyt, lpGrdLyt);
		mLytSoftTypeSingle.setGravity(Gravity.CENTER_HORIZONTAL);
	}
}
