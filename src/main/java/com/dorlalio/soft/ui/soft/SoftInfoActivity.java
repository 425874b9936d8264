/*
 * Shows one app's detail page: it fetches the app's details, recommendations and first comments
 * over HTTP, fills the header, description, screenshots and share data, and drives one bottom
 * button that writes a comment, installs, pauses or starts a download. All requests use the shared
 * _callback: raw responses are parsed into a model chosen by the request flag, and the parsed
 * result is routed back by the same flag to a refresh method. refreshSoftInfo must run before
 * downloading or sharing can work, because it builds mApkFileInfo, mUrl, mApkName and mShareInfo.
 * Two broadcast receivers, registered only between onResume and onPause, update the button from
 * download progress and stop events that match mUrl.
 */
package com.dorlalio.soft.ui.soft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.CommentListAdapter;
import com.dorlalio.soft.adapter.SoftGrdAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.model.ModelCommentListItem;
import com.dorlalio.soft.model.ModelShareInfo;
import com.dorlalio.soft.model.ModelSoftInfo;
import com.dorlalio.soft.model.ModelSoftList;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.ShareSdkUtil;
import com.dorlalio.soft.utils.SoftwareUtil;
import com.dorlalio.soft.utils.Utility;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.LogUtil;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.ExpandableTextView;
import com.solrolio.frame.views.MyViewsUtils;
import com.solrolio.frame.views.POPWindow;
import com.solrolio.frame.views.ProgressButton;
import com.solrolio.frame.views.RichTextView.RichTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity：软件详情页面
 */
public class SoftInfoActivity extends BaseActivity implements CommentListAdapter.CommentCallBackListener {
    /** 当前软件ID */
    private int mSoftId = -1;
    /** 当前应用下载地址 */
    private String mUrl = "";
    /** 当前软件安装包文件名 */
    private String mApkName = "";
    /** 当前软件图标地址 */
    private String mIcon = "";
    /**
     * Guards DownloadSoft against repeated taps while a record lookup or start is pending; it is
     * cleared on install, on an empty URL, or when a progress or stop broadcast for mUrl arrives.
     */
    protected boolean isReading = false;
    /** 是否是通过通知栏进入 */
    private boolean mIsJPsuh = false;
    /** 当前下载任务FileInfo实例底层操作类实例 */
    private DownloadTaskOpera	mDownloadTaskOpera;
    /**
     * Built by refreshSoftInfo from the server data; while it is null, DownloadSoft ignores taps
     * on the not-installed path.
     */
    private FileInfo mApkFileInfo = null;
    /** ShareSDK操作类实例 */
    private ShareSdkUtil		mShareSdkUtil;
    /**
     * Only ever set to true (in refreshSoftInfo), so once the package is found installed the
     * button stays in comment mode for this activity instance.
     */
    private boolean mIsInstalled = false;
    /**
     * 1 means the user has already commented; it comes from the detail response and is overwritten
     * by the comment page's result in onActivityResult.
     */
    private int mIsCommented = 0;
    /**
     * Read from SharedPreferences in initViews with an empty-string default, then sent with the
     * detail and comment-list requests.
     */
    private String mUserId = "";
    /**
     * True while mEpdInfo2 is visible and mEpdInfo1 is hidden; the three click listeners in
     * initViews keep it in step with the arrow icon.
     */
    protected boolean mIsOpen;

    // 分享数据模型实例
    private ModelShareInfo mShareInfo;

    // Http请求工具类
    private HttpClient mHttpClient;
    /**
     * Shown by _callback.onStart and dismissed on every success, failure and refresh path, so it
     * must exist before the first request is sent.
     */
    private CustomProgressDialog	mCustomProgressDialog;

    private ScrollView		mSvContainer;
    private LinearLayout mLytRoot, mLytArts;
    // 软件详情
    private ImageView mImgIcon, mImgInfoExpandable;
    private TextView mTxtTitle, mTxtSize, mTxtDesc, mTxtCommentCount, mTxtSeeCount, mTxtFree, mTxtAd, mTxtDownloadBottom;
    private RatingBar			mRgbBar;
    private ProgressButton		mPgbDownloadBottom;
    // 软件介绍
    private RichTextView mEpdInfo1, mEpdInfo2;
    private ExpandableTextView mEpdTxtInfo0;
    // 评论列表
    private TextView mTxtPlAll, mTxtPlNone, mTxtCommentCount2;
    private ListView mLstPls;
    private CommentListAdapter mCommentListAdapter;
    /**
     * Replaced wholesale by refreshSoftCommentList; it is not appended to.
     */
    private List<ModelCommentListItem.DataArray> mListSoftCommentList = new ArrayList<ModelCommentListItem.DataArray>();
    // 软件推荐列表
    private GridView			mGrdSoftList;
    /**
     * Indexed by grid position in the item click listener, so it must be the same list instance
     * that the current SoftGrdAdapter holds.
     */
    private List<ModelSoftList.DataArray> mListSoftRecommendations = new ArrayList<ModelSoftList.DataArray>();

    /** 处理点击事件操作的监听器 */
    private ProgressButton.OnProgressButtonClickListener mOnProgressButtonClickListener = new ProgressButton.OnProgressButtonClickListener() {

        // The progress button's own click routes to the same logic as the layout's DownloadSoft
        // handler, passing a null view.
        @Override
        public void onClickListener() {
            DownloadSoft(null);
        }
    };

    /** Http请求回调接口 */
    private OnRequestCallBack _callback = new OnRequestCallBack() {

        // No request in this activity expects a list result, so this overload only closes the
        // dialog.
        @Override
        public <T> void onSuccess(int flag, List<T> entitysList) {
            mCustomProgressDialog.dismiss();
        }

        // Receives the parsed model for each flag; the cast in each case must match the class
        // chosen for that flag in the raw-response overload below.
        @Override
        public <T> void onSuccess(int flag, T entity) {
            mCustomProgressDialog.dismiss();
            switch (flag) {
                case HttpTags.HTTP_TAG_GETSOFTINFO:
                    ModelSoftInfo info = (ModelSoftInfo) entity;
                    // Only status 1 counts as success; any other status shows the server's info
                    // message as a toast.
                    if (info.status == 1) {
                        refreshSoftInfo(info.DataArray);
                    } else {
                        ToastUtil.showToast(mcontext, info.info);
                    }
                    break;
                case HttpTags.HTTP_TAG_GETSOFTRECOMMENDATION:
                    ModelSoftList softList = (ModelSoftList) entity;
                    if (softList.status == 1) {
                        refreshSoftRecommendation(softList.DataArray);
                    } else {
                        ToastUtil.showToast(mcontext, softList.info);
                    }
                    break;
                case HttpTags.HTTP_TAG_GETCOMMENTLIST:
                    ModelCommentListItem commentList = (ModelCommentListItem) entity;
                    if (commentList.status == 1) {
                        refreshSoftCommentList(commentList.DataArray);
                    } else {
                        ToastUtil.showToast(mcontext, commentList.info);
                    }
                    break;
                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP:
                    BaseModel voteResult = (BaseModel) entity;
                    if (voteResult.status == 1) {
                        ToastUtil.showToast(mcontext, "点评成功");
                        // After a successful like or dislike, the comment list is fetched again so
                        // the shown counts refresh.
                        getSoftComment();
                    } else {
                        ToastUtil.showToast(mcontext, voteResult.info);
                    }
                    break;
                case HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT:
                    BaseModel countResult = (BaseModel) entity;
                    if (countResult.status == 1) {
                        // Only logs to stdout; a failed count report shows nothing to the user.
                        System.out.println("App下载量+1");
                    }
                    break;
                default:
                    break;
            }
        }

        // First step for every request: the raw JSON string is handed to JSONParse with the model
        // class for its flag and with this same callback as the receiver.
        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {

            String result = responseInfo.result;
            switch (flag) {
                case HttpTags.HTTP_TAG_GETSOFTINFO:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result,
                            ModelSoftInfo.class, this);
                    break;
                case HttpTags.HTTP_TAG_GETSOFTRECOMMENDATION:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result,
                            ModelSoftList.class, this);
                    break;
                case HttpTags.HTTP_TAG_GETCOMMENTLIST:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result,
                            ModelCommentListItem.class, this);
                    break;
                case HttpTags.HTTP_TAG_REPLYCOMMENTAPP:
                // Vote and download-count replies share the plain BaseModel because only status
                // and info are read from them.
                case HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result,
                            BaseModel.class, this);
                    break;
                default:
                    break;
            }
        }

        // Every request start shows the one shared dialog, so overlapping requests share one
        // visible dialog.
        @Override
        public void onStart(int flag) {
            mCustomProgressDialog.show();
        }

        // Any network failure shows a generic toast; the flag is ignored, so the user cannot tell
        // which request failed.
        @Override
        public void onFailure(int flag, String msg) {
            ToastUtil.showToast(mcontext, "网络异常");
            mCustomProgressDialog.dismiss();
        }
    };

    /**
     * Creates the HTTP client, share helper, download-task DAO and progress dialog, then returns
     * the layout resource for this page.
     */
    @Override
    public int setLayout() {
        // 实例化Http请求工具类
        mHttpClient = new HttpClient(mcontext);
        // 实例化ShareSDK
        mShareSdkUtil = new ShareSdkUtil(mcontext);
        // 实例化下载任务的FileInfo底层操作类实例
        mDownloadTaskOpera = DownloadTaskOpera.getInstance(mcontext);
        // The dialog must exist before any request, because _callback calls show and dismiss on it
        // without a null check.
        mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
        return R.layout.act_soft_info;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册下载过程及刷新，停止显示的回调
        IntentFilter intentFilter = new IntentFilter();
        // Progress updates arrive under this literal action; mReceiver checks the same string, so
        // both must change together.
        intentFilter.addAction("action_update");
        this.registerReceiver(mReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        // Stop events use a shared constant, which mReceiverStop also compares against.
        intentFilter2.addAction(Constants.BC_ACTION_STOP_TASK);
        this.registerReceiver(mReceiverStop, intentFilter2);
    }

    @Override
    protected void onPause() {
        // These calls match the registrations in onResume one-for-one; unregisterReceiver throws
        // if a receiver was not registered. While the activity is paused, progress broadcasts are
        // missed, so the button catches up only with the next broadcast.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiverStop);
        super.onPause();
    }

    @Override
    public void initViews() {
        // 标题栏布局及子组件；标题栏：返回键，标题名称，搜索键
        ImageView imgBack = (ImageView) this
                .findViewById(R.id.common_action_bar_back);
        imgBack.setVisibility(View.VISIBLE);
        TextView txtNavMore = (TextView) this
                .findViewById(R.id.common_action_bar_title);
        txtNavMore.setText("软件详情");

        ImageView imgSearch = (ImageView) this
                .findViewById(R.id.common_action_bar_search);
        imgSearch.setVisibility(View.VISIBLE);
        imgSearch.setImageDrawable(this.getResources().getDrawable(R.drawable.msw));

        // Activity根布局，用于分享弹窗
        mLytRoot = (LinearLayout) this.findViewById(R.id.lyt_root_soft_info);
        // 软件详情
        mImgIcon = (ImageView) this.findViewById(R.id.img_icon_soft_info);
        mTxtTitle = (TextView) this.findViewById(R.id.txt_title_soft_info);
        mTxtSize = (TextView) this.findViewById(R.id.txt_size_soft_info);
        mTxtDesc = (TextView) this.findViewById(R.id.txt_desc_soft_info);
        mRgbBar = (RatingBar) this.findViewById(R.id.rtb_soft_info);
        mTxtCommentCount = (TextView) this.findViewById(R.id.txt_comment_count_soft_info);
        mTxtSeeCount = (TextView) this.findViewById(R.id.txt_see_count_soft_info);
        mTxtFree = (TextView) this.findViewById(R.id.txt_free_soft_info);
        mTxtAd = (TextView) this.findViewById(R.id.txt_ad_soft_info);
        mTxtDownloadBottom = (TextView) this.findViewById(R.id.txt_soft_info_download_bottom);
        // 进度按钮初始化
        mPgbDownloadBottom = (ProgressButton) this.findViewById(R.id.pgb_soft_info_download_bottom);
        // 给按钮绑定事件处理监听器
        mPgbDownloadBottom.setOnProgressButtonClickListener(mOnProgressButtonClickListener);
        // 滚动父布局即整块软件信息
        mSvContainer = (ScrollView) this.findViewById(R.id.sv_softinfo);

        // 软件截图布局
        mLytArts = (LinearLayout) this.findViewById(R.id.lyt_soft_art_container);
        // 当前页面软件信息文本Layout效果控件
        mEpdTxtInfo0 = (ExpandableTextView) this.findViewById(R.id.epd_txt0);
        mEpdInfo1 = (RichTextView) this.findViewById(R.id.epd_txt1);
        mEpdInfo2 = (RichTextView) this.findViewById(R.id.epd_txt2);
        mImgInfoExpandable = (ImageView) this.findViewById(R.id.img_expand_info);
        // 评论列表
        mTxtCommentCount2 = (TextView) this.findViewById(R.id.txt_commentCount_softInfo);
        mTxtPlAll = (TextView) this.findViewById(R.id.txt_pinglun_all);
        mTxtPlNone = (TextView) this.findViewById(R.id.txt_pingluns_none);
        mLstPls = (ListView) this.findViewById(R.id.lst_pingluns_soft);
        // 网格列表：推荐
        mGrdSoftList = (GridView) this.findViewById(R.id.grd_softList_softInfo);
        // A transparent selector removes the default highlight drawn over grid items when they are
        // pressed.
        mGrdSoftList.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The user id must be loaded here, because initDatas posts requests that append it.
        mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");

        // 设置“全部评论”和浏览数的图标
        int _w0 = DensityUtils.dp2px(this, 6);
        int _h0 = DensityUtils.dp2px(this, 12);
        DrawUtils.setViewDrawable(this, mTxtPlAll, R.drawable.in_icon11, _w0, _h0, 1);
        int _w = DensityUtils.dp2px(this, 20);
        int _h = DensityUtils.dp2px(this, 20);
        DrawUtils.setViewDrawable(this, mTxtSeeCount, R.drawable.eye, _w, _h, 0);

        // Opens a new instance of this same page for the tapped recommendation, passing its Id
        // under the "SoftId" key that initDatas reads.
        mGrdSoftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SoftInfoActivity.this, SoftInfoActivity.class);
                intent.putExtra("SoftId", mListSoftRecommendations.get(position).Id);
                startActivity(intent);
            }
        });

        // Tapping the collapsed text swaps in the second RichTextView, which holds the same HTML,
        // and sets mIsOpen to true.
        mEpdInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEpdInfo1.setVisibility(View.GONE);
                mEpdInfo2.setVisibility(View.VISIBLE);
                mImgInfoExpandable.setImageDrawable(getResources().getDrawable(R.drawable.zp));
                mIsOpen = true;
            }
        });
        mEpdInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEpdInfo1.setVisibility(View.VISIBLE);
                mEpdInfo2.setVisibility(View.GONE);
                mImgInfoExpandable.setImageDrawable(getResources().getDrawable(R.drawable.zn));
                mIsOpen = false;
            }
        });

        // The arrow icon toggles whichever view is showing, using mIsOpen to decide the direction.
        mImgInfoExpandable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOpen) {
                    mEpdInfo1.setVisibility(View.VISIBLE);
                    mEpdInfo2.setVisibility(View.GONE);
                    mImgInfoExpandable.setImageDrawable(getResources().getDrawable(R.drawable.zn));
                } else {
                    mEpdInfo1.setVisibility(View.GONE);
                    mEpdInfo2.setVisibility(View.VISIBLE);
                    mImgInfoExpandable.setImageDrawable(getResources().getDrawable(R.drawable.zp));
                }
                // Flips the flag after the swap; for example, false becomes true, which matches
                // mEpdInfo2 now being visible.
                mIsOpen = !mIsOpen ? true : false;
            }
        });

        // 将ScrollView滚动到顶部
        mSvContainer.smoothScrollTo(0, 0);
    }

    /**
     * Reads the launch extras and schedules the three initial requests. A missing "SoftId" extra
     * yields 0, which skips every request; mSoftId stays -1 only when there is no intent at all.
     */
    @Override
    public void initDatas() {

        // 获取传递过来的ID，查询软件信息；
        Intent intent = getIntent();
        if (intent != null) {
            // Marks launches from a notification; BackspaceCallBack then opens IndexActivity
            // before finishing.
            mIsJPsuh = intent.getBooleanExtra("JPSUH", false);
            mSoftId = intent.getIntExtra("SoftId", 0);

            if (0 != mSoftId) {
                // 获取推荐列表及评论列表
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Posted 50 ms ahead: recommendations and comments are requested before
                        // the detail request, which is posted at 200 ms.
                        mHttpClient.getData(HttpTags.HTTP_TAG_GETSOFTRECOMMENDATION, _callback, mSoftId + "");
                        getSoftComment();
                    }
                }, 50);

                // 查询软件信息
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The detail request also carries mUserId, and its response fills
                        // mIsCommented through refreshSoftInfo.
                        mHttpClient.getData(HttpTags.HTTP_TAG_GETSOFTINFO, _callback, mSoftId + "", mUserId);
                    }
                }, 200);
            }
        }

        // 将ScrollView滚动到顶部
        mSvContainer.smoothScrollTo(0, 0);
    }

    /**
     * 方法：获取评论列表；
     */
    private void getSoftComment() {
        // Called at startup, after a successful vote, and after the comment page returns; each
        // call replaces the whole list through refreshSoftCommentList.
        mHttpClient.getData(HttpTags.HTTP_TAG_GETCOMMENTLIST, _callback, mSoftId + "", "-1", "1", "3", mUserId);
    }

    /**
     * 回调函数：返回键；
     *
     * @param v
     */
    public void BackspaceCallBack(View v) {
        // When opened from a notification, the index screen is started first so the user lands
        // there instead of leaving the app.
        if (mIsJPsuh) {
            Intent intent = new Intent(mcontext, IndexActivity.class);
            startActivity(intent);
        }
        // Result code 769 is returned to any caller that started this page for a result.
        this.setResult(769);
        this.finish();
    }

    /**
     * 方法：底部按钮点击处理：已安装时写评论；文件已存在时安装；
     * 下载过程中点击则暂停下载，否则开始下载
     *
     * @param v
     */
    public void DownloadSoft(View v) {
        // The button's meaning depends on state: if installed, it writes a comment; otherwise it
        // installs an existing file, pauses a running task or starts a download.
        if (mIsInstalled) {
            if (1 == mIsCommented) {
                ToastUtil.showToast(mcontext, "您已评论");
            } else {
                Intent intent = new Intent(this, MyCommentionActivity.class);
                intent.putExtra("SoftId", mSoftId);
                // Request code 200 is matched in onActivityResult, together with result code 1000,
                // to refresh the comment state.
                startActivityForResult(intent, 200);
            }
        } else {
            // isReading：防止重复查询事件
            if (!isReading && mApkFileInfo != null) {
                // Set before the asynchronous lookup so that a second tap is ignored until a
                // broadcast or an install clears the flag.
                isReading = true;
                // mApkFileInfo carries the URL that refreshSoftInfo got from the server; an empty
                // one leads to the toast in the final else branch.
                if (!TextUtils.isEmpty(mApkFileInfo.getUrl())) {
                    // 判断本地是否已有此文件
                    String downloadPath = (String) SPUtils.get(mcontext, Constants.SP_KEY_DOWNLOAD_PATH,
                            Constants.DOWNLOAD_PATH);
                    // Path is plain concatenation, so the stored download path must end with a
                    // separator. For example, "/sdcard/dl/" plus "Foo.apk" gives
                    // "/sdcard/dl/Foo.apk".
                    final File apk = new File(downloadPath + mApkName);
                    // A file with this name already in the download folder is installed directly,
                    // without consulting the task database.
                    if (apk.exists()) {
                        AppUtil.installApk(mcontext, apk);
                        // Clears the guard at once, because installing starts no download and so
                        // triggers no broadcast to clear it.
                        if (isReading)
                            isReading = false;
                    } else {
                        // 查询下载任务记录
                        mDownloadTaskOpera.query(mApkFileInfo, new BaseDaoImpl.QueryAsynListener() {
                            @Override
                            public <T> void post(List<T> result) {
                                // Only the first record returned for this FileInfo is examined in
                                // the branches below.
                                List<FileInfo> task = (List<FileInfo>) result;
                                // 如果下载路径存在，且文件已存在，则直接安装
                                if (task != null && task.size() > 0) {
                                    // The recorded task may have saved to a different folder than
                                    // the current preference, so its own path and name are checked
                                    // too.
                                    String taskApkPath = task.get(0).getDownloadPath() + task.get(0).getName();
                                    File taskApk = new File(taskApkPath);
                                    // A finished file at the recorded path is installed, and the
                                    // method returns without stopping or starting anything.
                                    if (taskApk.exists()) {
                                        isReading = false;
                                        AppUtil.installApk(mcontext, taskApk);
                                        return;
                                    }
                                }
                                // 下载过程中点击停止
                                if (task != null
                                        && task.size() > 0
                                        && mDownloadTaskOpera.isExists(mUrl)
                                        && 1 == task.get(0)
                                        .getIsDownloading()) {
                                    // State 1 means the task is running, so a tap asks the
                                    // application to stop it. The label changes before the stop
                                    // broadcast arrives and sets it to "继续".
                                    mTxtDownloadBottom.setText("准备暂停...");
                                    mPgbDownloadBottom.setText("准备暂停...");
                                    mPgbDownloadBottom.postInvalidate();
                                    BaseApplication.getInstance().StopDownload(
                                            mApkFileInfo);
                                }
                                // 文件不存在、数据库中没有此任务或下载暂停时，开始下载
                                else if (!apk.exists()
                                        || !mDownloadTaskOpera.isExists(mUrl)
                                        || (task != null && task.size() > 0 && 2 == task
                                        .get(0).getIsDownloading())) {
                                    // Reached when the file is missing, the URL has no task
                                    // record, or the record is in state 2 (paused), so a tap both
                                    // starts a new download and resumes a paused one.
                                    mTxtDownloadBottom.setText("准备下载...");
                                    mPgbDownloadBottom.setText("准备下载...");
                                    mPgbDownloadBottom.postInvalidate();
                                    BaseApplication.getInstance().StartDownload(
                                            mApkFileInfo);
                                    // Every started or resumed download also sends the request
                                    // HTTP_TAG_DOWNLOADAPPCOUNT, which reports one more download for this app.
                                    mHttpClient.getData(HttpTags.HTTP_TAG_DOWNLOADAPPCOUNT,
                                            _callback, mSoftId + "");
                                }
                            }
                        });
                    }
                }
                // 下载地址为空
                else {
                    // With no download URL, the guard is released so a later tap can retry after
                    // new data arrives.
                    ToastUtil.showToast(mcontext, "下载地址为空");
                    isReading = false;
                }
            }
        }
    }

    /**
     * 方法：查看评论列表
     *
     * @param v
     */
    public void CheckCommentList(View v) {
        // Only blocks the launch when mSoftId is still -1; the full list page receives the
        // installed and commented state so it can offer the same comment action.
        if (-1 != mSoftId) {
            Intent intent = new Intent(this, SoftCommentListActivity.class);
            intent.putExtra("SoftId", mSoftId);
            intent.putExtra("IsInstalled", mIsInstalled);
            intent.putExtra("IsCommented", mIsCommented);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled like the title-bar back button; other keys fall
        // through to the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackspaceCallBack(null);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void postDatas(CommentListAdapter.CommentCallbackType type, ModelCommentListItem.DataArray data, int position) {
        // Maps adapter actions to the reply type sent to the server: COOL sends "1" and BAD sends
        // "2", and other types send nothing.
        switch (type) {
            case COMMENT_CALLBACK_TYPE_COOL:
                setReply(data.Id + "", "1");
                break;
            case COMMENT_CALLBACK_TYPE_BAD:
                setReply(data.Id + "", "2");
                break;
            default:
                break;
        }
    }

    /**
     * 方法：对评论点赞或踩
     *
     * @param mCommentId
     * @param mType
     */
    private void setReply(String mCommentId, String mType) {
        // Skips the request when the page was opened without a soft id; the reply is keyed by
        // comment id, not by mSoftId.
        if (mSoftId != 0) {
            mHttpClient.getData(HttpTags.HTTP_TAG_REPLYCOMMENTAPP, _callback, mCommentId + "", mType);
        }
    }

    /**
     * 方法：刷新页面数据
     *
     * @param dataArray
     */
    protected void refreshSoftInfo(ModelSoftInfo.DataArray dataArray) {
        // Fills every header field, derives the local file name, the download FileInfo and the
        // share data, then queries the task database to restore the button label.
        mIsCommented = dataArray.Comment;

        mTxtTitle.setText(dataArray.AppName);
        long size;
        String sizeStr = "未知大小";
        try {
            // AppSize must be a decimal byte count; text such as "12MB" throws, the exception is
            // swallowed, and the size stays "未知大小".
            size = Long.parseLong(dataArray.AppSize);
            sizeStr = FileUtil.FormetFileSize(size);
        } catch (Exception e) {
        }

        List<PackageInfo> mUserSofts = SoftwareUtil.getInstance(mcontext).getUserAppInfos();
        if (null != mUserSofts && mUserSofts.size() > 0) {
            // Scans installed user apps for a package name equal to AppCode; the loop condition
            // stops at the first match.
            for (int i = 0; i < mUserSofts.size() && !mIsInstalled; i++) {
                PackageInfo info = mUserSofts.get(i);
                if (TextUtils.equals(info.packageName, dataArray.AppCode)) {
                    mIsInstalled = true;
                }
            }
        } else {
            LogUtil.e(mcontext, "User's soft is null");
        }

        // For an installed app the button becomes a comment button, so the download-state query
        // below only matters when it is not installed.
        if (mIsInstalled) {
            if (1 == mIsCommented) {
                mTxtDownloadBottom.setText("我已评论");
                mPgbDownloadBottom.setText("我已评论");
            } else {
                mTxtDownloadBottom.setText("写评论");
                mPgbDownloadBottom.setText("写评论");
            }
            mTxtDownloadBottom.postInvalidate();
            mPgbDownloadBottom.postInvalidate();
        }
        mTxtSize.setText(sizeStr);
        mTxtDesc.setText(dataArray.CommentOn);
        mRgbBar.setRating(dataArray.AppScore);
        mUrl = dataArray.AppUrl;
        // Built from the app name, not from the URL, so two apps with the same name map to the
        // same local file.
        mApkName = toFileName(dataArray.AppName) + ".apk";

        // 格式化展示的下载数，评论数
        mTxtCommentCount.setText("(" + NumberUtils.NumFromat(dataArray.CommentCount) + ")");
        // Both counts go through the same number formatter; the download count is shown next to
        // the eye icon set in initViews.
        mTxtSeeCount.setText(NumberUtils.NumFromat(dataArray.DownloadCount) + "");
        // 是否有广告
        if (dataArray.AdvertisementSratus == 0) {
            // AdvertisementSratus 0 means no ads and is shown in gray; any other value is shown in
            // dark red as "有广告". IsFree follows the same rule below.
            mTxtAd.setText("无广告");
            mTxtAd.setTextColor(mcontext.getResources().getColor(R.color.s_light_gray));
        } else {
            mTxtAd.setText("有广告");
            mTxtAd.setTextColor(mcontext.getResources().getColor(R.color.s_dark_red));
        }
        // 是否要收费
        if (dataArray.IsFree == 0) {
            mTxtFree.setText("免费");
            mTxtFree.setTextColor(mcontext.getResources().getColor(R.color.s_light_gray));
        } else {
            mTxtFree.setText("部分收费");
            mTxtFree.setTextColor(mcontext.getResources().getColor(R.color.s_dark_red));
        }
        // 图标
        mIcon = dataArray.AppIcon;
        // The same icon URL is reused for the FileInfo and as the share image.
        ImageLoader.getInstance().displayImage(mIcon, mImgIcon);

        // 软件介绍
        String info = dataArray.AppExplain
                + Utility.getSoftInfo(dataArray.AppFrom, dataArray.AppAuthor, dataArray.AppEdition,
                dataArray.UpdateTime, dataArray.SystemRequire, dataArray.Language,
                dataArray.UpdateContent, dataArray.SysJurisdiction);
        // The full description plus the metadata block from Utility.getSoftInfo is loaded into
        // both views and into the expandable text view, so toggling only swaps visibility.
        mEpdInfo1.setHtml(info);
        mEpdInfo2.setHtml(info);
        mEpdTxtInfo0.setText(info);

        // The dialog is closed here as well as in _callback, so this method can be called
        // directly.
        mCustomProgressDialog.dismiss();

        // This FileInfo carries the soft id, URL, file name, type, icon and size, with zero
        // progress and the current time; DownloadSoft passes it on to query, start and stop.
        mApkFileInfo = new FileInfo(mSoftId, mUrl, mApkName, dataArray.AppType, mIcon,
                dataArray.AppSize, 0L, 0, System.currentTimeMillis());

        // mShareInfo stays null until this point, so the share popup receives null if it is opened
        // before the details load.
        mShareInfo = new ModelShareInfo();
        mShareInfo.title = "[应用推荐]" + mTxtTitle.getText().toString();
        mShareInfo.titleUrl = mUrl;
        mShareInfo.url = mUrl;
        mShareInfo.SiteUrl = mUrl;
        mShareInfo.text = mTxtDesc.getText().toString();
        // An empty icon URL leaves imageUrl unset instead of sending an empty string.
        if (!TextUtils.isEmpty(mIcon))
            mShareInfo.imageUrl = mIcon;

        // 截图
        if (!TextUtils.isEmpty(dataArray.ImagePaths)) {
            // Screenshot URLs are separated by "|" (escaped for the regex); "a.png|b.png" gives
            // two images in one slide layout.
            String[] imagePaths = dataArray.ImagePaths.split("\\|");
            if (null != imagePaths && imagePaths.length > 0) {
                mLytArts.setVisibility(View.VISIBLE);
                // Old slides are removed first, so a repeated refresh does not stack a second
                // gallery.
                mLytArts.removeAllViews();
                mLytArts.addView(MyViewsUtils
                        .getSlideImagesLayout(this, imagePaths), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                mLytArts.setVisibility(View.GONE);
            }
        } else {
            mLytArts.setVisibility(View.GONE);
        }

        // 初始化下载按钮操作状态
        DownloadTaskOpera.getInstance(mcontext).query(mUrl, new BaseDaoImpl.QueryAsynListener() {

            @Override
            public <T> void post(List<T> result) {
                // Restores the button label from the stored task records for mUrl when the page
                // opens.
                List<FileInfo> infos = (List<FileInfo>) result;
                if (infos != null) {
                    for (int i = 0; i < infos.size(); i++) {
                        // Only records whose getId() is 0 are used to set the label.
                        if (0 == infos.get(i).getId()) {
                            // Progress is a float, so the label reads, for example, "下载中42.5%" or
                            // "下载中50.0%".
                            float progress = infos.get(i).getProgress();
                            // Status codes: 1 running, 2 paused, 3 finished (label "打开"); any
                            // other value leaves the label unchanged.
                            switch (infos.get(i).getIsDownloading()) {
                                case 1:
                                    mTxtDownloadBottom.setText("下载中" + progress + "%");
                                    mPgbDownloadBottom.setText("下载中" + progress + "%");
                                    break;
                                case 2:
                                    mTxtDownloadBottom.setText("暂停中" + progress + "%");
                                    mPgbDownloadBottom.setText("暂停中" + progress + "%");
                                    break;
                                case 3:
                                    mTxtDownloadBottom.setText("打开");
                                    mPgbDownloadBottom.setText("打开");
                                    break;
                                default:
                                    break;
                            }
                            mPgbDownloadBottom.postInvalidate();
                        }
                    }
                }
            }
        });

        mSvContainer.postInvalidate();
        // Scrolls back to the top after the content height changes, as initViews and initDatas
        // also do.
        mSvContainer.smoothScrollTo(0, 0);
    }


    /**
     * 方法：将软件名称转换为单级文件名（路径分隔符替换为下划线）
     *
     * @param name
     * @return
     */
    private static String toFileName(String name) {
        // Replaces both path separators so the name stays one file inside the download folder.
        // "A/B\C" becomes "A_B_C", and a null name becomes "null".
        return String.valueOf(name).replace('/', '_').replace('\\', '_');
    }

    /**
     * 方法：分享
     * @param v
     */
    public void SearchCallBack(View v) {
        // The popup is a singleton, so each call replaces its share listener with one bound to
        // this activity.
        POPWindow pop = POPWindow.GetSingleTon();
        pop.setOnShareSelector(new POPWindow.OnShareSelector() {
            @Override
            public void post(Platform data, ModelShareInfo info) {
                share(data, info);
            }
        });
        // Anchored on the root layout and given the current mShareInfo, which can still be null.
        pop.showWindow_Share(mcontext, mLytRoot, mShareInfo);
    }

    /**
     * 方法：设置分享
     * @param data
     * @param info
     */
    private void share(Platform data, ModelShareInfo info) {
        // Passes only the chosen platform's name to ShareSdkUtil, together with the content
        // assembled in refreshSoftInfo.
        mShareSdkUtil.showShare(this, data.getName(), true, info);
    }

    /**
     * 方法：刷新评论列表
     *
     * @param dataArray
     */
    protected void refreshSoftCommentList(List<ModelCommentListItem.DataArray> dataArray) {

        // 如果有评论，显示列表
        if (null != dataArray && dataArray.size() >= 1) {
            // One or more comments shows the list; null or empty shows the "none" text instead.
            mLstPls.setVisibility(View.VISIBLE);
            mTxtPlNone.setVisibility(View.GONE);
        } else {
            mLstPls.setVisibility(View.GONE);
            mTxtPlNone.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on each refresh, holding the new list, mSoftId and this activity
        // as the like and dislike callback.
        mListSoftCommentList = dataArray;
        mCommentListAdapter = new CommentListAdapter(this, mListSoftCommentList,
                R.layout.item_comment_single_softinfo, mLstPls, false, mSoftId, 0);
        mCommentListAdapter.setCommentCallBackListener(this);
        mLstPls.setAdapter(mCommentListAdapter);
        // Gives the list its full height inside the outer ScrollView.
        com.solrolio.frame.utils.Utility.setListViewHeightBasedOnChildren(mLstPls);

        mCustomProgressDialog.dismiss();
    }

    /**
     * 方法：刷新推荐列表
     *
     * @param dataArray
     */
    protected void refreshSoftRecommendation(List<ModelSoftList.DataArray> dataArray) {
        // The field and the adapter share one list, so the grid click listener indexes the same
        // data the grid shows.
        mListSoftRecommendations = dataArray;
        mGrdSoftList.setAdapter(new SoftGrdAdapter(this, mListSoftRecommendations,
                R.layout.item_grd_softlist));
        mCustomProgressDialog.dismiss();
    }

    /**
     * 方法：根据写评论页面返回的数据，更新评论状态并刷新评论列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the comment page opened from DownloadSoft (request 200) when it returns
        // result 1000.
        if (requestCode == 200 && resultCode == 1000) {
            if (data != null) {
                // A missing extra reads as 0 and sets the button back to "写评论"; 1 shows "我已评论".
                mIsCommented = data.getIntExtra("IsCommented", 0);
                if (1 == mIsCommented) {
                    mTxtDownloadBottom.setText("我已评论");
                    mPgbDownloadBottom.setText("我已评论");
                } else {
                    mTxtDownloadBottom.setText("写评论");
                    mPgbDownloadBottom.setText("写评论");
                }
                mTxtDownloadBottom.postInvalidate();
                mPgbDownloadBottom.postInvalidate();
            }
            // The list is refetched even when no data intent came back, as long as the codes
            // matched.
            getSoftComment();
        }
    }

    /** 停止下载广播接收器 */
    BroadcastReceiver mReceiverStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores stop events for other downloads by comparing the broadcast's url extra with
            // this page's mUrl.
            if (TextUtils.equals(intent.getAction(), Constants.BC_ACTION_STOP_TASK)) {
                String url = intent.getStringExtra("url");
                if (TextUtils.equals(url, mUrl)) {
                    // Releases the tap guard so the next tap can resume the download through
                    // DownloadSoft.
                    isReading = false;
                    mTxtDownloadBottom.setText("继续");
                    mPgbDownloadBottom.setText("继续");
                    // Switches the progress color to the pause color, matching the paused state in
                    // mReceiver.
                    mPgbDownloadBottom.setForeground(mcontext.getResources().getColor(R.color.cyc_progress_pause));
                    mPgbDownloadBottom.postInvalidate();
                }
            }
        }
    };

    /**
     * Highest progress seen so far for mUrl; progress updates below it are dropped.
     */
    protected long mFinished = 0;

    /** 下载进度广播接收器 */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles "action_update" progress broadcasts; only those whose url extra equals mUrl
            // change this page.
            if (TextUtils.equals(intent.getAction(), "action_update")) {
                String url = intent.getStringExtra("url");
                if (TextUtils.equals(url, mUrl)) {
                    // 更新下载过程中的数据
                    isReading = false;
                    // A missing "finished" extra reads as 0.
                    long finished = intent.getLongExtra("finished", 0);
                    // Ignores out-of-order updates: with mFinished at 40, a broadcast reporting 35
                    // is dropped, while 40 or more is applied.
                    if (finished >= mFinished) {
                        mFinished = finished;
                        mPgbDownloadBottom.setProgress(finished);
                        int isDownloading = intent.getIntExtra("IsDownloading", 0);
                        int foreground = mcontext.getResources().getColor(R.color.cyc_progress_doing);
                        // The running color is applied first and replaced below only for the
                        // paused state.
                        mPgbDownloadBottom.setForeground(foreground);
                        // 暂停状态
                        if (2 == isDownloading) {
                            // State 2 is checked first, so a paused task shows "继续" even at 100.
                            mPgbDownloadBottom.setText("继续");
                            mPgbDownloadBottom.setForeground(mcontext.getResources().getColor(
                                    R.color.cyc_progress_pause));
                        }
                        // 下载状态
                        else if (1 == isDownloading) {
                            // State 1 wins over the completion check: an update of 100 with state
                            // 1 shows "下载中100%", not "打开".
                            mTxtDownloadBottom.setText("下载中" + mFinished + "%");
                            mPgbDownloadBottom.setText("下载中" + mFinished + "%");
                        }
                        // 下载完成
                        else if (3 == isDownloading || mFinished == 100) {
                            // Reached for state 3, or at 100 with any state other than 1 or 2.
                            mTxtDownloadBottom.setText("打开");
                            mPgbDownloadBottom.setText("打开");
                        }
                        // Redraws after every accepted update, including one whose state matches
                        // no branch.
                        mPgbDownloadBottom.postInvalidate();
                    }
                }
            }
        }
    };
}
