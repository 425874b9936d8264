/*
 * Shows one news article chosen by an int extra, along with related articles and the first page of
 * its comments. It also lets the user vote on comments, write a comment, open the full comment
 * list and share the article. initDatas schedules the requests through delayed handler posts, and
 * every response enters the single callback. There the raw-string onSuccess parses the body in the
 * background into a model class picked by flag, then re-enters the typed onSuccess, which calls
 * the matching refresh method. A detail response sends a view-count request and builds the share
 * info that SearchCallBack waits for, and the commented flag is shared by the detail response, the
 * comment screens' results and Want2Comment.
 */
package com.dorlalio.soft.ui.news;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.CommentListAdapter;
import com.dorlalio.soft.adapter.NewsListSingleAdaper;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.model.ModelCommentListItem;
import com.dorlalio.soft.model.ModelNewsInfo;
import com.dorlalio.soft.model.ModelNewsListItem;
import com.dorlalio.soft.model.ModelShareInfo;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.soft.MyCommentionActivity;
import com.dorlalio.soft.ui.soft.SoftCommentListActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.ShareSdkUtil;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.MyListView;
import com.solrolio.frame.views.POPWindow;
import com.solrolio.frame.views.RichTextView.RichTextView;

import java.util.ArrayList;
import java.util.List;

public class NewsInfoActivity extends BaseActivity implements
		RichTextView.OnImageClickListener, RichTextView.OnUrlClickListener,
		CommentListAdapter.CommentCallBackListener {

	private LinearLayout mLytRoot;
	private ScrollView mSrlRoot;
	private HttpClient mHttpClient;
	private CustomProgressDialog mCustomProgressDialog;
	private ShareSdkUtil mShareSdkUtil;

	/**
	 * Read from the "JPSUH" extra; when true, leaving this screen by any route also starts
	 * IndexActivity before finishing.
	 */
	private boolean mIsJPsuh = false;

	// 新闻资讯的关键内容
	private TextView mTxtNewsTitle;// 标题
	private TextView mTxtNewsTime;// 时间
	private TextView mTxtNewsPublisher;// 发布者
	private TextView mTxtNewsSee;// 浏览个数
	private RichTextView mTxtNewsText;// 内容

	private LinearLayout mLytNewsMore;// 更多新闻
	private MyListView mMlstNews;// 相关新闻列表

	// 新闻评论
	private MyListView mMlstNewsComment;// 新闻的评论列表
	private TextView mTxtCommented;

	/**
	 * Stays 0 when the "NewsId" extra is absent, and initDatas then sends no request, so the
	 * screen keeps its empty layout.
	 */
	private int mNewsId = 0;

	/**
	 * Null until a successful detail response arrives; SearchCallBack does nothing while it is
	 * null.
	 */
	private ModelShareInfo mShareInfo;// 分享的封装

	@Override
	public int setLayout() {
		// Creates the share helper, HTTP client and progress dialog that the callback and click
		// handlers use, then hands back the layout id.
		mShareSdkUtil = new ShareSdkUtil(mcontext);
		mHttpClient = new HttpClient(mcontext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
		return R.layout.act_news_info;
	}

	private String mUserId = "";

	@Override
	public void initViews() {

		ImageView imgBack = (ImageView) findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		TextView txtTitle = (TextView) findViewById(R.id.common_action_bar_title);
		txtTitle.setText("资讯详情");
		ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
		// The icon is hidden but still given the msw drawable.
		imgSearch.setVisibility(View.INVISIBLE);
		Resources resources = this.getResources();
		Drawable ds = resources.getDrawable(R.drawable.msw);
		imgSearch.setImageDrawable(ds);

		mLytRoot = (LinearLayout) findViewById(R.id.lyt_Root_news_info);
		mSrlRoot = (ScrollView) findViewById(R.id.sl_act_news_info);

		mTxtNewsTitle = (TextView) findViewById(R.id.txt_title_news_info);
		mTxtNewsTime = (TextView) findViewById(R.id.txt_time_news_info);
		mTxtNewsPublisher = (TextView) findViewById(R.id.txt_publisher_news_info);
		mTxtNewsSee = (TextView) findViewById(R.id.txt_see_news_info);
		mTxtNewsText = (RichTextView) findViewById(R.id.txt_text_news_info);

		mLytNewsMore = (LinearLayout) findViewById(R.id.lyt_news_info_more);
		mMlstNews = (MyListView) findViewById(R.id.lst_news);

		mMlstNewsComment = (MyListView) findViewById(R.id.lst_apps);
		mTxtCommented = (TextView) findViewById(R.id.txt_news_info_want2comment);

		TextView mTxtMoreNews = (TextView) findViewById(R.id.txt_news_info_more_news);
		TextView mTxtMoreComments = (TextView) findViewById(R.id.txt_news_info_more_comments);
		// The eye icon on the view count is 20dp square; the arrow on the two "more" labels is 6dp
		// by 12dp, with a different last argument.
		int _w = DensityUtils.dp2px(this, 20);
		int _h = DensityUtils.dp2px(this, 20);
		DrawUtils.setViewDrawable(this, mTxtNewsSee, R.drawable.eye, _w, _h, 0);

		_w = DensityUtils.dp2px(this, 6);
		_h = DensityUtils.dp2px(this, 12);
		DrawUtils.setViewDrawable(this, mTxtMoreNews, R.drawable.in_icon11, _w,
				_h, 1);
		DrawUtils.setViewDrawable(this, mTxtMoreComments, R.drawable.in_icon11,
				_w, _h, 1);

		mMlstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(NewsInfoActivity.this,
						NewsInfoActivity.class);

				// The position indexes mListNewsRecommendation, the same list the adapter was
				// built from, so rows and data line up; the click opens a new instance of this
				// activity for that article.
				intent.putExtra("NewsId",
						mListNewsRecommendation.get(position).Id);

				startActivity(intent);

			}
		});
		// Falls back to an empty string when no user id is stored; it is sent with the detail and
		// comment requests.
		mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");

	}

	@Override
	public void initDatas() {

		Intent _intent = getIntent();
		if (_intent != null) {
			mIsJPsuh = _intent.getBooleanExtra("JPSUH",
					false);

			mNewsId = _intent.getIntExtra("NewsId", 0);
			// Without a news id no request is posted, so the later callbacks never run.
			if (mNewsId == 0)
				return;

			// Related news and the comment list are both requested 50 ms after start, before the
			// detail request.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// 获取相关新闻
					mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSRECOMMENDATION, _callback, ""
							+ mNewsId);
					// 获取针对新闻的评论列表
					getNewsComments();
				}
			}, 50);
			new Handler().postDelayed(new Runnable() {
				// Runs after the related-news and comment requests posted at 50 ms, so the detail
				// request (HTTP_TAG_GETNEWSINFO) is issued last; the delayed posts keep all three off
				// the initial layout pass.
				public void run() {
					// 获取资讯详情
					mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSINFO, _callback, ""
							+ mNewsId, mUserId);
				}
			}, 200);

		}

	}

	private void getNewsComments() {
		// Arguments are passed as strings in this fixed order. The call runs again after a vote
		// succeeds and after a comment screen returns code 1000, and each time the list is rebuilt
		// from the response.
		mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSCOMMENTS, _callback,
				"" + mNewsId, "-1", "1", "3", mUserId);
	}

	/**
	 * 返回按钮
	 */
	public void BackspaceCallBack(View v) {
		if (mIsJPsuh) {
			Intent lIntent = new Intent(mcontext, IndexActivity.class);
			startActivity(lIntent);
		}
		// Result code 770 is set on every exit, whether from the on-screen button or the hardware
		// back key.
		setResult(770);
		finish();
	}

	// 复写手机按键的返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here and routed through BackspaceCallBack, so the default back
		// handling never runs; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 1 means the current user has commented; the value comes from the detail response or a
	 * comment screen's result and blocks Want2Comment.
	 */
	private int mIsCommented = 0;// 新闻是否被用户评论
	/**
	 * One callback serves every request; the int flag picks the model class here and the branch in
	 * the typed onSuccess. Flags seen here: HTTP_TAG_GETNEWSINFO detail, HTTP_TAG_PREVIEWNEWS view
	 * count, HTTP_TAG_GETNEWSRECOMMENDATION related news, HTTP_TAG_GETNEWSCOMMENTS comments,
	 * HTTP_TAG_REPLYCOMMENTNEWS comment vote.
	 */
	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public <T> void onSuccess(int flag, T entity) {

			// Each branch treats status 1 as success; on failure the detail, comment and vote
			// branches show the server's info text, while the view-count and recommendation
			// branches only print to the console.
			switch (flag) {
			case HttpTags.HTTP_TAG_GETNEWSINFO:
				ModelNewsInfo newsInfo = ((ModelNewsInfo) entity);
				if (newsInfo.status == 1) {
					refreshNewsInfo(newsInfo.DataArray);
				} else {
					ToastUtil.showToast(mcontext, newsInfo.info);
				}
				break;
			case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:
				ModelCommentListItem mCommentList = ((ModelCommentListItem) entity);
				if (mCommentList.status == 1) {
					refreshSoftCommentList(mCommentList.DataArray);
				} else {
					ToastUtil.showToast(mcontext, mCommentList.info);
				}
				break;
			case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS:
				BaseModel reply = ((BaseModel) entity);
				if (reply.status == 1) {
					getNewsComments();
				} else {
					ToastUtil.showToast(mcontext, reply.info);
				}
				break;
			case HttpTags.HTTP_TAG_PREVIEWNEWS:
				BaseModel mBase = ((BaseModel) entity);
				if (mBase.status == 1) {
					System.out.println("资讯浏览+1");
				} else {
					System.out.println("资讯浏览+1<<<<失败");
				}
				break;
			case HttpTags.HTTP_TAG_GETNEWSRECOMMENDATION:
				ModelNewsListItem mlstNews = ((ModelNewsListItem) entity);
				if (mlstNews.status == 1) {
					refreshNewsRecommendation(mlstNews.DataArray);
				} else {
					System.out.println("获取推荐资讯<<<<失败");
				}
				break;

			default:
				break;
			}
			// One dialog serves all requests, so any parsed response that reaches here hides it,
			// whatever its flag.
			mCustomProgressDialog.dismiss();

		}

		@Override
		public void onStart(int flag) {
			// 网络请求加载数据时要做的工作
			mCustomProgressDialog.show();

		}

		@Override
		public <T> void onSuccess(int flag, List<T> entitysList) {
			// 网络请求有结果时要做的工作
			mCustomProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			// The body arrives as a raw string; each known flag names the model class to parse
			// into.
			String data = responseInfo.result;
			switch (flag) {
			case HttpTags.HTTP_TAG_GETNEWSINFO:// 此处使用异步的Json解析,依靠callback返回结果
				// Passing this callback back in means the parsed bean comes back through the typed
				// onSuccess with the same flag.
				JSONParse.getInstance().parseBeanInAsyncTask(flag, data,
						ModelNewsInfo.class, this);
				break;
			case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, data,
						ModelCommentListItem.class, this);
				break;
			case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, data,
						BaseModel.class, this);
				break;
			case HttpTags.HTTP_TAG_PREVIEWNEWS:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, data,
						BaseModel.class, this);
				break;
			case HttpTags.HTTP_TAG_GETNEWSRECOMMENDATION:
				JSONParse.getInstance().parseBeanInAsyncTask(flag, data,
						ModelNewsListItem.class, this);
				break;
			default:
				break;
			}
		}

		// Every failed request, whatever its flag, shows the same network-error toast and hides
		// the dialog.
		private void onFailure() {
			ToastUtil.showToast(mcontext, "网络异常");
			mCustomProgressDialog.dismiss();
		}

		@Override
		public void onFailure(int flag, String msg) {
			// 网络请求失败时要做的工作
			onFailure();
		}

	};

	/**
	 * 刷新新闻详情
	 * 
	 * @param dataArray
	 */
	protected void refreshNewsInfo(ModelNewsInfo.DataArray dataArray) {

		// The label changes only when the value is 1; otherwise the layout's own text stays.
		mIsCommented = dataArray.Comment;// 是否用户评论过
		if (1 == mIsCommented) {
			mTxtCommented.setText("我已评论");
		}

		mTxtNewsTitle.setText((TextUtils.isEmpty(dataArray.Title) ? "" : dataArray.Title));
		mTxtNewsTime.setText(dataArray.CreateDate);
		mTxtNewsPublisher.setText(TextUtils.isEmpty(dataArray.Source) ? ""
				: dataArray.Source);
		// The view count is shown through NumberUtils.NumFromat rather than as a raw number.
		mTxtNewsSee.setText((NumberUtils.NumFromat(dataArray.ViewCount)));
		String text = dataArray.Content;
		if (TextUtils.isEmpty(text)) {
			text = "";
		}

		// Null or empty content is replaced with "" before it is rendered as HTML.
		mTxtNewsText.setHtml(text);
		mTxtNewsText.setOnImageClickListener(NewsInfoActivity.this);
		mTxtNewsText.setOnUrlClickListener(NewsInfoActivity.this);
		// 获取资讯浏览+1
		mHttpClient.getData(HttpTags.HTTP_TAG_PREVIEWNEWS, _callback, ""
				+ mNewsId);
		// The share title is built from the displayed title, which is already empty-safe; the
		// image URL is set only when ShowImage is not empty.
		mShareInfo = new ModelShareInfo();
		mShareInfo.title = "[咨询推荐]" + mTxtNewsTitle.getText().toString();
		mShareInfo.text = "点击查看详情";
		if(!TextUtils.isEmpty(dataArray.ShowImage))
		mShareInfo.imageUrl = dataArray.ShowImage;
		// Scrolls back to the top, because content loaded into the page can move the scroll
		// position.
		mSrlRoot.smoothScrollTo(0, 0);

	}

	public void SearchCallBack(View v) {
		if (mShareInfo != null) {
			// 获取单例
			POPWindow pop = POPWindow.GetSingleTon();
			// The pop-up window is a shared singleton, so its selector is reset on each tap to
			// send the chosen platform into share.
			pop.setOnShareSelector(new POPWindow.OnShareSelector() {
				@Override
				public void post(Platform data, ModelShareInfo info) {
					share(data, info);
				}
			});
			pop.showWindow_Share(mcontext, mLytRoot, mShareInfo);
		}
	}

	private void share(Platform data, ModelShareInfo info) {
		// The platform is passed to the share helper by name, with the prepared share info.
		mShareSdkUtil.showShare(NewsInfoActivity.this, data.getName(), true,
				info);
	}

	@Override
	public void urlClicked(String url) {

	}

	@Override
	public void imageClicked(List<String> imageUrls, int position) {

	}

	/**
	 * 查看全部评论
	 */
	public void Go2NewsCommentionsList(View v) {

		// Request code 200 and the commented flag let onActivityResult refresh this page when the
		// list screen returns code 1000.
		Intent intent = new Intent(this, SoftCommentListActivity.class);
		intent.putExtra("NewsId", mNewsId);
		intent.putExtra("IsCommented", mIsCommented);
		startActivityForResult(intent,
				200);
	}

	/**
	 * 我要评论*
	 */
	public void Want2Comment(View v) {
		// A user who has already commented gets a toast instead of the comment screen.
		if (1 == mIsCommented) {
			ToastUtil.showToast(mcontext, "您已评论");
		} else {
			Intent intentToComment = new Intent(this,
					MyCommentionActivity.class);
			intentToComment.putExtra("NewsId", mNewsId);
			startActivityForResult(intentToComment,
					200);
		}
	}

	@Override
	public void postDatas(CommentListAdapter.CommentCallbackType type,
			ModelCommentListItem.DataArray data, int position) {
		// A "cool" vote is sent as type "1" and a "bad" vote as "2"; other callback types send
		// nothing.
		switch (type) {
		case COMMENT_CALLBACK_TYPE_COOL:
			setReply("" + data.Id, "1");
			break;
		case COMMENT_CALLBACK_TYPE_BAD:
			setReply("" + data.Id, "2");
			break;

		default:
			break;
		}
	}

	private void setReply(String mCommentId, String mType) {
		// The comment id goes first and the vote type second; a successful reply reloads the
		// comment list.
		mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTNEWS, _callback, ""
				+ mCommentId, mType);
	}

	// 新闻评论列表Adapter
	private CommentListAdapter mCommentListAdapter;

	/**
	 * 刷新评论列表
	 * 
	 * @param dataArray
	 */
	protected void refreshSoftCommentList(
			List<ModelCommentListItem.DataArray> dataArray) {

		// A new adapter is built for every comment response, so older rows and state are
		// discarded; this activity registers as its vote listener.
		mCommentListAdapter = new CommentListAdapter(this, dataArray,
				R.layout.item_comment_single_softinfo, mMlstNewsComment,
				false, 0, mNewsId);
		mCommentListAdapter.setCommentCallBackListener(this);
		mMlstNewsComment.setAdapter(mCommentListAdapter);
	}

	/**
	 * Starts empty and is then replaced by the list from the recommendation response.
	 */
	private List<ModelNewsListItem.DataArray> mListNewsRecommendation = new ArrayList<ModelNewsListItem.DataArray>();

	/**
	 * 刷新新闻推荐列表
	 * 
	 * @param dataArray
	 */
	protected void refreshNewsRecommendation(
			List<ModelNewsListItem.DataArray> dataArray) {
		mListNewsRecommendation = dataArray;
		// The related-news section is hidden when the list is null or empty, and nothing here
		// makes it visible again.
		if (null == mListNewsRecommendation
				|| mListNewsRecommendation.size() < 1) {
			mLytNewsMore.setVisibility(View.GONE);
		}

		mMlstNews.setAdapter(new NewsListSingleAdaper(this,
				mListNewsRecommendation, R.layout.item_news_lst_single));
		mSrlRoot.smoothScrollTo(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 200 with result 1000 counts; the comment list is reloaded even when no data
		// intent comes back.
		if (requestCode == 200
				&& resultCode == 1000) {
			if (data != null) {
				mIsCommented = data.getIntExtra(
						"IsCommented", 0);
				if (1 == mIsCommented) {
					mTxtCommented.setText("我已评论");
				}
			}
			// 刷新新闻评论列表
			getNewsComments();
		}
	}

}
