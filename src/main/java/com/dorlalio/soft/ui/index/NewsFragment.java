/*
 * Shows the news tab as a list that grows one page at a time. A pull-up runs initDatas, which asks
 * for page pageIndex after 200 ms. Each non-empty successful page is appended to mListAll and
 * moves pageIndex on. One NewsListAdaper is built over mListAll for the first page and only
 * notified after that, while refreshNewsData empties the list and starts again from page 1.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.NewsListAdaper;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelNewsListItem;
import com.dorlalio.soft.model.ModelNewsListItem.DataArray;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.ui.news.NewsInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableListView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment {

	private Context mContext;
	private HttpClient mHttpClient;
	private CustomProgressDialog mCustomProgressDialog;

	private View mRootView;
	private PullToRefreshLayout mPtrl;
	private PullableListView mPtrlList;
	private NewsListAdaper mNewsListAdaper;

	/**
	 * The next page to request; it only moves forward after a successful, non-empty page, so an
	 * empty or failed page is asked for again on the next pull.
	 */
	private int pageIndex = 1;
	/**
	 * Every loaded page in order; it is the list passed to the adapter and the list that clicks
	 * index into.
	 */
	private List<DataArray> mListAll = new ArrayList<DataArray>();
	private String mUserId = "";

	public NewsFragment() {
		mContext = this.getActivity();
	}

	public NewsFragment(Context mContext, CustomProgressDialog mProgressDialog) {
		this.mContext = mContext;
		mCustomProgressDialog = mProgressDialog;
	}

	public int setLayout() {
		return R.layout.fragment_news;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = this.getActivity();
		}

		// Created here, after the null check above, so the client never gets the context that was
		// still missing in the no-argument constructor.
		mHttpClient = new HttpClient(mContext);
		mRootView = inflater.inflate(setLayout(), container, false);
		return mRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();// 初始化View
		// Shown here instead of in onStart, which does nothing in this callback, so the dialog is
		// up only for the first load.
		if (mCustomProgressDialog != null)
			mCustomProgressDialog.show();
		initDatas();// 初始化Datas
	}

	private void initViews() {
		ImageView imgBack = (ImageView) mRootView.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.INVISIBLE);
		TextView txtTitle = (TextView) mRootView.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("信息资讯");
		final ImageView imgSearch = (ImageView) mRootView.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
		imgSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchCallBack();
			}
		});

		mPtrl = (PullToRefreshLayout) mRootView.findViewById(R.id.refresh_view);
		mPtrlList = (PullableListView) mRootView.findViewById(R.id.content_view);
		// Only pulling up is enabled, so onRefresh below stays empty and all loading goes through
		// onLoadMore.
		mPtrlList.setPullStatus(PullableStatus.PULL_UP);

		mPtrlList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPtrl.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				initDatas();
			}
		});

		mPtrlList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, NewsInfoActivity.class);
				// mListAll holds all pages in display order, so the click position matches the row
				// shown; the result with code 512 goes to the host activity.
				intent.putExtra("NewsId", mListAll.get(position).Id);
				((Activity) mContext).startActivityForResult(intent, 512);
			}
		});

		mUserId = (String) SPUtils.get(mContext, Constants.SP_KEY_USER_ID, "");
	}

	private void initDatas() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// pageIndex is read when the delayed task runs, not when it is posted.
				mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSLIST, _callback, "" + pageIndex, "10", mUserId);
			}
		}, 200);
	}

	public void SearchCallBack() {
		Intent intent = new Intent(mContext, SearchActivity.class);

		startActivity(intent);
	}

	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public <T> void onSuccess(int flag, List<T> entitysList) {
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}

		@Override
		public <T> void onSuccess(int flag, T entity) {

			switch (flag) {
			case HttpTags.HTTP_TAG_GETNEWSLIST: {// 信息列表
				ModelNewsListItem _json = (ModelNewsListItem) entity;
				if (_json.status == 1) {
					List<ModelNewsListItem.DataArray> array = _json.DataArray;
					// A successful but empty page leaves pageIndex unchanged, so the list shows no
					// new rows.
					if (array != null && array.size() > 0) {
						refreshNews(array);
						pageIndex++;
					}
				} else {
					ToastUtil.showToast(mContext, _json.info);
				}

				// The pull indicator stops for HTTP_TAG_GETNEWSLIST results, and in the failure path below.
				mPtrl.loadmoreFinish(0);
				break;
			}
			}

			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}

		@Override
		public void onStart(int flag) {

		}

		@Override
		public void onFailure(int flag, String msg) {
			ToastUtil.showToast(mContext, "网络异常");
			mPtrl.loadmoreFinish(1);
			if (mCustomProgressDialog != null) {
				mCustomProgressDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			String strData = responseInfo.result;

			switch (flag) {

			case HttpTags.HTTP_TAG_GETNEWSLIST:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, strData, ModelNewsListItem.class, this);
				break;
			}
		}

	};

	protected void refreshNews(List<DataArray> array) {
		// Later pages are added to mListAll, the list passed to the adapter, and then only need
		// notifyDataSetChanged.
		mListAll.addAll(array);
		if (mNewsListAdaper == null) {
			mNewsListAdaper = new NewsListAdaper(mContext, mListAll, R.layout.item_news_lst);
			mPtrlList.setAdapter(mNewsListAdaper);
		} else {
			mNewsListAdaper.notifyDataSetChanged();
		}
	}

	public void refreshNewsData() {
		// The adapter is notified right after clearing, so the old rows disappear before the new
		// first page arrives.
		mListAll.clear();
		if (mNewsListAdaper != null) {
			mNewsListAdaper.notifyDataSetChanged();
		}
		pageIndex = 1;
		// Unlike initDatas, this request is sent at once without the 200 ms delay.
		mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSLIST, _callback, "" + pageIndex, "10", mUserId);
	}
}
