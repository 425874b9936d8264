/*
 * Lets a logged-in user post a comment with a star rating on a soft item or a news item, whose id
 * arrives as the SoftId or NewsId intent extra. initDatas reads those extras and the stored user
 * id; an empty or "-1" id shows a toast and a dialog offering to go back to IndexActivity.
 * OperaCallBack checks the text and rating, shows the progress dialog, and 200 ms later sends one
 * request for each non-zero id. The shared _callback parses the raw reply into BaseModel off the
 * UI thread. On status 1 it finishes with result code 1000 and IsCommented set to 1; on back it
 * returns the current flag with the same code.
 */
package com.dorlalio.soft.ui.soft;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.NetUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.DialogUtils;

import java.util.List;

public class MyCommentionActivity extends BaseActivity {

    private HttpClient mHttpClient;
    private CustomProgressDialog mCustomProgressDialog;
    private RatingBar mRatingBar;
    /**
     * Whole stars taken from the rating bar at send time; 0 means no rating was given and blocks
     * sending.
     */
    private int mStar = 0;
    private EditText mEdtMyCommenttion;
    private int mNewsId;
    private int mSoftId;
    private String mIP;
    /**
     * Both the empty string and "-1" count as not logged in, both here in initDatas and again in
     * OperaCallBack.
     */
    private String mUserId = "";
    private String mCommentInfo;

    /**
     * Stays 0 until the server accepts a comment, then becomes 1; both exit paths return it as the
     * "IsCommented" extra.
     */
    private int mIsCommented = 0;

    @Override
    public int setLayout() {
        // The client and dialog created here are used later by OperaCallBack and by _callback.
        mHttpClient = new HttpClient(mcontext);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
        return R.layout.act_my_commention;
    }

    @Override
    public void initViews() {
        // 顶部导航条
        ImageView imgBack = (ImageView) findViewById(R.id.common_action_bar_back);
        imgBack.setVisibility(View.VISIBLE);
        TextView txtTitle = (TextView) findViewById(R.id.common_action_bar_title);
        txtTitle.setText("评论");

        ImageView imgSearch = (ImageView) findViewById(R.id.common_action_bar_search);
        imgSearch.setVisibility(View.GONE);
        TextView txtOpera = (TextView) findViewById(R.id.common_action_bar_opare);
        txtOpera.setVisibility(View.VISIBLE);
        // 评星
        mRatingBar = (RatingBar) findViewById(R.id.rtb_my_comment);
        // 输入内容
        mEdtMyCommenttion = (EditText) findViewById(R.id.edt_my_comment);
    }

    @Override
    public void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 0, which the delayed send treats as no target; if both
            // ids are non-zero, both requests are sent.
            mSoftId = intent.getIntExtra("SoftId", 0);
            mNewsId = intent.getIntExtra("NewsId", 0);
        }

        mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");
        if (TextUtils.isEmpty(mUserId) || TextUtils.equals(mUserId, "-1")) {
            ToastUtil.showToast(mcontext, "请先登录");
            // The activity stays open after this; the dialog lets the user either leave for the
            // index screen or stay.
            showNotLoginDialog();
        }
    }

    public void showNotLoginDialog() {
        // 自定义Dialog
        DialogUtils mDialogUtils = new DialogUtils(this, R.style.CircularDialog) {
            @Override
            public void ok() {
                // Confirming opens IndexActivity with PageIndex 2 and finishes this screen before
                // closing the dialog.
                Intent intent = new Intent(MyCommentionActivity.this, IndexActivity.class);
                intent.putExtra("PageIndex", 2);
                MyCommentionActivity.this.startActivity(intent);
                MyCommentionActivity.this.finish();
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
        // The content view, title and button texts and colours are applied after show().
        mDialogUtils.show();
        TextView tv = new TextView(this);
        tv.setText("您尚未登录，是否返回登陆？");
        tv.setGravity(Gravity.CENTER);
        mDialogUtils.setContent(tv);
        mDialogUtils.setDialogTitle("登录");
        mDialogUtils.setDialogCancleBtn("取消");
        mDialogUtils.setDialogOkBtn("返回登陆");
        mDialogUtils.setDialogCancleBtnColor(getResources().getColor(R.color.s_dark_green));
        mDialogUtils.setDialogOkBtnColor(getResources().getColor(R.color.s_dark_red));
    }

    // 返回
    public void BackspaceCallBack(View v) {
        // Result code 1000 is what the comment list screen checks, together with its request code
        // 200, in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("IsCommented", mIsCommented);
        //这里主要是setResult,和Acivity中onActivityResult（）对应，第一个参数是ActivityResult的resultCode
        //第二个参数是返回的上一个Activity的Intent
        this.setResult(1000, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After BackspaceCallBack has set the result and called finish, the key event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.BackspaceCallBack(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 搜索
    public void SearchCallBack(View v) {
    }

    // 发表
    public void OperaCallBack(View v) {
        if (TextUtils.isEmpty(mUserId) || TextUtils.equals(mUserId, "-1")) {
            ToastUtil.showToast(mcontext, "请先登录");
            showNotLoginDialog();
            return;
        }
        // The text is trimmed, so input made only of spaces counts as empty.
        mCommentInfo = mEdtMyCommenttion.getText().toString().trim();
        if (TextUtils.isEmpty(mCommentInfo)) {
            ToastUtil.showToast(mcontext, "评论不能为空");
            return;
        }
        // Half stars are dropped: a rating of 2.5 sends 2, and 0.5 becomes 0 and is rejected.
        mStar = (int) Math.floor(mRatingBar.getRating());
        if (mStar == 0) {
            ToastUtil.showToast(mcontext, "至少一颗评星");
            return;
        }

        // 发表中（对话框显示着）不再重复发表
        if (mCustomProgressDialog.isShowing()) {
            return;
        }
        mCustomProgressDialog.show();
        // The IP is read on the UI thread before the delay; the text, stars and ids are read when
        // the runnable runs.
        mIP = NetUtils.getIP(mcontext);
        // Arguments are the target id, "-1", user id, stored user address, "0", comment text, star
        // count and IP.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mSoftId != 0) {
                    mHttpClient.getData(HttpTags.HTTP_TAG_SETSOFTCOMMENT, _callback, mSoftId + "", "-1", mUserId, (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ADDRESS, ""), "0", mCommentInfo, mStar + "", mIP);
                }
                if (mNewsId != 0) {
                    mHttpClient.getData(HttpTags.HTTP_TAG_SETNEWSCOMMENT, _callback, mNewsId + "", "-1", mUserId, (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ADDRESS, ""), "0", mCommentInfo, mStar + "", mIP);
                }
            }
        }, 200);
    }

    // 数据返回结果回调
    private OnRequestCallBack _callback = new OnRequestCallBack() {
        @Override
        public <T> void onSuccess(int flag, List<T> entitysList) {
            // Replies here are parsed as a single bean, so this list variant only closes the
            // dialog.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public <T> void onSuccess(int flag, T entity) {
            // Every reply to HTTP_TAG_SETSOFTCOMMENT and HTTP_TAG_SETNEWSCOMMENT is parsed as
            // BaseModel, so the cast holds for both.
            BaseModel base = (BaseModel) entity;
            // On success the inputs are cleared and the screen finishes with the same result as
            // the back path. Otherwise the server's message is shown and the screen stays open for
            // another try.
            if (base.status == 1) {
                ToastUtil.showToast(mcontext, "评论成功");
                mRatingBar.setRating(0);
                mEdtMyCommenttion.setText("");
                mIsCommented = 1;

                Intent intent = new Intent();
                intent.putExtra("IsCommented", mIsCommented);
                //这里主要是setResult,和Acivity中onActivityResult（）对应，第一个参数是ActivityResult的resultCode
                //第二个参数是返回的上一个Activity的Intent
                setResult(1000, intent);
                finish();
            } else {
                ToastUtil.showToast(mcontext, base.info);
            }
            mCustomProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
            // The raw reply is parsed off the UI thread with this same callback, and the result
            // returns through the entity overload above.
            JSONParse.getInstance().parseBeanInAsyncTask(flag, responseInfo.result, BaseModel.class, this);
        }

        @Override
        public void onStart(int flag) {
            // The dialog is usually already showing from OperaCallBack, so this does not change
            // what the user sees.
            mCustomProgressDialog.show();
        }

        @Override
        public void onFailure(int flag, String msg) {
            // Dismissing on failure lets the next tap get past the isShowing guard in
            // OperaCallBack.
            ToastUtil.showToast(mcontext, "网络异常");
            mCustomProgressDialog.dismiss();
        }
    };

}
