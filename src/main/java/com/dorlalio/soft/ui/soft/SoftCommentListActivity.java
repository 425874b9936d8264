/*
 * Shows a paged, pull-up-to-load list of comments on a soft or news item, lets the user like or
 * dislike a comment, and opens MyCommentionActivity to write one. initViews reads the intent
 * extras, sets the title, hides the list behind the "none" text and shows the progress dialog.
 * initDatas asks for page mPageIndex of 10 items, and each load-more gesture calls it again. The
 * shared _callback picks the parse type by request tag, then appends the items or reloads from
 * page 1. The IsCommented flag arrives in the intent, can be updated by MyCommentionActivity's
 * result, and goes back with result code 1000 when the user leaves.
 */
package com.dorlalio.soft.ui.soft;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.CommentListAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.model.ModelCommentListItem;
import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.POPWindow;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableListView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

public class SoftCommentListActivity extends BaseActivity implements CommentListAdapter.CommentCallBackListener {

    private HttpClient mHttpClient;
    private CustomProgressDialog mCustomProgressDialog;
    private int mSoftId = 0;
    private int mNewsId = 0;
    private TextView mTxtCommentListNone;
    private PullToRefreshLayout mPtrl;
    private PullableListView mPtrlList;
    /**
     * Next page to request, starting at 1. It goes up only after a non-empty page arrives and is
     * reset to 1 whenever the list is cleared for a reload.
     */
    private int mPageIndex = 1;
    private CommentListAdapter mCommentListAdapter;
    /**
     * Items from every page loaded so far; the adapter is built on this same list, so clearing it
     * empties the view once notified.
     */
    private List<ModelCommentListItem.DataArray> mListAll = new ArrayList<ModelCommentListItem.DataArray>();
    private int mSourceId;
    private String mUserId = "";
    private int mIsCommented = 0;
    private TextView mTxtComment;
    /**
     * Defaults to true when the extra is absent, so the install prompt in Want2Comment appears
     * only when the caller passes false.
     */
    private boolean mIsInstalled;

    @Override
    public int setLayout() {
        mHttpClient = new HttpClient(mcontext);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
        return R.layout.act_soft_comment_list;
    }

    @Override
    public void initViews() {
        // 顶部导航条
        ImageView imgBack = (ImageView) findViewById(R.id.common_action_bar_back);
        imgBack.setVisibility(View.VISIBLE);
        TextView txtTitle = (TextView) findViewById(R.id.common_action_bar_title);
        txtTitle.setText("软件评论");

        ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
        imgSearch.setVisibility(View.INVISIBLE);

        mTxtCommentListNone = (TextView) findViewById(R.id.txt_comment_list_none);
        mTxtComment = (TextView) findViewById(R.id.txt_want2comment);

        mPtrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        mPtrlList = ((PullableListView) findViewById(R.id.content_view));
        // Only pull-up loading is enabled; onRefresh below is empty, and onLoadMore fetches the
        // next page.
        mPtrlList.setPullStatus(PullableStatus.PULL_UP);
        // 刷新监听
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                initDatas();
            }
        });

        mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");

        // 数据接收
        Intent intent = getIntent();
        if (intent != null) {
            mSoftId = intent.getIntExtra("SoftId", 0);
            mNewsId = intent.getIntExtra("NewsId", 0);
            mIsCommented = intent.getIntExtra("IsCommented", 0);
            mIsInstalled = intent.getBooleanExtra("IsInstalled", true);

            // Both checks run, so if both ids are set the news title and mNewsId win.
            if (mSoftId != 0) {
                mSourceId = mSoftId;
                txtTitle.setText("软件评论");
            }
            if (mNewsId != 0) {
                mSourceId = mNewsId;
                txtTitle.setText("资讯评论");
            }
            if (1 == mIsCommented) {
                mTxtComment.setText("我已评论");
            }
        }
        // The list stays hidden until the first non-empty page arrives; the dialog shown here is
        // closed by _callback.
        mTxtCommentListNone.setVisibility(View.VISIBLE);
        mPtrl.setVisibility(View.GONE);
        mCustomProgressDialog.show();
    }

    @Override
    public void initDatas() {
        if (mSoftId != 0) {
            // Arguments are the id, "-1", page number, page size "10" and user id; when both ids
            // are set, both requests go out.
            mHttpClient.getData(HttpTags.HTTP_TAG_GETCOMMENTLIST, _callback, mSoftId + "", "-1", mPageIndex + "", "10", mUserId);
        }
        if (mNewsId != 0) {
            mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSCOMMENTS, _callback, mNewsId + "", "-1", mPageIndex + "", "10", mUserId);
        }
    }

    /**
     * 返回
     *
     * @param v
     */
    public void BackspaceCallBack(View v) {
        Intent intent = new Intent();
        intent.putExtra("IsCommented", mIsCommented);
        //这里主要是setResult,和Acivity中onActivityResult（）对应，第一个参数是ActivityResult的resultCode
        //第二个参数是返回的上一个Activity的Intent
        this.setResult(1000, intent);
        finish();
    }

    /**
     * 搜索
     *
     * @param v
     */
    public void SearchCallBack(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * 发表评论
     *
     * @param v
     */
    public void Want2Comment(View v) {
        // The install prompt applies only when Constants.IS_RELEASD is true; otherwise an
        // already-commented user gets a toast and anyone else is sent to MyCommentionActivity with
        // request code 200.
        if (Constants.IS_RELEASD && !mIsInstalled) {
            // 去评论时，如果未安装软件，提示为提高评论质量，请先下载软件再评论，谢谢。
            POPWindow.GetSingleTon().showWindow_Dialog(mcontext, "评论", "为提高评论质量，请先下载试用再评论，谢谢。", "好的", "", mTxtCommentListNone, new POPWindow.OnPopDialogBtnClickListener() {
                @Override
                public void post(PopupWindow pop, int index) {
                    pop.dismiss();
                }
            });
        } else if (1 == mIsCommented) {
            ToastUtil.showToast(mcontext, "您已评论");
        } else {
            Intent intent = new Intent(this, MyCommentionActivity.class);
            intent.putExtra("SoftId", mSoftId);
            intent.putExtra("NewsId", mNewsId);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * 重载后退按钮点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and returns true, so super does not handle it a second
        // time.
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.BackspaceCallBack(null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    // 数据返回结果回调
    private OnRequestCallBack _callback = new OnRequestCallBack() {
        @Override
        public <T> void onSuccess(int flag, List<T> entitysList) {
            mCustomProgressDialog.dismiss();
        }

        @Override
        public <T> void onSuccess(int flag, T entity) {
            switch (flag) {
                case HttpTags.HTTP_TAG_GETCOMMENTLIST:
                case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:
                    ModelCommentListItem info = (ModelCommentListItem) entity;
                    if (info.status == 1) {
                        // 成功
                        if (mPtrl.getVisibility() == View.VISIBLE) {
                            // loadmoreFinish gets 0 on success and 1 on failure; it is called only
                            // while the list layout is visible, since that layout is GONE before
                            // the first page.
                            mPtrl.loadmoreFinish(0);
                        }
                        // After an empty page mPageIndex is unchanged, so the next load-more asks
                        // for the same page again.
                        if (info.DataArray != null && info.DataArray.size() > 0) {
                            mPageIndex++;
                            refreshSoftCommentList(info.DataArray);
                        }
                    } else {
                        if (mPtrl.getVisibility() == View.VISIBLE) {
                            mPtrl.loadmoreFinish(1);
                        }
                        ToastUtil.showToast(mcontext, info.info);
                    }
                    break;
                // HTTP_TAG_REPLYCOMMENTAPP and HTTP_TAG_REPLYCOMMENTNEWS answer like and dislike
                // requests; on success the whole list is reloaded from page 1.
                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP://软件评论点赞、点踩
                case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS://资讯评论点赞、点踩
                    // A like or dislike that succeeds clears the list, resets to page 1 and
                    // reloads; a failed one only shows the server's message.
                    BaseModel base = (BaseModel) entity;
                    if (base.status == 1) {
                        // 评论成功
                        ToastUtil.showToast(mcontext, "评论成功");
                        // 当前列表刷新
                        mListAll.clear();
                        mCommentListAdapter.notifyDataSetChanged();
                        mPageIndex = 1;
                        initDatas();

                    } else {
                        ToastUtil.showToast(mcontext, base.info);
                    }
                    break;
            }
            // The dialog is dismissed after either branch, and also for any tag the switch does
            // not match.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
            String relust = responseInfo.result;
            // The request tag picks the parse target; a tag not listed is never parsed, so it
            // never reaches the entity overload.
            switch (flag) {
                case HttpTags.HTTP_TAG_GETCOMMENTLIST://软件评论
                case HttpTags.HTTP_TAG_GETNEWSCOMMENTS:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, relust, ModelCommentListItem.class, this);
                    break;
                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP:
                case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, relust, BaseModel.class, this);
                    break;
            }
        }

        @Override
        public void onStart(int flag) {
        }

        @Override
        public void onFailure(int flag, String msg) {
            ToastUtil.showToast(mcontext, "网络异常");
            // A network failure also ends any running load-more animation with the failure state.
            if (mPtrl.getVisibility() == View.VISIBLE) {
                mPtrl.loadmoreFinish(1);
            }
            mCustomProgressDialog.dismiss();
        }
    };

    @Override
    public void postDatas(CommentListAdapter.CommentCallbackType type, ModelCommentListItem.DataArray item, int postion) {
        // A like sends type "1" and a dislike sends "2", both with the comment's Id.
        switch (type) {
            case COMMENT_CALLBACK_TYPE_COOL://点赞
                setReply(item.Id + "", "1");
                break;
            case COMMENT_CALLBACK_TYPE_BAD://点踩
                setReply(item.Id + "", "2");
                break;
        }

    }

    private void setReply(String mCommentId, String mType) {
        // The request tag follows whichever id is set, and _callback uses that tag to choose
        // BaseModel parsing.
        if (mSoftId != 0) {
            mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTAPP, _callback, mCommentId + "", mType);
        }
        if (mNewsId != 0) {
            mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTNEWS, _callback, mCommentId + "", mType);
        }
    }

    protected void refreshSoftCommentList(List<ModelCommentListItem.DataArray> dataArray) {
        // New items are appended, never replacing earlier pages; the shown caller passes only
        // non-empty pages, so the list becomes visible.
        mListAll.addAll(dataArray);// 添加新的评论到list
        if (mListAll != null && mListAll.size() > 0) {
            mTxtCommentListNone.setVisibility(View.GONE);
            mPtrl.setVisibility(View.VISIBLE);
        } else {
            mTxtCommentListNone.setVisibility(View.VISIBLE);
            mPtrl.setVisibility(View.GONE);
        }
        // The adapter is created on the first non-empty page with this activity as its
        // like/dislike listener; later pages only refresh it with the same list.
        if (null == mCommentListAdapter) {
            mCommentListAdapter = new CommentListAdapter(this, mListAll, R.layout.item_comment_single_softinfo, mPtrlList, false, mSoftId, mNewsId);
            //添加回调，处理点赞、点踩、回复
            mCommentListAdapter.setCommentCallBackListener(this);
            mPtrlList.setAdapter(mCommentListAdapter);
        } else {
            mCommentListAdapter.refeshData(mListAll);
        }
    }

    /**
     * 重写Activity的 onActivityResult（）方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 matches Want2Comment, and result code 1000 is set by
        // MyCommentionActivity both on back and after a successful post.
        if (requestCode == 200 && resultCode == 1000) {
            mListAll.clear();
            mPageIndex = 1;
            if (data != null) {
                // With no result intent the flag keeps its previous value.
                mIsCommented = data.getIntExtra("IsCommented", 0);
                if (1 == mIsCommented) {
                    mTxtComment.setText("我已评论");
                }
            }
            // 列表还没有数据时适配器尚未创建
            if (mCommentListAdapter != null) {
                mCommentListAdapter.notifyDataSetChanged();
            }
            // The list is reloaded from page 1 so a new comment shows up.
            initDatas();
        }
    }
}
