/*
 * Collects a feedback message and sends it together with the stored user id, app version name and
 * device model. The request goes through the same callback pattern as the other screens. The raw
 * JSON is parsed into a BaseModel, and the typed onSuccess then shows a toast and clears the box
 * when the status is 1. The progress dialog opens in onStart and closes on every typed, list and
 * failure path.
 */
package com.dorlalio.soft.ui.center;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;

import java.util.List;

public class FeedBackActivity extends BaseActivity {

	private HttpClient mHttpClient;
	EditText mEdtFeedback;	// 用户评论
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * One callback instance serves every feedback request, and HTTP_TAG_FEEDBACK selects the
	 * branch in each stage.
	 */
	private OnRequestCallBack _callback = new OnRequestCallBack() {

		@Override
		public <T> void onSuccess(int flag, T entity) {
			switch (flag) {
			case HttpTags.HTTP_TAG_FEEDBACK:
				BaseModel result = (BaseModel) entity;
				// Clearing the field after success means a second tap hits the empty check in
				// SendFeedback instead of resending the same text.
				if(result.status==1){
					ToastUtil.showToast(mcontext, "提交成功");
					mEdtFeedback.setText("");
				}else {
					ToastUtil.showToast(mcontext, result.info);
				}
				break;
			default:
				break;
			}
			mCustomProgressDialog.dismiss();
		}

		@Override
		public <T> void onSuccess(int flag, List<T> entitysList) {
			mCustomProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			JSONParse parse = JSONParse.getInstance();
			switch (flag) {
			case HttpTags.HTTP_TAG_FEEDBACK:
				// This callback is passed back in, so the parsed BaseModel arrives in the typed
				// onSuccess above.
				parse.parseBeanInAsyncTask(flag, result, BaseModel.class, this);
				break;
			default:
				break;
			}
		}

		@Override
		public void onStart(int flag) {
			mCustomProgressDialog.show();
		}

		@Override
		public void onFailure(int flag, String msg) {
			// The server's msg is ignored here, and a fixed network-error toast is shown instead.
			ToastUtil.showToast(mcontext, "网络异常");
			mCustomProgressDialog.dismiss();
		}
	};

	@Override
	public int setLayout() {
		mHttpClient = new HttpClient(mcontext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
		return R.layout.act_feedback;
	}

	@Override
	public void initViews() {

		// 返回按钮
		final ImageView imgBack = (ImageView) this.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		// 标题
		final TextView txtTitle = (TextView) this.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("意见反馈");
		// 搜索按钮
		ImageView imgSearch = (ImageView) this.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
		
		mEdtFeedback = (EditText) findViewById(R.id.edt_feedback);
	}

	@Override
	public void initDatas() {

	}
	
	public void SendFeedback(View v){
		// The text is trimmed first, so input such as "   " becomes empty and is rejected with a
		// toast before any request.
		final String feedback = mEdtFeedback.getText().toString().trim();
		if(TextUtils.isEmpty(feedback)){
			ToastUtil.showToast(this, "反馈意见不能为空");
			return;
		}
		
		// If no user id is stored, the given default is sent in its place.
		final String mUserId = (String) SPUtils.get(mcontext, Constants.SP_KEY_USER_ID, "");
		final String mVersion = AppUtil.getVerName(mcontext);
		// MODEL is a static field of Build, and this instance is only used to read it.
		final Build mBuild = new Build();
		// All values were captured as finals at tap time, so the request sent 200 ms later uses
		// the text as typed then, even if the box changes. The Handler posts to the looper of the
		// thread that handled the click.
		new Handler().postDelayed(new Runnable(){   
		    public void run() {
		    	mHttpClient.getData(HttpTags.HTTP_TAG_FEEDBACK, _callback, 
		    			mUserId,mVersion, mBuild.MODEL, feedback);
		    }   
		 }, 200); 
		
		
	}

	// 返回按钮单击事件
	public void BackspaceCallBack(View v) {
		finish();
	}

	// 搜索按钮单击事件
	public void SearchCallBack(View v) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen directly and consumes the key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
