/*
 * Shows one parent comment on a software or news item, pages through its replies, and lets the
 * user reply to it or to a reply and vote on either. initViews binds the views and calls init,
 * which reads the Intent extras, fills the header and shows the progress dialog; initDatas
 * requests a page of replies after a 200 ms delay. Every request goes through the one _callback:
 * the raw response is parsed in a background task, and the typed onSuccess then appends a page,
 * updates the counters or reloads from page 1. mPageIndex, mListAll, mCurCommentId and the
 * isCommonectLandlord/isCool flags are shared between the user actions and the callback.
 */
package com.dorlalio.soft.ui.soft;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.KeyBoardUtils;
import com.solrolio.frame.utils.NetUtils;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.DialogUtils;
import com.solrolio.frame.views.RoundImageView;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableListView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 回评-列表页
 */
public class CommentCallBackListActivity extends BaseActivity implements CommentListAdapter.CommentCallBackListener {
    // 软件Id、资讯Id
    private int mSoftId = 0, mNewsId = 0;
    /**
     * Comes from the "CommentId" extra; it is sent as the parent id in every list request and is
     * the target for header votes and the default reply target.
     */
    private int mCommentId = 0;// 上一层(主)的评论Id
    /**
     * Header comment from the "CommentData" extra; after a successful header vote its AttType and
     * counter strings are changed in place, so later vote clicks see the new state.
     */
    private ModelCommentListItem.DataArray mCommentData;

    /**
     * Page to request next; it only advances when a page returns at least one item, and it is
     * reset to 1 before a full reload.
     */
    private int mPageIndex = 1; // 开始页

    private RoundImageView mRivIcon;
    private TextView mTxtName, mTxtAddress;
    private TextView mTxtFloors, mTxtDate;
    private TextView mTxtCommentInfo;
    private TextView mTxtComment, mTxtBadCount, mTxtCoolCount;
    private EditText mEdtComment;
    private RatingBar mRtbSize;

    private PullToRefreshLayout mPtrl;
    private PullableListView mPtrlList;
    private HttpClient mHttpClient;
    private CustomProgressDialog mCustomProgressDialog;
    private CommentListAdapter mCommentListAdapter;

    /**
     * Set just before setReply; in the vote response, isCommonectLandlord true means update the
     * header counters locally, and isCool then picks the support or oppose counter.
     */
    private boolean isCommonectLandlord, isCool;

    /**
     * Comment id the next sent reply attaches to; it starts as the header id, is switched by a
     * reply click on a list item, and is reset after sending.
     */
    private String mCurCommentId = "0";
    /**
     * An empty value or "-1" is treated as not logged in by setCommention.
     */
    private String mUserId = "";
    private TextView mTxtCommentNone;

    @Override
    public int setLayout() {
        mHttpClient = new HttpClient(mcontext);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
        return R.layout.act_comment_callback_list;
    }

    @Override
    public void initViews() {
        // 设置ActionBar标题
        ImageView _backspace = (ImageView) findViewById(R.id.common_action_bar_back);
        _backspace.setVisibility(View.VISIBLE);
        TextView _title = (TextView) findViewById(R.id.common_action_bar_title);
        _title.setText("软件评论");
        ImageView _search = (ImageView) findViewById(R.id.common_action_bar_search);
        _search.setVisibility(View.INVISIBLE);

        mRivIcon = (RoundImageView) findViewById(R.id.img_item_comment_callback);
        mTxtName = (TextView) findViewById(R.id.txt_name_item_comment_callback);
        mTxtAddress = (TextView) findViewById(R.id.txt_add_item_comment_callback);
        mTxtFloors = (TextView) findViewById(R.id.txt_floors_item_comment_callback);
        mRtbSize = (RatingBar) findViewById(R.id.rtb_item_comment_callback);
        mTxtCommentInfo = (TextView) findViewById(R.id.epd_content_item_comment_callback);
        mTxtDate = (TextView) findViewById(R.id.txt_date_item_comment_callback);


        mTxtComment = (TextView) findViewById(R.id.txt_comment_item_comment_callback);
        mTxtBadCount = (TextView) findViewById(R.id.txt_bad_item_comment_callback);
        mTxtCoolCount = (TextView) findViewById(R.id.txt_cool_item_comment_callback);

        mEdtComment = (EditText) findViewById(R.id.edt_comment_info_comment_callback);

        mTxtCommentNone = (TextView) findViewById(R.id.txt_comment_callback_none);

        mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mPtrlList = (PullableListView) findViewById(R.id.content_view);
        // Read from SharedPreferences with "" as the default, so a missing key counts as not
        // logged in.
        mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");

        // Converts 10 dp by 6 dp to pixels to size the triangle drawable placed on the reply
        // label.
        int _w = DensityUtils.dp2px(this, 10), _h = DensityUtils.dp2px(this, 6);
        DrawUtils.setViewDrawable(this, mTxtComment, R.drawable.ic_triangle_white, _w, _h, 2);

        // Only pull-up is enabled, so onRefresh is empty and onLoadMore fetches page mPageIndex
        // through initDatas.
        mPtrlList.setPullStatus(PullableStatus.PULL_UP);
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                initDatas();
            }
        });

        // Row clicks do nothing; row actions reach this activity through postDatas from the
        // adapter.
        mPtrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // 设置默认显示
        mPtrl.setVisibility(View.GONE);
        // The empty-state text stays until refreshSoftCommentList receives a non-empty page.
        mTxtCommentNone.setVisibility(View.VISIBLE);
        init();
    }

    private void init() {
        // 声明Intent
        Intent mIntent = getIntent();
        // Missing extras default to 0; when both SoftId and NewsId are 0, initDatas and the write
        // methods send no request.
        if (null != mIntent) {
            // 获取软件Id
            mSoftId = mIntent.getIntExtra("SoftId", 0);
            mNewsId = mIntent.getIntExtra("NewsId", 0);
            // 获取父评论Id
            mCommentId = mIntent.getIntExtra("CommentId", 0);
            // 获取楼层
            int _floor = mIntent.getIntExtra("Floor", 0);
            // 记录当前评论Id
            mCurCommentId = String.valueOf(mCommentId);
            // 获取被回复的评论实体类
            mCommentData = (ModelCommentListItem.DataArray) mIntent.getSerializableExtra("CommentData");
            // 显示评论详情
            if (null != mCommentData) {
                // The image URL is the base constant with ImagePath appended.
                ImageLoader.getInstance().displayImage(Constants.WEB_SERVICE_IMAGE_DOWNLOAD + mCommentData.ImagePath, mRivIcon);
                mTxtName.setText(mCommentData.Nickname);
                mTxtAddress.setText(mCommentData.UserAddress);
                // The floor number comes from the caller's "Floor" extra, e.g. 3 shows "3楼".
                mTxtFloors.setText(_floor + "楼");
                mRtbSize.setRating(mCommentData.Score);
                mTxtCommentInfo.setText(mCommentData.Comment);
                mTxtDate.setText(mCommentData.CreateDate);


                mTxtComment.setText("回复");
                // AttType 1 marks an earlier support and 2 an earlier oppose; other values keep
                // both default labels. CommentBad2Main and CommentCool2Main use the same codes to
                // block a second vote.
                int mAttType = mCommentData.AttType;
                String _txtCoolHint = "支持", _txtBadHint = "反对";
                if (1 == mAttType) {
                    _txtCoolHint = "已支持";
                } else if (2 == mAttType) {
                    _txtBadHint = "已反对";
                }
                // Example: TypeBad "3" with AttType 2 gives "已反对(" plus NumFromat of "3" plus ")".
                mTxtBadCount.setText(_txtBadHint + "(" + NumberUtils.NumFromat(mCommentData.TypeBad) + ")");
                mTxtCoolCount.setText(_txtCoolHint + "(" + NumberUtils.NumFromat(mCommentData.TypeCool) + ")");
            }
        }
        // Stays up until the first response reaches onSuccess or onFailure, which both dismiss it.
        mCustomProgressDialog.show();
    }

    @Override
    public void initDatas() {
        // 延时200毫秒后请求评论列表
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // When both ids are nonzero, both endpoints are requested with the same callback.
                // Arguments: item id, parent comment id, page, page size 10, user id.
                if (0 != mSoftId) {
                    // 获取软件详情评论12
                    mHttpClient.getData(HttpTags.HTTP_TAG_GETCOMMENTLIST, _callback, String.valueOf(mSoftId), String.valueOf(mCommentId), String.valueOf(mPageIndex), "10", mUserId);
                }
                if (0 != mNewsId) {
                    // 获取资讯评论15
                    mHttpClient.getData(HttpTags.HTTP_TAG_GETNEWSCOMMENTS, _callback, String.valueOf(mNewsId), String.valueOf(mCommentId), String.valueOf(mPageIndex), "10", mUserId);
                }
            }
        }, 200);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void BackspaceCallBack(View view) {
        // Result code 1000 goes to the launching activity on every exit through here, including
        // the back key.
        setResult(1000);
        finish();
    }

    /**
     * 搜索
     *
     * @param view
     */
    public void SearchCallBack(View view) {
        Intent mIntent;
        // 跳转到搜索
        mIntent = new Intent(this, SearchActivity.class);
        startActivity(mIntent);
    }

    /**
     * Points the next reply back at the header comment and opens the keyboard on the input field.
     */
    public void CommentCallBack2Main(View view) {
        KeyBoardUtils.openKeybord(mEdtComment, this);
        mEdtComment.setHint("回复楼主:");
        mCurCommentId = String.valueOf(mCommentId);
    }

    // 反对楼主
    public void CommentBad2Main(View view) {
        // Votes only when AttType is neither 1 nor 2; the flags are set first so the response
        // updates the oppose counter of the header.
        int mAttType = mCommentData.AttType;
        if (1 == mAttType) {
            ToastUtil.showToast(mcontext, "您已支持过了");
        } else if (2 == mAttType) {
            ToastUtil.showToast(mcontext, "您已反对过了");
        } else {
            isCommonectLandlord = true;
            isCool = false;
            setReply(String.valueOf(mCommentId), "2");
        }
    }

    // 支持楼主
    public void CommentCool2Main(View view) {
        // Same gate as CommentBad2Main, but sends type "1" and marks the vote as support.
        int mAttType = mCommentData.AttType;
        if (1 == mAttType) {
            ToastUtil.showToast(mcontext, "您已支持过了");
        } else if (2 == mAttType) {
            ToastUtil.showToast(mcontext, "您已反对过了");
        } else {
            isCommonectLandlord = true;
            isCool = true;
            setReply(String.valueOf(mCommentId), "1");
        }
    }

    /**
     * 回复的评论
     *
     * @param view
     */
    public void SendAComment(View view) {
        // 关闭输入法
        KeyBoardUtils.closeKeybord(mEdtComment, this);
        // setCommention captures mCurCommentId as a final argument at call time, so resetting the
        // target right after does not change the reply that is already queued.
        setCommention(mCurCommentId);
        mEdtComment.setHint("回复");
        mCurCommentId = String.valueOf(mCommentId);
    }

    /**
     * Shared by every request here: onStart may show the dialog, the raw-string onSuccess parses
     * by task id, and the parser calls back into the typed onSuccess.
     */
    private OnRequestCallBack _callback = new OnRequestCallBack() {

        @Override
        @SuppressWarnings("unchecked")
        public <T> void onSuccess(int taskId, T entity) {
            mCustomProgressDialog.dismiss();
            switch (taskId) {
                // HTTP_TAG_GETCOMMENTLIST (software) and HTTP_TAG_GETNEWSCOMMENTS (news) return the same
                // list model, so both share this branch; the task id only picks the endpoint.
                case HttpTags.HTTP_TAG_GETCOMMENTLIST: // 软件点评12
                case HttpTags.HTTP_TAG_GETNEWSCOMMENTS: // 资讯评论15
                    ModelCommentListItem mCommentList = (ModelCommentListItem) entity;
                    // Status 1 is success. loadmoreFinish is only called while the list is
                    // visible. Example: page 1 returns 10 items, mPageIndex becomes 2; an empty
                    // page keeps the index, so the next pull asks for the same page.
                    if (1 == mCommentList.status) {
                        if (View.VISIBLE == mPtrl.getVisibility()) {
                            mPtrl.loadmoreFinish(0);
                        }
                        if (null != mCommentList.DataArray && mCommentList.DataArray.size() > 0) {
                            mPageIndex++;
                            refreshSoftCommentList(mCommentList.DataArray);
                        }
                    } else {
                        if (View.VISIBLE == mPtrl.getVisibility()) {
                            mPtrl.loadmoreFinish(1);
                        }
                        // Server-side failure: the footer ends with state 1 and the server's info
                        // text is shown.
                        ToastUtil.showToast(mcontext, mCommentList.info);
                    }
                    break;

                case HttpTags.HTTP_TAG_SETSOFTCOMMENT: // 点评软件13
                case HttpTags.HTTP_TAG_SETNEWSCOMMENT: // 点评资讯14
                    BaseModel mBaseModel = (BaseModel) entity;
                    if (1 == mBaseModel.status) {
                        ToastUtil.showToast(mcontext, "评论成功");
                        mEdtComment.setText("");
                        // After a reply is posted, the shared list is emptied and page 1 is
                        // fetched again, so the new reply shows in the reloaded list.
                        mListAll.clear();
                        if (null != mCommentListAdapter) {
                            mCommentListAdapter.notifyDataSetChanged();
                        }
                        mPageIndex = 1;
                        initDatas();
                    } else {
                        ToastUtil.showToast(mcontext, mBaseModel.info);
                    }
                    break;

                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP: // 点评支持/反对16
                case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS: // 支持、反对评论资讯17
                    BaseModel mBase = (BaseModel) entity;
                    if (1 == mBase.status) {
                        ToastUtil.showToast(mcontext, "点评成功");
                        mEdtComment.setText("");
                        // A header vote updates the counters locally, while a vote on a list item
                        // reloads the list from page 1 to show the new counts.
                        if (isCommonectLandlord) {
                            // 点评主
                            if (isCool) {
                                // 点赞
                                try {
                                    // TypeCool is held as a string; if it does not parse as an int
                                    // the count label is left unchanged and the exception is
                                    // swallowed. Example: "7" becomes "8" and the label reads
                                    // 已支持(8).
                                    int coolCount = Integer.parseInt(mCommentData.TypeCool);
                                    coolCount += 1;
                                    mCommentData.TypeCool = coolCount + "";
                                    // AttType now blocks a second vote, as it does in init.
                                    mCommentData.AttType = 1;
                                    mTxtCoolCount.setText("已支持(" + NumberUtils.NumFromat(mCommentData.TypeCool) + ")");
                                } catch (Exception e) {

                                }
                            } else {
                                // 反对
                                try {
                                    int badCount = Integer.parseInt(mCommentData.TypeBad);
                                    badCount += 1;
                                    mCommentData.TypeBad = badCount + "";
                                    mCommentData.AttType = 2;
                                    mTxtBadCount.setText("已反对(" + NumberUtils.NumFromat(mCommentData.TypeBad) + ")");
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            // 点评层楼主
                            mListAll.clear();
                            mCommentListAdapter.notifyDataSetChanged();
                            mPageIndex = 1;
                            initDatas();
                        }
                    } else {
                        ToastUtil.showToast(mcontext, mBase.info);
                    }
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> void onSuccess(int taskId, List<T> entitysList) {
            // The list form of onSuccess only dismisses the dialog.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int taskId, ResponseInfo<String> responseInfo) {
            // List tags are parsed into ModelCommentListItem and write/vote tags into BaseModel;
            // passing this listener routes the parsed entity back to the typed onSuccess with the
            // same task id.
            String mData = responseInfo.result;
            switch (taskId) {
                case HttpTags.HTTP_TAG_GETCOMMENTLIST: // 软件评论12
                case HttpTags.HTTP_TAG_GETNEWSCOMMENTS: // 资讯评论15
                    JSONParse.getInstance().parseBeanInAsyncTask(taskId, mData, ModelCommentListItem.class, this);
                    break;
                case HttpTags.HTTP_TAG_SETSOFTCOMMENT: // 点评软件13
                case HttpTags.HTTP_TAG_SETNEWSCOMMENT: // 点评资讯
                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP: // 点评支持16
                case HttpTags.HTTP_TAG_REPLYCOMMENTNEWS: // 支持资讯
                    JSONParse.getInstance().parseBeanInAsyncTask(taskId, mData, BaseModel.class, this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(int taskId) {
            // List requests (HTTP_TAG_GETCOMMENTLIST, HTTP_TAG_GETNEWSCOMMENTS) do not raise the
            // dialog from here; the first one is covered by the dialog shown in init, later ones by
            // the pull-to-refresh footer.
            if (taskId != HttpTags.HTTP_TAG_GETCOMMENTLIST && HttpTags.HTTP_TAG_GETNEWSCOMMENTS != taskId) {
                mCustomProgressDialog.show();
            }
        }

        @Override
        public void onFailure(int taskId, String errMsg) {
            // Any network failure ends the load-more footer with state 1 and closes the dialog, so
            // the user can pull again.
            ToastUtil.showToast(mcontext, "网络异常");
            if (View.VISIBLE == mPtrl.getVisibility()) {
                mPtrl.loadmoreFinish(1);
            }
            mCustomProgressDialog.dismiss();
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean _key;
        // Back is handled through BackspaceCallBack so result code 1000 is set as it is with the
        // action bar button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackspaceCallBack(null);
            _key = true;
        } else {
            _key = super.onKeyDown(keyCode, event);
        }
        return _key;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down the event is given to KeyBoardUtils.hideInputAuto, then normal
        // dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            KeyBoardUtils.hideInputAuto(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the replies of all loaded pages; the adapter is built on this same list, so clear plus
     * notifyDataSetChanged empties the display.
     */
    private List<ModelCommentListItem.DataArray> mListAll = new ArrayList<ModelCommentListItem.DataArray>();

    @Override
    public void postDatas(CommentListAdapter.CommentCallbackType type, ModelCommentListItem.DataArray mDataBean, int position) {
        // List-item votes clear isCommonectLandlord so the response reloads the list; isCool is
        // left as is because only header votes read it.
        String commentId = String.valueOf(mDataBean.Id);
        switch (type) {
            case COMMENT_CALLBACK_TYPE_COOL: // 点赞
                isCommonectLandlord = false;
                setReply(commentId, "1");
                break;
            case COMMENT_CALLBACK_TYPE_BAD: // 反对
                isCommonectLandlord = false;
                setReply(commentId, "2");
                break;
            case COMMENT_CALLBACK_TYPE_COMMENT: // 回复
                // Scrolls to the tapped row, names its author in the hint and makes that reply the
                // target of the next send.
                mPtrlList.setSelection(position);
                KeyBoardUtils.openKeybord(mEdtComment, this);
                mEdtComment.setHint("回复" + mDataBean.Nickname + ":");
                mCurCommentId = String.valueOf(mDataBean.Id);
                break;
        }
    }

    /**
     * 点评
     *
     * @param CommentId
     * @param Type      1=赞,2=踩
     */
    private void setReply(final String CommentId, final String Type) {
        // Type "1" supports and "2" opposes; the endpoint follows whichever item id is nonzero.
        if (0 != mSoftId) {
            // 点赞软件评论16
            mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTAPP, _callback, CommentId, Type);
        }
        if (0 != mNewsId) {
            // 点赞资讯评论17
            mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTNEWS, _callback, CommentId, Type);
        }
    }

    public void showNotLoginDialog() {
        // ok opens IndexActivity with PageIndex 2 and closes this activity; cancle only closes the
        // dialog; ignore does nothing.
        DialogUtils mDialogUtils = new DialogUtils(this, R.style.CircularDialog) {

            @Override
            public void ok() {
                // 返回登陆
                Intent mIntent = new Intent(CommentCallBackListActivity.this, IndexActivity.class);
                mIntent.putExtra("PageIndex", 2);
                CommentCallBackListActivity.this.startActivity(mIntent);
                CommentCallBackListActivity.this.finish();
                toCancle();
            }

            @Override
            public void cancle() {
                toCancle();
            }

            @Override
            public void ignore() {
            }
        };
        // Content, title and button texts and colors are set after show on the same dialog object.
        mDialogUtils.show();
        TextView tv = new TextView(this);
        tv.setText("您尚未登录，是否返回登陆？");
        tv.setGravity(Gravity.CENTER);
        mDialogUtils.setContent(tv);
        mDialogUtils.setDialogTitle("登录");
        mDialogUtils.setDialogCancleBtn("取消");
        mDialogUtils.setDialogOkBtn("返回登陆");
        mDialogUtils.setDialogCancleBtnColor(this.getResources().getColor(R.color.s_dark_green));
        mDialogUtils.setDialogOkBtnColor(this.getResources().getColor(R.color.s_dark_red));
    }

    private void setCommention(final String mCurCommentId) {
        // Only a non-empty user id other than "-1" may post; any other value opens the login
        // dialog.
        if (!TextUtils.isEmpty(mUserId) && !TextUtils.equals(mUserId, "-1")) {
            // The text is trimmed, so input of spaces only counts as empty and is rejected with a
            // toast.
            final String _commentInfo = mEdtComment.getText().toString().trim();
            if (TextUtils.isEmpty(_commentInfo)) {
                ToastUtil.showToast(mcontext, "评论不能为空");
            } else {
                // 获取IP
                final String mIP = NetUtils.getIP(mcontext);
                // 延时200毫秒后提交评论
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Arguments in order: item id, target comment id, user id, stored user
                        // address with "" default, "0", comment text, "0.0", IP.
                        if (0 != mSoftId) {
                            // 软件点评13
                            mHttpClient.getData(HttpTags.HTTP_TAG_SETSOFTCOMMENT, _callback, String.valueOf(mSoftId),
                                    mCurCommentId, mUserId, (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ADDRESS, ""), "0", _commentInfo,
                                    "0.0", mIP);
                        }
                        if (0 != mNewsId) {
                            // 资讯点评14
                            mHttpClient.getData(HttpTags.HTTP_TAG_SETNEWSCOMMENT, _callback, String.valueOf(mNewsId),
                                    mCurCommentId, mUserId, (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ADDRESS, ""), "0", _commentInfo,
                                    "0.0", mIP);
                        }
                    }
                }, 200);
            }
        } else {
            showNotLoginDialog();
        }
    }

    // 刷新数据
    protected void refreshSoftCommentList(List<ModelCommentListItem.DataArray> mDataArray) {
        // New items are appended before the visibility check, so the list shows once any page has
        // held items.
        mListAll.addAll(mDataArray);
        if (null == mListAll || mListAll.size() < 1) {
            mPtrl.setVisibility(View.GONE);
            mTxtCommentNone.setVisibility(View.VISIBLE);
        } else {
            mPtrl.setVisibility(View.VISIBLE);
            mTxtCommentNone.setVisibility(View.GONE);
        }
        // The adapter is built once, on the first non-empty page, over mListAll; later pages only
        // notify it.
        if (null == mCommentListAdapter) {
            mCommentListAdapter = new CommentListAdapter(this, mListAll, R.layout.item_comment_single_softinfo, mPtrlList, true, mSoftId, mNewsId);
            mCommentListAdapter.setCommentCallBackListener(this);
            mPtrlList.setAdapter(mCommentListAdapter);
        } else {
            mCommentListAdapter.notifyDataSetChanged();
        }
    }
}
