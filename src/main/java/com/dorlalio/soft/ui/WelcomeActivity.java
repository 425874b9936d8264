/*
 * Shows the launch screen: it opens a software or news detail screen when started from a view
 * link, requests user info for this device in the background, and then either moves on to the
 * index screen or shows a three-page guide. The end of the fade animation reads the first-run
 * preference; once Go2Index has stored the 'no' value, later launches skip the guide. When started
 * with reSeeWelcome the logo and fade are skipped and tapping the last guide page just closes the
 * screen. The guide pager, its images and its dot indicators all take one length from imgIdArray.
 */
package com.dorlalio.soft.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorlalio.soft.R;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelUsrInfo;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.news.NewsInfoActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.dorlalio.soft.utils.Utility;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.AppUtil;
import com.solrolio.frame.utils.LogUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private FrameLayout mRelativeLayout; // 欢迎页容器
    private LinearLayout mLytVersion;//显示版本
    private ImageView mImgLogo;//Logo
    private RelativeLayout mRlyWel;

    /**
     * True when reopened only to view the guide again; it skips the logo fade and makes the last
     * page finish instead of opening the index.
     */
    private boolean mReSeeWelcome = false;

    private ViewPager viewPager;
    private ImageView[] tips;
    private ImageView[] mImageViews;
    private int[] imgIdArray; // 图片资源文件
    private Button mBtnWel;

    private HttpClient mHttpClient;

    @Override
    public int setLayout() {
        // setLayout handles the incoming intent and schedules the user request before returning
        // the layout id.
        Intent intent = getIntent();
        if (intent != null) {
            mReSeeWelcome = intent.getBooleanExtra("reSeeWelcome", false);
            String action = intent.getAction();
            // A view link carries 'type' and 'id' query parameters; a missing or non-numeric value
            // throws in parseInt and is ignored, and the welcome screen carries on either way.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String type = uri.getQueryParameter("type");
                    String id = uri.getQueryParameter("id");
                    LogUtil.e("DATA", "TYPE======>" + type);
                    LogUtil.e("DATA", "ID========>" + id);
                    try {
                        int typeint = Integer.parseInt(type);
                        int idint = Integer.parseInt(id);
                        Intent i = new Intent();
                        // 0：软件详情，1：资讯详情
                        if (0 == typeint) {
                            i.setClass(WelcomeActivity.this, SoftInfoActivity.class);
                            i.putExtra("SoftId", idint);
                        } else if (1 == typeint) {
                            i.setClass(WelcomeActivity.this, NewsInfoActivity.class);
                            i.putExtra("NewsId", idint);
                        }
                        // Marks the detail screen as opened from a link; NEW_TASK with CLEAR_TOP
                        // lets it start in a task and removes activities above an existing
                        // instance.
                        i.putExtra("JPSUH", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            }
        }
        mHttpClient = new HttpClient(mcontext);

        // The request is delayed by 200 ms through a Handler on the current thread's looper, and
        // its result arrives in _callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 按设备号获取用户信息（异步）
                mHttpClient.getData(HttpTags.HTTP_TAG_USERREGISTER, _callback, AppUtil.getDeviceIdNoEncrypt(WelcomeActivity.this));
            }
        }, 200);

        return R.layout.act_lyt_welcome;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause of this screen to the JPush SDK; the two calls are paired
        // across onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Handles only the USERREGISTER tag: the raw reply is parsed into ModelUsrInfo with this
     * callback as receiver, then status 1 with data saves the user into preferences, and anything
     * else shows the server's info text; failures and list replies are ignored.
     */
    private OnRequestCallBack _callback = new OnRequestCallBack() {
        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
            String resultStr = responseInfo.result;
            switch (flag) {
                case HttpTags.HTTP_TAG_USERREGISTER:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, resultStr, ModelUsrInfo.class, this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(int flag) {
        }

        @Override
        public <T> void onSuccess(int flag, T responseInfo) {
            switch (flag) {
                case HttpTags.HTTP_TAG_USERREGISTER:
                    ModelUsrInfo userInfo = (ModelUsrInfo) responseInfo;
                    if (userInfo.status == 1 && userInfo.DataArray != null) {
                        Utility.saveUserInfo2SP(mcontext, userInfo.DataArray);
                    } else {
                        ToastUtil.showToast(mcontext, userInfo.info);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int flag, String msg) {
        }

        @Override
        public <T> void onSuccess(int flag, List<T> responseInfos) {

        }

    };

    @Override
    public void initViews() {

        mRelativeLayout = (FrameLayout) findViewById(R.id.flash_rel);
        mLytVersion = (LinearLayout) findViewById(R.id.lyt_wel_version);
        TextView mTxtVersion = (TextView) findViewById(R.id.txt_wel_version);
        // The label is 'v' plus the version name, e.g. 'v1.2' for version name 1.2.
        mTxtVersion.setText("v" + AppUtil.getVerName(mcontext));
        mImgLogo = (ImageView) findViewById(R.id.img_logo_bg);

        // Without the fade the animation listener never runs, so the first-run check and the jump
        // to the index screen are skipped.
        if (mReSeeWelcome) {
            mImgLogo.setVisibility(View.GONE);
            mLytVersion.setVisibility(View.GONE);
        } else {
            // 动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.75f, 1f);
            // Fades from 75% to full opacity over 2000 ms; AnimiationCallBack decides at the end
            // where to go.
            alphaAnimation.setDuration(2000);
            alphaAnimation.setAnimationListener(new AnimiationCallBack());
            mRelativeLayout.startAnimation(alphaAnimation);
        }

        mRlyWel = (RelativeLayout) findViewById(R.id.rly_wel);

        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        mBtnWel = (Button) findViewById(R.id.btn_wel);
        mBtnWel.setVisibility(View.GONE);

        // Three guide images; tips and mImageViews are sized from this array, so adding a drawable
        // here adds both a page and a dot.
        imgIdArray = new int[]{
                R.drawable.guide_1,
                R.drawable.guide_2,
                R.drawable.guide_3
        };

        tips = new ImageView[imgIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each dot is 10 by 10 pixels, since LayoutParams takes raw pixels rather than dp.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            group.addView(imageView);
            // Only the first dot starts focused, matching the pager's start at page 0.
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    @Override
    public void initDatas() {
        // Reads imgIdArray set in initViews, so initViews must have run first or this throws a
        // NullPointerException.
        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);
        }

        // Only the last guide page reacts to taps; with three images that is index 2.
        mImageViews[mImageViews.length - 1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReSeeWelcome) {
                    finish();
                } else {
                    Go2Index(v);
                }
            }
        });

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

    }

    /**
     * Pages are the prebuilt ImageViews themselves, so instantiateItem returns the view as the
     * page key and isViewFromObject compares by identity.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the same ImageView added for that position so it can be added again when the
         * page comes back, as a view with a parent cannot be added twice.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position], 0);
            return mImageViews[position];
        }
    }

    /**
     * Storing the 'no' value means later launches go straight to the index screen when the fade
     * ends.
     */
    public void Go2Index(View v) {
        Intent intent = new Intent(this, IndexActivity.class);
        startActivity(intent);
        SPUtils.put(WelcomeActivity.this, Constants.SP_KEY_FRIST, Constants.SP_KEY_FRIST_VALUE_NO);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setImageBackground(position);
    }

    /**
     * Focuses only the dot at the selected index and unfocuses the rest; e.g. selecting page 1 of
     * 3 focuses tips[1] only.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    private final class AnimiationCallBack implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Defaults to the 'yes' value when nothing is stored, so only an exact 'no' value,
            // written by Go2Index, skips the guide.
            String is_frist = (String) SPUtils.get(WelcomeActivity.this, Constants.SP_KEY_FRIST,
                    Constants.SP_KEY_FRIST_VALUE_YES);
            if (!TextUtils.isEmpty(is_frist)
                    && TextUtils.equals(is_frist, Constants.SP_KEY_FRIST_VALUE_NO)) {
                //调用主页面
                Intent intent = new Intent(WelcomeActivity.this, IndexActivity.class);
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            } else {
                // First run: the flag is stored as 'yes', the auto-install preference is turned
                // on, the logo and version views are hidden, and the screen stays open for the
                // guide pager.
                SPUtils.put(WelcomeActivity.this, Constants.SP_KEY_FRIST, Constants.SP_KEY_FRIST_VALUE_YES);
                SPUtils.put(mcontext, Constants.SP_KEY_IS_AUTO_INSTANLL, true);
                mImgLogo.setVisibility(View.GONE);
                mLytVersion.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
