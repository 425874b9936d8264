/*
 * Builds the home tab: a paged grid of study levels, a short app list and a short news list, each
 * filled from its own HTTP request. initViews wires the views and reads the user id; then
 * initDatas shows one page of placeholder level items and, 200 ms later, sends the three requests.
 * All three share _callback: the raw body is handed to JSONParse with the model class for its
 * flag, and the typed result is routed by the same flag to refreshLevel, refreshSofts or
 * refreshNews. The shared progress dialog is shown as each request starts and dismissed on each
 * result or failure.
 */
package com.dorlalio.soft.ui.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.ChildViewPagerAdapter;
import com.dorlalio.soft.adapter.GrdStudyLevelAdaper;
import com.dorlalio.soft.adapter.NewsListAdaper;
import com.dorlalio.soft.adapter.SoftListAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelLevel;
import com.dorlalio.soft.model.ModelNewsListItem;
import com.dorlalio.soft.model.ModelSoftList;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.ui.news.NewsInfoActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.ui.soft.SoftListActivity;
import com.dorlalio.soft.ui.soft.SoftTypesActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.Utility;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.MyGridView;
import com.solrolio.frame.views.MyListView;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableScrollView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because the fragment also has a non-default constructor that takes a
 * context and a progress dialog.
 */
@SuppressLint({ "ValidFragment", "Instantiatable" })
public class IndexFragment extends Fragment {

	// May be null after the no-argument constructor and is filled in again in onCreateView; item
	// clicks cast it to Activity.
	private Context mContext;
	private HttpClient mHttpClient;
	private CustomProgressDialog mCustomProgressDialog;

	private View mRootView;
	private ViewPager mVpStudyLevel;
	private LinearLayout mSrcPointLayout;
	private MyListView mLstApps;
	private MyListView mLstNews;
	private TextView mTxtNewsMore;
	private TextView mTxtSoftsMore;

	private EditText mEdtSearch;
	private PullToRefreshLayout mPtrl;
	private PullableScrollView mPtrlScrollView;

	// 滚动条数
	private int mPageSize;

	// Kept equal to the list last given to the app list's adapter, so a click position maps to the
	// row that was shown.
	private List<ModelSoftList.DataArray> mAppsList = new ArrayList<ModelSoftList.DataArray>();
	private List<ModelNewsListItem.DataArray> mNewsList = new ArrayList<ModelNewsListItem.DataArray>();
	// Level items per ViewPager page; with three grid columns this makes two rows per page.
	private static final int GRDSIZE = 6;// 每页6个grd图标
	private IndexActivity.OnChangeTabListener mOnChangeTabListener;
	private String mUserId = "";

	// getActivity() is still null before the fragment is attached, which is why onCreateView sets
	// mContext again.
	public IndexFragment() {
		mContext = this.getActivity();
	}

	public IndexFragment(Context mContext, CustomProgressDialog mProgressDialog) {
		this.mContext = mContext;
		mCustomProgressDialog = mProgressDialog;
	}

	// Also builds mHttpClient; it runs from onCreateView after mContext has been set, so the
	// client always gets the resolved context.
	public int setLayout() {
		mHttpClient = new HttpClient(mContext);
		return R.layout.fragment_index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = this.getActivity();
		}
		mRootView = inflater.inflate(setLayout(), container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must exist first, because initDatas immediately rebuilds the level grid and the
		// requests need mUserId, which initViews reads.
		initViews();// 初始化View
		initDatas();// 初始化Datas
	}

	public void initViews() {
		mEdtSearch = (EditText) mRootView.findViewById(R.id.common_edt_search_bar);
		int _w = DensityUtils.dp2px(mContext, 16);
		int _h = DensityUtils.dp2px(mContext, 16);
		DrawUtils.setViewDrawable(mContext, mEdtSearch, R.drawable.icon_search, _w, _h, 0);
		mEdtSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Search();
			}
		});

		mVpStudyLevel = (ViewPager) mRootView.findViewById(R.id.vp_study_level);
		mSrcPointLayout = (LinearLayout) mRootView.findViewById(R.id.lyt_point);
		mTxtNewsMore = (TextView) mRootView.findViewById(R.id.txt_news_list_index_more);
		mLstNews = (MyListView) mRootView.findViewById(R.id.lst_news);
		mLstNews.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Opens the news detail through the host activity, so the result with request code 256
		// goes to the activity, not to this fragment.
		mLstNews.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NewsInfoActivity.class);
				intent.putExtra("NewsId", mNewsList.get(position).Id);
				((Activity) mContext).startActivityForResult(intent, 256);
			}
		});
		mTxtSoftsMore = (TextView) mRootView.findViewById(R.id.txt_soft_list_index_more);
		mLstApps = (MyListView) mRootView.findViewById(R.id.lst_apps);
		mLstApps.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLstApps.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, SoftInfoActivity.class);
				intent.putExtra("SoftId", mAppsList.get(position).Id);
				((Activity) mContext).startActivityForResult(intent, 256);
			}
		});

		mPtrl = (PullToRefreshLayout) mRootView.findViewById(R.id.refresh_scrollview);
		mPtrlScrollView = (PullableScrollView) mRootView.findViewById(R.id.content_scrollview);
		mPtrlScrollView.setPullStatus(PullableStatus.NEITHER);
		// A pull-down refresh reruns the whole first load: placeholders, then all three requests.
		mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				initDatas();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			}
		});

		_w = DensityUtils.dp2px(mContext, 6);
		_h = DensityUtils.dp2px(mContext, 12);
		DrawUtils.setViewDrawable(mContext, mTxtSoftsMore, R.drawable.in_icon11, _w, _h, 1);
		DrawUtils.setViewDrawable(mContext, mTxtNewsMore, R.drawable.in_icon11, _w, _h, 1);

		mTxtSoftsMore.setOnClickListener(_click);
		mTxtNewsMore.setOnClickListener(_click);

		// Falls back to an empty string when no user id is stored; it is sent with every news
		// request.
		mUserId = (String) SPUtils.get(mContext, Constants.SP_KEY_USER_ID, "");
	}

	private void init() {
		// Passing null makes refreshLevel show GRDSIZE empty level items until the real list
		// arrives.
		refreshLevel(null);// 预加载占位的grd图标
	}

	public void initDatas() {
		init();
		// The Handler is bound to the calling thread's looper, here the UI thread, so the requests
		// start 200 ms after the placeholder grid is drawn.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// HTTP_TAG_GETLEVELSBYAGE is the level list, HTTP_TAG_GETSOFTLST the app list and
				// HTTP_TAG_GETNEWSLIST the news list. These flags must match the cases in _callback,
				// which turns each response into its model class.
				mHttpClient.getData(HttpTags.HTTP_TAG_GETLEVELSBYAGE, _callback, "");// 请求学段列表数据刷新
				refreshSoftsData();// 请求应用列表刷新
				refreshNewsData();// 请求信息列表刷新
			}
		}, 200);
	}

	/**
	 * 设置底部的scrollPoint
	 * 
	 */
	private void setScrPoint(int position) {
		// Rebuilds every dot on each page change rather than switching one, giving mPageSize dots
		// with only the one at position shown as focused.
		mSrcPointLayout.removeAllViews();
		for (int i = 0; i < mPageSize; i++) {
			ImageView imgScr = new ImageView(mContext);
			imgScr.setImageResource(R.drawable.page_indicator_unfocused);
			if (i == position) {
				imgScr.setImageResource(R.drawable.page_indicator_focused);
			}
			mSrcPointLayout.addView(imgScr);
		}
	}

	// Started from the fragment itself, unlike the list item clicks, which go through the host
	// activity.
	private void Search() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * 刷新学段列表
	 * 
	 * @param array
	 */
	protected void refreshLevel(List<ModelLevel.DataArray> array) {
		// Items are split into pages of GRDSIZE. Each page becomes its own grid, and the grids are
		// installed as a new ViewPager adapter, replacing any earlier pages and listener.
		List<ModelLevel.DataArray> dataArray = array;
		// 如果dataArray为空显示一页占位的grdItem
		if (dataArray == null) {
			dataArray = new ArrayList<ModelLevel.DataArray>();
			for (int i = 0; i < GRDSIZE; i++) {
				dataArray.add(new ModelLevel.DataArray());
			}
		}

		// 控制滚动条的显示与隐藏
		if (dataArray.size() <= GRDSIZE) {
			// One page needs no indicator, so the dots show only when there are more than GRDSIZE
			// items.
			mSrcPointLayout.setVisibility(View.GONE);
		} else {
			mSrcPointLayout.setVisibility(View.VISIBLE);
		}

		MyGridView mGrdView;
		List<MyGridView> mListViews = new ArrayList<MyGridView>();

		// 刷新底部滚动条显示
		mPageSize = dataArray == null ? 0 : dataArray.size() % GRDSIZE == 0 ? dataArray.size() / GRDSIZE : dataArray.size() / GRDSIZE + 1;

		for (int i = 0; i < mPageSize; i++) {
			mGrdView = new MyGridView(mContext.getApplicationContext());
			mGrdView.setNumColumns(3);// 设置3列
			mGrdView.setBackgroundResource(R.color.s_transparent);
			mGrdView.setCacheColorHint(mContext.getResources().getColor(R.color.s_transparent));
			int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
			mGrdView.setLayoutParams(params);
			List<ModelLevel.DataArray> levelList = new ArrayList<ModelLevel.DataArray>();
			// Takes the slice for page i; with 8 items, page 0 gets items 0 to 5 and page 1 gets 6
			// and 7, as the bound check cuts the last page short.
			for (int j = i * GRDSIZE; j < (i + 1) * GRDSIZE; j++) {
				if (j < dataArray.size())
					levelList.add(dataArray.get(j));
			}
			levelList = Utility.getLevelIcon(levelList);

			mGrdView.setAdapter(new GrdStudyLevelAdaper(mContext, levelList, R.layout.item_grd_studylevel_list));
			mGrdView.setOnItemClickListener(onItemListener);
			mListViews.add(i, mGrdView);
		}

		mVpStudyLevel.setAdapter(new ChildViewPagerAdapter(mListViews));
		// 设置滚动条
		setScrPoint(0);
		mVpStudyLevel.postInvalidate();
		mVpStudyLevel.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setScrPoint(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// Replaces both the stored list and the adapter on every result, so the index list always
	// shows only the latest response.
	protected void refreshSofts(List<ModelSoftList.DataArray> array) {
		mAppsList = array;
		mLstApps.setAdapter(new SoftListAdapter(mContext, array, R.layout.item_softlist));
	}

	protected void refreshNews(List<ModelNewsListItem.DataArray> array) {
		mNewsList = array;
		mLstNews.setAdapter(new NewsListAdaper(mContext, array, R.layout.item_news_lst));
	}

	private OnItemClickListener onItemListener = new OnItemClickListener() {
		// 获取到对应levelItem的levelId和levelName然后在跳转时携带
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View imgIcon = view.findViewById(R.id.img_icon_item_studylevel_grd);
			// The item is read from the tag on the cell's icon view rather than from the adapter
			// by position.
			ModelLevel.DataArray item = (ModelLevel.DataArray) imgIcon.getTag();
			int typeId = item.levelId;
			String typeName = item.levelName;
			// Items whose levelId is -1 do not open anything.
			if (typeId != -1) {
				// 跳转到SoftTypesActivity
				Intent intent = new Intent(mContext, SoftTypesActivity.class);
				intent.putExtra("TypeId", typeId);
				intent.putExtra("TypeName", typeName);
				startActivity(intent);
			}
		}
	};

	private OnClickListener _click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_soft_list_index_more: {
				Intent intent = new Intent(mContext, SoftListActivity.class);
				// TypeId 0 with this fixed title asks SoftListActivity for the recommended list
				// that the index page shows in short form.
				intent.putExtra("TypeId", 0);
				intent.putExtra("TypeName", "推荐应用");
				mContext.startActivity(intent);
				break;
			}
			case R.id.txt_news_list_index_more: {
				// Without a listener set through setOnChangeTabListener, this link does nothing.
				if (mOnChangeTabListener != null) {
					mOnChangeTabListener.post(1);
				}
				break;
			}
			}
		}
	};

	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public <T> void onSuccess(int flag, List<T> entitysList) {

			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}

		}

		@Override
		public <T> void onSuccess(int flag, T entity) {

			// Runs for every typed result, so the pull-down indicator stops as soon as the first
			// of the three responses arrives.
			mPtrl.refreshFinish(0);

			switch (flag) {
			case HttpTags.HTTP_TAG_GETLEVELSBYAGE: {// 学段列表
				ModelLevel _json = (ModelLevel) entity;
				// A status of 1 means success; any other status shows the server's info text, and
				// the section keeps its current content.
				if (_json.status == 1) {
					List<ModelLevel.DataArray> dataArray = _json.DataArray;
					refreshLevel(dataArray);
				} else {
					ToastUtil.showToast(mContext, _json.info);
				}
				break;
			}
			case HttpTags.HTTP_TAG_GETSOFTLST: {// 应用列表
				ModelSoftList _json = (ModelSoftList) entity;
				if (_json.status == 1) {
					List<ModelSoftList.DataArray> dataArray = _json.DataArray;
					refreshSofts(dataArray);
				} else {
					ToastUtil.showToast(mContext, _json.info);
				}
				break;
			}
			case HttpTags.HTTP_TAG_GETNEWSLIST: {// 信息列表
				ModelNewsListItem _json = (ModelNewsListItem) entity;
				if (_json.status == 1) {
					List<ModelNewsListItem.DataArray> dataArray = _json.DataArray;
					refreshNews(dataArray);
				} else {
					ToastUtil.showToast(mContext, _json.info);
				}
				break;
			}
			}

			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			// Flags other than the three handled below are not parsed and get no further callback.
			String strData = responseInfo.result;

			switch (flag) {
			case HttpTags.HTTP_TAG_GETLEVELSBYAGE:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, strData, ModelLevel.class, this);
				break;
			case HttpTags.HTTP_TAG_GETSOFTLST:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, strData, ModelSoftList.class, this);
				break;
			case HttpTags.HTTP_TAG_GETNEWSLIST:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, strData, ModelNewsListItem.class, this);
				break;
			}

		}

		@Override
		public void onStart(int flag) {
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.show();
			}
		}

		@Override
		public void onFailure(int flag, String msg) {
			ToastUtil.showToast(mContext, "网络异常");
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}
	};

	public void setOnChangeTabListener(IndexActivity.OnChangeTabListener l) {
		this.mOnChangeTabListener = l;
	}

	public void refreshSoftsData() {
		// Same request as refreshNewsData but for apps; the arguments are passed in the order
		// HttpClient expects for this tag.
		mHttpClient.getData(HttpTags.HTTP_TAG_GETSOFTLST, _callback, "", "", "1", "3");
	}

	public void refreshNewsData() {
		// Same argument order as NewsFragment's news request: page "1", with "3" in the place
		// where NewsFragment passes "10", plus the user id.
		mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSLIST, _callback, "1", "3", mUserId);
	}
}
