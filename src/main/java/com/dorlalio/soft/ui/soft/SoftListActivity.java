/*
 * Shows a paged list of software items for the type passed in the launching intent, with an
 * optional image carousel above it and two tabs that filter the list. initViews reads the intent,
 * sets up the views, shows the progress dialog and requests carousel data. List pages are
 * requested by initDatas, which onLoadMore and tab switching call. Both requests share _callback,
 * which routes on the request flag, parses the JSON asynchronously and hands the bean to
 * refreshSofts or refreshSoftsCarousel. mListAll accumulates pages, and mPageIndex tracks the next
 * page to ask for.
 */
package com.dorlalio.soft.ui.soft;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.SoftListAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelSoftCarousel;
import com.dorlalio.soft.model.ModelSoftList;
import com.dorlalio.soft.ui.SearchActivity;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.CycleViewPager.CycleViewPager;
import com.solrolio.frame.views.CycleViewPager.utils.ViewFactory;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableListView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

public class SoftListActivity extends BaseActivity {

    @Override
    public int setLayout() {
        // initViews and the request methods use these two objects without null checks, so they
        // must exist by the time initViews runs.
        mHttpClient = new HttpClient(mcontext);
        mCustomProgressDialog = CustomProgressDialog.createDialog(mcontext);
        return R.layout.act_soft_list;
    }

    private CycleViewPager mCycleViewPager;
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<ModelSoftCarousel.DataArray> infos = new ArrayList<ModelSoftCarousel.DataArray>();
    private LinearLayout mLytBanner;
    private TextView txtSoftListNone;
    private TextView txtScreenSoft1;
    private TextView txtScreenSoft2;

    private PullToRefreshLayout mPtrl;
    private PullableListView mPtrlList;

    private SoftListAdapter mSoftListAdapter;
    private List<ModelSoftList.DataArray> mListAll = new ArrayList<>();
    /**
     * Tab filter sent with each list request; "1" and "2" match the two tab views, and it is
     * blanked when no type id is passed.
     */
    private String mTabId = "1";
    /**
     * Stays 0 when the intent lacks "TypeId", which hides the tabs and blanks mTabId.
     */
    private int mTypeId;
    /**
     * 1-based page number for the next list request; it is advanced only after a non-empty page
     * arrives.
     */
    private int mPageIndex = 1;
    private String mTypeName = "软件列表";

    @Override
    public void initViews() {

        Intent intent = getIntent();
        if (intent != null) {
            mTypeId = intent.getIntExtra("TypeId", 0);
            // Without a type the tab filter becomes an empty string and the tab bar below is
            // hidden, so the list cannot be filtered by tab.
            if (mTypeId == 0) {
                mTabId = "";
            }
            mTypeName = intent.getStringExtra("TypeName");
        }

        ImageView imgBack = (ImageView) findViewById(R.id.common_action_bar_back);
        imgBack.setVisibility(View.VISIBLE);
        TextView txtTitle = (TextView) findViewById(R.id.common_action_bar_title);
        txtTitle.setText(mTypeName);

        LinearLayout lytTabs = (LinearLayout) findViewById(R.id.lyt_softlist_tabs);
        if (mTypeId == 0) {
            lytTabs.setVisibility(View.GONE);
        }

        txtSoftListNone = (TextView) findViewById(R.id.txt_soft_list_none);
        txtScreenSoft1 = (TextView) findViewById(R.id.txt_screen_soft_1);
        txtScreenSoft2 = (TextView) findViewById(R.id.txt_screen_soft_2);

        // Initial styles mark the first tab as selected, matching mTabId's default of "1".
        txtScreenSoft1.setTextColor(getResources().getColor(R.color.s_white));
        txtScreenSoft2.setTextColor(getResources().getColor(R.color.s_dark_gray));
        txtScreenSoft1.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_left_seclected));
        txtScreenSoft2.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_right_normal));

        mLytBanner = (LinearLayout) findViewById(R.id.lyt_sofylist_banner);
        // The banner stays hidden until addSlideImages receives a non-empty carousel.
        mLytBanner.setVisibility(View.GONE);
        mCycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);

        mPtrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        mPtrlList = (PullableListView) findViewById(R.id.content_view);
        // Only pull-up loading is enabled; onRefresh below is empty, so pulling down does nothing.
        mPtrlList.setPullStatus(PullableStatus.PULL_UP);

        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Each pull-up fetches the page in mPageIndex and appends it to what is already
                // shown.
                initDatas();
            }
        });

        mPtrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SoftListActivity.this, SoftInfoActivity.class);
                // The position indexes directly into mListAll, the list handed to the adapter.
                intent.putExtra("SoftId", mListAll.get(position).Id);
                startActivity(intent);
            }
        });

        txtSoftListNone.setVisibility(View.GONE);
        // The empty message and the list both start hidden; refreshSofts or the empty-first-page
        // branch in the callback reveals one of them.
        mPtrl.setVisibility(View.GONE);

        // The dialog is dismissed by whichever callback ends a request.
        mCustomProgressDialog.show();
        getSlideImages();
    }

    /**
     * Clears loaded items and restarts paging at page 1, then notifies the adapter so the visible
     * list is redrawn.
     */
    public void reset() {
        mListAll.clear();
        mPageIndex = 1;

        if (mSoftListAdapter != null) {
            mSoftListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDatas() {
        // The request runs 200 ms later on a Handler bound to the calling thread's looper. Its
        // arguments are type id, tab id, page number and page size "10"; after two non-empty pages
        // mPageIndex is 3, so the call asks for page "3".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 4: 软件列表请求
                mHttpClient.getData(HttpTags.HTTP_TAG_GETSOFTLST, _callback, mTypeId + "", mTabId, mPageIndex + "", "10");
            }
        }, 200);
    }

    /**
     * 异步请求获取轮播图数据
     */
    private void getSlideImages() {
        // Uses the same 200 ms delayed post as initDatas, but only the type id is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 6: 轮播图请求
                mHttpClient.getData(HttpTags.HTTP_TAG_GETSOFTCAROUSEL, _callback, mTypeId + "");
            }
        }, 200);
    }

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ModelSoftCarousel.DataArray info, int position, View imageView) {
            // Clicks act only in cycle mode with a non-null item, opening the detail screen for
            // that carousel item's Id.
            if (mCycleViewPager.isCycle() && null != info) {
                position = position - 1;
                Intent intent = new Intent(SoftListActivity.this, SoftInfoActivity.class);
                intent.putExtra("SoftId", info.Id);
                startActivity(intent);
            }
        }
    };

    // 轮播图
    private void addSlideImages(List<ModelSoftCarousel.DataArray> array) {
        // A null or empty carousel returns early and leaves the banner hidden.
        if (null == array || array.size() == 0) {
            return;
        }
        mLytBanner.setVisibility(View.VISIBLE);

        // Only items with a non-empty BannerImage are kept, so infos may hold fewer entries than
        // array.
        for (int i = 0; i < array.size(); i++) {
            if (!TextUtils.isEmpty(array.get(i).BannerImage)) {
                infos.add(array.get(i));
            }
        }

        if (infos.isEmpty()) {
            return;
        }

        // 首尾各多加一张，用于循环轮播
        views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).BannerImage));

        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(this, infos.get(i).BannerImage));
        }

        // For infos A, B, C the views become C, A, B, C, A, which is five views for three items.
        views.add(ViewFactory.getImageView(this, infos.get(0).BannerImage));

        mCycleViewPager.setCycle(true);

        mCycleViewPager.setWheel(true);

        mCycleViewPager.setData(views, infos, mAdCycleViewListener);
        mCycleViewPager.setTime(2000);
        // 设置圆点指示图标组居中显示
        mCycleViewPager.setIndicatorCenter();
    }

    public void BackspaceCallBack(View v) {
        finish();
    }

    public void SearchCallBack(View v) {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Handles clicks on both tab views: both are first styled as unselected, then the clicked one
     * is highlighted.
     */
    public void ScreeningSoftTypes(View v) {
        txtScreenSoft1.setTextColor(getResources().getColor(R.color.s_dark_gray));
        txtScreenSoft2.setTextColor(getResources().getColor(R.color.s_dark_gray));
        txtScreenSoft1.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_left_normal));
        txtScreenSoft2.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_right_normal));

        switch (v.getId()) {
            case R.id.txt_screen_soft_1:
                txtScreenSoft1.setTextColor(getResources().getColor(R.color.s_white));
                txtScreenSoft1.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_left_seclected));

                // A reload happens only when the tab actually changes, so tapping the current tab
                // does not refetch. reset runs first so the new tab starts from page 1 with an
                // empty list.
                if (!TextUtils.equals(mTabId, "1")) {
                    mTabId = "1";
                    reset();
                    initDatas();
                }
                break;
            case R.id.txt_screen_soft_2:
                txtScreenSoft2.setTextColor(getResources().getColor(R.color.s_white));
                txtScreenSoft2.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundrect_bar_right_seclected));

                if (!TextUtils.equals(mTabId, "2")) {
                    mTabId = "2";
                    reset();
                    initDatas();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and returns true to consume the event; other keys go to
            // super.
            case KeyEvent.KEYCODE_BACK:
                SoftListActivity.this.finish();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both are assigned in setLayout.
     */
    private CustomProgressDialog mCustomProgressDialog;
    private HttpClient mHttpClient;
    // 网络请求回调
    private OnRequestCallBack _callback = new OnRequestCallBack() {
        // Nothing is done when a request starts.
        @Override
        public void onStart(int flag) {
        }

        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
            // This is the raw response body, and the flag below picks the model class it is parsed
            // into.
            String result = responseInfo.result;
            switch (flag) {
                case HttpTags.HTTP_TAG_GETSOFTLST:
                    // HTTP_TAG_GETSOFTLST parses the list and HTTP_TAG_GETSOFTCAROUSEL parses the carousel off the main thread.
                    // The parsed bean comes back through onSuccess(flag, entity) with the same
                    // flag.
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result, ModelSoftList.class, this);
                    break;
                case HttpTags.HTTP_TAG_GETSOFTCAROUSEL:
                    JSONParse.getInstance().parseBeanInAsyncTask(flag, result, ModelSoftCarousel.class, this);
                    break;
                default:
                    break;
            }
        }

        // Receives the parsed bean from JSONParse; the flag decides which model to cast to. Status
        // 1 means success, and any other status shows the bean's info as a toast.
        @Override
        public <T> void onSuccess(int flag, T entity) {
            switch (flag) {
                case HttpTags.HTTP_TAG_GETSOFTLST: {
                    ModelSoftList softsList = (ModelSoftList) entity;
                    if (softsList.status == 1) {
                        List<ModelSoftList.DataArray> array = softsList.DataArray;

                        // Load-more state is ended only while the list is shown; before the first
                        // non-empty page the list is hidden.
                        if (mPtrl.getVisibility() == View.VISIBLE) {
                            // 0: 成功
                            mPtrl.loadmoreFinish(0);
                        }

                        // A non-empty page is appended and the page counter advanced, so page 1
                        // with 10 items moves mPageIndex to 2. An empty page after earlier pages
                        // only ends the loading state and keeps the list as it is.
                        if (array != null && array.size() > 0) {
                            refreshSofts(array);
                            mPageIndex++;
                        } else if (mListAll.isEmpty()) {// 第1页就为空：显示"暂无"
                            txtSoftListNone.setVisibility(View.VISIBLE);
                            mPtrl.setVisibility(View.GONE);
                        }
                    } else {
                        if (mPtrl.getVisibility() == View.VISIBLE) {
                            // 1: 失败
                            mPtrl.loadmoreFinish(1);
                        }
                        ToastUtil.showToast(mcontext, softsList.info);
                    }
                }
                break;
                case HttpTags.HTTP_TAG_GETSOFTCAROUSEL: {
                    ModelSoftCarousel softsCarousel = (ModelSoftCarousel) entity;
                    if (softsCarousel.status == 1) {
                        List<ModelSoftCarousel.DataArray> array = softsCarousel.DataArray;
                        // The array may be null here; addSlideImages returns early in that case.
                        refreshSoftsCarousel(array);
                    } else {
                        ToastUtil.showToast(mcontext, softsCarousel.info);
                    }
                }
                break;
            }
            // Dismissed after either parsed result, whatever its status.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public <T> void onSuccess(int flag, List<T> entitysList) {
            // List-form results are not used here; only the dialog is closed.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public void onFailure(int flag, String strMsg) {
            ToastUtil.showToast(mcontext, "网络异常");
            // Uses the same failure code 1 as a non-1 status, and likewise only when the list is
            // visible.
            if (mPtrl.getVisibility() == View.VISIBLE) {
                // 1: 失败
                mPtrl.loadmoreFinish(1);
            }

            mCustomProgressDialog.dismiss();
        }
    };

    /**
     * 显示轮播图的数据
     */
    protected void refreshSoftsCarousel(List<ModelSoftCarousel.DataArray> array) {
        addSlideImages(array);
    }

    /**
     * 追加并显示软件数据
     */
    protected void refreshSofts(List<ModelSoftList.DataArray> array) {
        // When called from onSuccess the array is non-empty, so the list is shown and the empty
        // message hidden.
        mListAll.addAll(array);
        if (mListAll == null || mListAll.size() <= 0) {
            txtSoftListNone.setVisibility(View.VISIBLE);
            mPtrl.setVisibility(View.GONE);
        } else {
            txtSoftListNone.setVisibility(View.GONE);
            mPtrl.setVisibility(View.VISIBLE);
        }

        // The adapter is created on the first non-empty page and set on the list; later calls only
        // notify it of the change.
        if (mSoftListAdapter == null) {
            mSoftListAdapter = new SoftListAdapter(this, mListAll, R.layout.item_softlist);
            mPtrlList.setAdapter(mSoftListAdapter);
        } else {
            mSoftListAdapter.notifyDataSetChanged();
        }
    }
}
