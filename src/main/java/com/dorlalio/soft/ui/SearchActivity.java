/*
 * Runs a paged keyword search over the software list and keeps a search history. SearchCallBack
 * sends the trimmed keyword with mPageIndex, and the shared callback parses the reply into
 * ModelSoftList, appends its entries to mListAll and advances the page, so a pull-up load-more
 * that calls SearchCallBack again with the same text fetches the next page. Any edit of the search
 * text resets mPageIndex to 1, which makes the next search clear the old results first. Past
 * keywords are stored as one pipe-joined preference string and shown as a tag cloud until the
 * first reply arrives.
 */
package com.dorlalio.soft.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.adapter.SoftListAdapter;
import com.dorlalio.soft.api.HttpClient;
import com.dorlalio.soft.api.HttpTags;
import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.ModelSoftList;
import com.dorlalio.soft.model.ModelSoftList.DataArray;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.http.ResponseInfo;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;
import com.solrolio.frame.views.CustomProgressDialog;
import com.solrolio.frame.views.TagCloudView;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableListView;
import com.solrolio.frame.views.pulltorefresh.pullableview.PullableStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseActivity {

    private CustomProgressDialog mCustomProgressDialog; // 加载框

    //------模块控件--------
    private EditText mEdtSearch;
    private ImageView mImgClr;
    private TextView mTxtLstNone;
    private LinearLayout mLytTagViews;
    private TagCloudView mTagView;
    private TextView mTxtTagViewNone;
    private PullToRefreshLayout mPtrl;
    private PullableListView mPtrlList;

    private SoftListAdapter mSoftListAdapter; // 软件列表适配器

    private HttpClient mHttpClient;

    /**
     * Page to request next; set back to 1 by init and raised by one after each successful reply.
     */
    private int mPageIndex = 1; // 搜索列表数据默认为第一页

    /**
     * All loaded results across pages; the adapter is built on this same list, and item clicks
     * index into it.
     */
    private List<DataArray> mListAll = new ArrayList<DataArray>();

    /**
     * Last keyword searched, compared with the new text to decide between a fresh search and the
     * next page.
     */
    private String mKeyword = "";

    @Override
    public int setLayout() {
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mHttpClient = new HttpClient(mcontext);
        return R.layout.act_search;
    }

    @Override
    public void initViews() {
        mEdtSearch = (EditText) findViewById(R.id.common_edt_search_bar2);
        mImgClr = (ImageView) findViewById(R.id.common_search_bar2_clear);
        mImgClr.setVisibility(View.GONE);

        int width = DensityUtils.dp2px(this, 16);
        int height = DensityUtils.dp2px(this, 16);
        DrawUtils.setViewDrawable(this, mEdtSearch, R.drawable.icon_search, width, height, 0);

        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mEdtSearch.getText().toString())) {
                    mImgClr.setVisibility(View.GONE);
                } else {
                    mImgClr.setVisibility(View.VISIBLE);
                }
                // This also fires for setText from a tag click or the clear button, not only for
                // typing.
                init();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtLstNone = (TextView) findViewById(R.id.txt_hint_cloud_view_none);
        mLytTagViews = (LinearLayout) findViewById(R.id.lyt_tag_cloud_view_8);
        mTagView = (TagCloudView) findViewById(R.id.tag_cloud_view_8);
        mTxtTagViewNone = (TextView) findViewById(R.id.txt_tag_cloud_view_none);

        mPtrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        mPtrlList = (PullableListView) findViewById(R.id.content_view);

        mPtrlList.setPullStatus(PullableStatus.PULL_UP);

        // The pull-down onRefresh below is empty; only onLoadMore does work.
        mPtrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                SearchCallBack(null);// 同一关键字再搜即取下一页
            }
        });

        mPtrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SoftInfoActivity.class);
                // The click position maps straight into mListAll, the list backing the adapter, to
                // pass the chosen entry's Id.
                intent.putExtra("SoftId", mListAll.get(position).Id);
                startActivity(intent);
            }
        });

        mLytTagViews.setVisibility(View.VISIBLE);

        setTags();
    }

    private void setTags() {
        // History is one string with keywords joined by '|'; the separator is escaped because
        // split takes a regular expression.
        String keyword = (String) SPUtils.get(mcontext, Constants.SP_KEY_KEYWORD, "");
        String keys[] = keyword.split("\\|");

        ArrayList<String> mTags = new ArrayList<>();

        for (int i = 0; i < keys.length; i++) {
            mTags.add(keys[i]);
        }
        // An empty stored string still splits into one empty element, so the isEmpty check on the
        // raw string is what shows the empty hint instead of a blank tag.
        if (!TextUtils.isEmpty(keyword) && mTags != null && mTags.size() >= 1) {
            mTxtTagViewNone.setVisibility(View.GONE);

            mTagView.setVisibility(View.VISIBLE);
            mTagView.setTags(mTags);
            mTagView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    if (position == -1) {
                        System.out.println("点击末尾文字");
                    } else {
                        // setText fires the TextWatcher, which resets mPageIndex to 1, so the
                        // search that follows clears the list and starts a fresh first page.
                        mEdtSearch.setText(mTags.get(position));
                        SearchCallBack(null);
                    }
                }
            });
        } else {
            mTagView.setVisibility(View.GONE);
            mTxtTagViewNone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the page is reset; mListAll and mKeyword are left for SearchCallBack to clear.
     */
    protected void init() {
        mPageIndex = 1;
    }

    @Override
    public void initDatas() {
    }

    /*
	 * 返回
	 */
    public void BackspaceCallBack(View v) {
        finish();
    }

    /*
	 * 清除输入框
	 */
    public void ClearSearchCallBack(View v) {
        mEdtSearch.setText("");
    }

    /*
     * 清除搜索历史
     */
    public void ClearSearchHistory(View v) {
        // Storing an empty string makes setTags fall into its no-history branch.
        SPUtils.put(mcontext, Constants.SP_KEY_KEYWORD, "");
        setTags();
        ToastUtil.showToast(mcontext, "已清除所有搜索历史");
    }

    /*
     * 搜索
     */
    public void SearchCallBack(View v) {
        // Trimmed text is used as the keyword; blank or whitespace-only input only shows a toast
        // and sends nothing.
        String key = mEdtSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            // A new keyword, or page 1 after an edit, drops the old results and restarts at page 1;
            // repeating the same keyword keeps the list and fetches the next page.
            if (!TextUtils.equals(key, mKeyword) || mPageIndex == 1) {
                mListAll.clear();
                mPageIndex = 1;
                if (mSoftListAdapter != null) {
                    mSoftListAdapter.notifyDataSetChanged();
                }
            }

            // Remembered here so the next call can compare against it.
            mKeyword = key;

            String keyword = (String) SPUtils.get(mcontext, Constants.SP_KEY_KEYWORD, "");
            String keys[] = keyword.split("\\|");
            List<String> mTogs = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                mTogs.add(keys[i]);
            }
            // Moving the keyword to the front keeps the history newest-first without duplicates.
            if (mTogs.contains(mKeyword)) {
                mTogs.remove(mKeyword);
            }
            mTogs.add(0, mKeyword);
            keyword = "";
            // Keeps at most 20 entries. Example: stored "a|b" and key "b" give [b, a] and then
            // "b|a|"; the trailing separator does no harm because String.split drops trailing
            // empty strings.
            for (int i = 0; i < mTogs.size() && i < 20; i++) {
                keyword += mTogs.get(i);
                // Adds '|' after every entry at index 0 to 18; after index 19 it is added only
                // when a 21st entry exists and is cut off by the loop bound.
                if ((i < mTogs.size() - 1) || i < 19) {
                    keyword += "|";
                }
            }
            SPUtils.put(mcontext, Constants.SP_KEY_KEYWORD, keyword);

            // The page is sent as a string; mPageIndex rises only after a successful reply, so a
            // failed page is requested again on the next load-more.
            mHttpClient.getData(HttpTags.HTTP_TAG_SEARCHBYKEYWORD, callback,
                    mKeyword, mPageIndex + "");
        } else {
            ToastUtil.showToast(this, "请输入有效关键字");
        }
    }


    /**
     * 点击back键关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back always finishes the screen and consumes the key; other keys go to the base
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Shared by every search request: onStart shows the progress dialog, and the raw reply is
     * handed to JSONParse together with this callback, which then receives the parsed
     * ModelSoftList in the typed onSuccess.
     */
    private OnRequestCallBack callback = new OnRequestCallBack() {
        @Override
        public void onSuccess(int flag, ResponseInfo<String> responseInfo) {
            String resultStr = responseInfo.result;
            JSONParse.getInstance().parseBeanInAsyncTask(flag, resultStr, ModelSoftList.class, this);
        }

        @Override
        public void onStart(int flag) {
            mCustomProgressDialog.show();
        }

        @Override
        public <T> void onSuccess(int flag, T entity) {
            ModelSoftList softsList = (ModelSoftList) entity;
            // Status 1 appends the page and advances mPageIndex; any other status ends the
            // load-more with code 1 and shows the server's info text.
            if (softsList.status == 1) {
                List<DataArray> softs = softsList.DataArray;
                mPtrl.setVisibility(View.VISIBLE);
                if (mPtrl != null) {// 正确获取数据 结束加载
                    mPtrl.loadmoreFinish(0);
                }
                refreshSofts(softs);
                mPageIndex++;
            } else {// 未正确获取数据 结束加载
                if (mPtrl != null) {
                    mPtrl.loadmoreFinish(1);
                }
                ToastUtil.showToast(mcontext, softsList.info);
            }
            // The dialog is dismissed on both outcomes here and in onFailure.
            mCustomProgressDialog.dismiss();
        }

        @Override
        public void onFailure(int flag, String msg) {
            ToastUtil.showToast(mcontext, msg);
            mCustomProgressDialog.dismiss();
        }

        @Override
        public <T> void onSuccess(int flag, List<T> entitysList) {
            mCustomProgressDialog.dismiss();
        }

    };


    /**
     * Appends rather than replaces, so pages accumulate until SearchCallBack clears mListAll; the
     * history cloud is hidden once any reply arrives, even an empty one.
     */
    protected void refreshSofts(List<DataArray> softs) {
        mListAll.addAll(softs);

        mLytTagViews.setVisibility(View.GONE);

        if (mListAll == null || mListAll.size() < 1) {
            mTxtLstNone.setVisibility(View.VISIBLE);
        } else {
            mTxtLstNone.setVisibility(View.GONE);
            // The adapter is created once on mListAll itself, so later pages only need
            // notifyDataSetChanged.
            if (mSoftListAdapter == null) {
                mSoftListAdapter = new SoftListAdapter(SearchActivity.this, mListAll, R.layout.item_softlist);
                mPtrlList.setAdapter(mSoftListAdapter);
            } else {
                mSoftListAdapter.notifyDataSetChanged();
            }
        }
    }
}
