/*
 * A "my center" screen: the fragment inflates its layout, wires its rows and, on every resume,
 * reloads the stored nickname and icon, sums the sizes of four directories into a cache label and
 * badges the about row when a stored version code is newer than the installed one. Row clicks go
 * through one switch that opens activities, shows a toast or clears the measured directories. The
 * login row posts a delayed request whose string response is parsed off the main thread into
 * ModelUsrInfo, saved to preferences and then shown by refreshUserInfo. ClrCache relies on
 * refreshCacheSize to set mMobPath before deleting.
 */
package com.dorlalio.soft.ui.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelUsrInfo;
import com.dorlalio.soft.ui.center.AboutMeActivity;
import com.dorlalio.soft.ui.center.FeedBackActivity;
import com.dorlalio.soft.ui.center.SettingsActivity;
import com.dorlalio.soft.ui.soft.DownloadManagerActivity;
import com.dorlalio.soft.ui.soft.SoftUpdateActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.Utility;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class CenterIndexFragment extends Fragment implements View.OnClickListener{
	/**
	 * Assigned in onCreateView and read by initViews, which onActivityCreated calls only after
	 * inflation.
	 */
	private View mRootView;
	private TextView mTxtCacheSize;
	private ImageView mImgIncon;
	private TextView mTxtName;
	private TextView mTxtAbout;
	/**
	 * Holds the type-3 sum from the latest refreshCacheSize, used only for the label text.
	 */
	private double mCacheize;
	/**
	 * Recomputed by every refreshCacheSize; ClrCache calls that method first so this path is
	 * current when it deletes.
	 */
	private String mMobPath;
	
	/**
	 * Created in onCreateView; the delayed Login runnable uses it.
	 */
	private HttpClient mHttpClient;
	private Context mContext;
	private CustomProgressDialog mCustomProgressDialog;
	
	/**
	 * mContext may still be null here; onCreateView then fills it from getActivity().
	 */
	public CenterIndexFragment(){
		mContext=getActivity();
	}
	/**
	 * Stores the given context, which onCreateView keeps because it is not null.
	 */
	public CenterIndexFragment(Context context,CustomProgressDialog myProgressDialog){
		mContext=context;
		mCustomProgressDialog=myProgressDialog;
	};
	
	/**
	 * Layout resource inflated by onCreateView.
	 */
	public int setLayout() {
		return R.layout.fragment_center_index;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Covers instances built with the no-argument constructor.
		if(mContext==null){
			mContext=getActivity();
		}
		mHttpClient = new HttpClient(mContext);
		
		// Stores the view for initViews and returns it unattached, so the fragment manager adds it
		// to the container.
		return mRootView = inflater.inflate(setLayout(), container, false);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initDatas();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads preferences and disk on each resume, so values changed while other screens were
		// open show up here.
		refreshUserInfo();
		refreshCacheSize();
		refreshNewVersion();
	}
	private void refreshNewVersion() {
		// An absent key yields 0, so with no stored version the badge is not drawn; for example,
		// stored 12 over installed 11 sets a 10 by 10 dp drawable on mTxtAbout. Nothing here
		// removes the badge once it is set.
		int verCode = (Integer) SPUtils.get(mContext,
				Constants.SP_KEY_APP_VERSION, 0);
		if(verCode>AppUtil.getVerCode(mContext)){
			int w = DensityUtils.dp2px(mContext, 10.0F);
			int h = DensityUtils.dp2px(mContext, 10.0F);
			DrawUtils.setViewDrawable(mContext, mTxtAbout,
					R.drawable.db_new, w, h, 1);
		}
	}
	private void refreshCacheSize() {
		//统计下载占用缓存大小
		mMobPath=new File(FileUtil.getDownloadRootDir(mContext)).getParentFile().getParentFile()+"/Mob/com.dorlalio.soft/";
		// Sums four directories with size type 3 and shows the total with an "M" suffix, like
		// "12.5M"; only a cache of no bytes at all reads "0B", the clean marker ClrCache checks.
		mCacheize = FileUtil.getFileOrFilesSize(
				FileUtil.getCacheDownloadDir(mContext),
						3)
				+ FileUtil.getFileOrFilesSize(
						FileUtil.getImageDownloadDir(mContext),
						3)+
				FileUtil.getFileOrFilesSize(FileUtil.getLogDir(mContext), 3)+
				FileUtil.getFileOrFilesSize(mMobPath, 3)
				;
		System.out.println("mob=="+mMobPath);
		// Only this type-1 sum decides between the "M" label and "0B"; mCacheize supplies the
		// number shown.
		double cacheBytes = FileUtil.getFileOrFilesSize(FileUtil.getCacheDownloadDir(mContext), 1)
				+ FileUtil.getFileOrFilesSize(FileUtil.getImageDownloadDir(mContext), 1)
				+ FileUtil.getFileOrFilesSize(FileUtil.getLogDir(mContext), 1)
				+ FileUtil.getFileOrFilesSize(mMobPath, 1);
		mTxtCacheSize.setText(cacheBytes > 0 ? mCacheize + "M" : "0B");
	}
	private void initViews() {
		// The back and search icons are hidden. The search icon still gets the shared listener,
		// which routes it to Setting.
		ImageView img_back=(ImageView)mRootView.findViewById(R.id.common_action_bar_back);
		img_back.setVisibility(View.INVISIBLE);
		TextView txt_title=(TextView)mRootView.findViewById(R.id.common_action_bar_title);
		txt_title.setText("我的");
		ImageView img_search=(ImageView)mRootView.findViewById(R.id.common_action_bar_search);
		img_search.setVisibility(View.INVISIBLE);
		img_search.setOnClickListener(this);
		// Kept as fields because refreshUserInfo fills them on every resume and after login.
		mImgIncon=(ImageView)mRootView.findViewById(R.id.img_icon_my_center);
		mTxtName=(TextView)mRootView.findViewById(R.id.txt_name_my_center);
		
		LinearLayout mLytSoftUpdat=(LinearLayout)mRootView.findViewById(R.id.lyt_soft_update_my_center);
		mLytSoftUpdat.setOnClickListener(this);
		
		LinearLayout mLytDwnMng=(LinearLayout)mRootView.findViewById(R.id.lyt_download_manager_my_center);
		mLytDwnMng.setOnClickListener(this);
		
		LinearLayout mClrCache=(LinearLayout)mRootView.findViewById(R.id.lyt_clear_cache_my_center);
		mClrCache.setOnClickListener(this);
		
		LinearLayout mSetting=(LinearLayout)mRootView.findViewById(R.id.lyt_download_setting_my_center);
		mSetting.setOnClickListener(this);
		
		LinearLayout mHelp=(LinearLayout)mRootView.findViewById(R.id.lyt_help_my_center);
		mHelp.setOnClickListener(this);
		
		LinearLayout mAbout=(LinearLayout)mRootView.findViewById(R.id.lyt_about_my_center);
		// Kept for refreshNewVersion, which draws the new-version badge on it.
		mTxtAbout=(TextView)mRootView.findViewById(R.id.txt_fra_center_about);
		mAbout.setOnClickListener(this);

		LinearLayout mFeedBack=(LinearLayout)mRootView.findViewById(R.id.lyt_feedback_my_center);
		mFeedBack.setOnClickListener(this);
		
		// Written by refreshCacheSize and ClrCache, and read back by ClrCache as the clean check.
		mTxtCacheSize=(TextView)mRootView.findViewById(R.id.txt_center_cache_size);
		LinearLayout mLytLogin=(LinearLayout)mRootView.findViewById(R.id.lyt_login_manager_my_center);
		// The login row has its own listener because the shared onClick switch has no case for it.
		mLytLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}

		});
	}
	private void initDatas() {
	}
	
	private void refreshUserInfo() {
		// An empty nickname leaves the layout's existing text in place.
		String nickName = (String) SPUtils.get(mContext, Constants.SP_KEY_USER_NICKNAME, "");
		if(!TextUtils.isEmpty(nickName)){
			mTxtName.setText(nickName);
		}
		// The stored value is a name appended to the image-download base URL; when empty, the
		// default login icon is shown.
		String iconName = (String) SPUtils.get(mContext, Constants.SP_KEY_USER_IMAGEPATH, "");
		if(!TextUtils.isEmpty(iconName)){
			String iconUrl=Constants.WEB_SERVICE_IMAGE_DOWNLOAD+iconName;
			ImageLoader.getInstance().displayImage(iconUrl, mImgIncon);
		}else{
			mImgIncon.setImageResource(R.drawable.login_icon);
		}
	}
	
	private void Login() {
		// Posts the login request 200 ms later on the main thread's Handler; flag
		// HTTP_TAG_USERREGISTER ties the response to its case branches in _callback.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Sends the device ID as the request argument.
				mHttpClient.getData(HttpTags.HTTP_TAG_USERREGISTER,_callback ,AppUtil.getDeviceIdNoEncrypt(mContext));
			}
		}, 200);
	}
	/**
	 * Reached from both the settings row and the hidden search icon.
	 */
	protected void Setting() {
		Intent intent=new Intent(mContext, SettingsActivity.class);
		startActivity(intent);
	}
	public void Go2DownloadManager() {
		Intent downloadManagerIntent = new Intent(mContext,
				DownloadManagerActivity.class);
		startActivity(downloadManagerIntent);
	}
	private void Go2SoftUpdate(){
		Intent softIntent=new Intent(mContext,SoftUpdateActivity.class);
		startActivity(softIntent);
	}
	private void HelpMe() {
		ToastUtil.showToast(mContext, "帮助即将上线");
	}
	private void AboutMe() {

		Intent aboutMeIntent=new Intent(mContext,AboutMeActivity.class);
		// Starts through mContext, not through the fragment's own startActivity as Setting does.
		mContext.startActivity(aboutMeIntent);
		
	}
	private void FeedBack() {
		Intent feedBackIntent=new Intent(mContext,FeedBackActivity.class);
		mContext.startActivity(feedBackIntent);
	}
	@SuppressLint("NewApi")
	private void ClrCache() {
		//清理缓存：删除数据缓存、日志、图片下载及Mob目录下的所有文件
		refreshCacheSize();
		String cache=mTxtCacheSize.getText().toString();
		// Only the literal "0B" counts as already clean.
		if(TextUtils.equals("0B", cache)){
			ToastUtil.showToast(mContext, "很干净，无需清理");
		}else{
			// The toast shows the label just measured, before deletion.
			ToastUtil.showToast(mContext, "已清理"+cache);
			// Deletes in the same four directories that refreshCacheSize measured.
			FileUtil.deleteFolderFile(FileUtil.getCacheDownloadDir(mContext), false);
			FileUtil.deleteFolderFile(FileUtil.getLogDir(mContext), false);
			FileUtil.deleteFolderFile(FileUtil.getImageDownloadDir(mContext), false);
			FileUtil.deleteFolderFile(mMobPath, false);
			// Resets the label without remeasuring; the next resume or ClrCache measures again.
			mTxtCacheSize.setText("0B");
		}
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Falls through, so the search icon and the settings row both open SettingsActivity.
		case R.id.common_action_bar_search:
		case R.id.lyt_download_setting_my_center:
			Setting();
			break;
		case R.id.lyt_soft_update_my_center:
			Go2SoftUpdate();
			break;
		case R.id.lyt_download_manager_my_center:
			Go2DownloadManager();
			break;
		case R.id.lyt_clear_cache_my_center:
			ClrCache();
			break;
		case R.id.lyt_help_my_center:
			HelpMe();
			break;
		case R.id.lyt_about_my_center:
			AboutMe();
			break;
		case R.id.lyt_feedback_my_center:
			FeedBack();
			break;
		// Any other id, including the login row's, does nothing here.
		default:
			break;
		}        
	}
	
	/**
	 * Request flag HTTP_TAG_USERREGISTER arrives first as a raw string response, is parsed into
	 * ModelUsrInfo off the main thread, and comes back through the generic onSuccess with the same flag.
	 */
	private OnRequestCallBack _callback=new OnRequestCallBack() {
		
		// List responses are ignored; this screen uses no list results.
		@Override
		public <T> void onSuccess(int flag, List<T> responseInfos) {
		}
		
		@Override
		public <T> void onSuccess(int flag, T responseInfo) {
			switch (flag) {
			case HttpTags.HTTP_TAG_USERREGISTER:
				// The parser delivers the bean here under the same flag. Preferences and the
				// header change only when status is 1 and DataArray is non-null.
				ModelUsrInfo rtnInfo=(ModelUsrInfo)responseInfo;
				if(rtnInfo.status==1){
					if(rtnInfo.DataArray!=null)
					{
						Utility.saveUserInfo2SP(mContext, rtnInfo.DataArray);
						refreshUserInfo();
					}
				};
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
			// Entry point for the raw string response.
			String result=responseInfo.result;
			switch (flag) {
			case HttpTags.HTTP_TAG_USERREGISTER:
				// Passing this callback routes the parsed ModelUsrInfo back to the generic
				// onSuccess above.
				JSONParse.getInstance().parseBeanInAsyncTask(flag,
						result, ModelUsrInfo.class, this);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onStart(int flag) {
		}
		
		// A failed request is dropped silently, so the header keeps its previous nickname and
		// icon.
		@Override
		public void onFailure(int flag, String msg) {
		}
	};
}
