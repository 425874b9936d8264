/*
 * Main screen holding three fragments in one container, switched by three tab labels. initDatas
 * creates the fragments, adds them all in one transaction, then shows the tab named by the
 * PageIndex extra. setTab shows one fragment and hides the others, so each keeps its state. Detail
 * screens report back through result codes that refresh lists in the fragments.
 */
package com.dorlalio.soft.ui.index;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.solrolio.frame.activity.base.BaseActivity;
import com.solrolio.frame.views.CustomProgressDialog;

/**
 * 主页面：首页 / 资讯 / 我的 三个页签
 */
public class IndexActivity extends BaseActivity {

	private IndexFragment mIndexFragment;
	private NewsFragment mNewsFragment;
	private CenterIndexFragment mCenterIndexFragment;
	/**
	 * Index i in mFragments and mTabs is the same tab: 0, 1 and 2, in the order both arrays are
	 * built.
	 */
	private Fragment[] mFragments;
	private TextView[] mTabs;

	@Override
	public int setLayout() {
		return R.layout.act_index;
	}

	@Override
	public void initViews() {
		mTabs = new TextView[] { (TextView) findViewById(R.id.txt_tab_index),
				(TextView) findViewById(R.id.txt_tab_news),
				(TextView) findViewById(R.id.txt_tab_center) };
		for (int i = 0; i < mTabs.length; i++) {
			// Copied to a final local so each listener keeps its own tab index.
			final int tab = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(tab);
				}
			});
		}
	}

	@Override
	public void initDatas() {
		CustomProgressDialog dialog = CustomProgressDialog.createDialog(mcontext);
		// One progress dialog is shared by all three fragments.
		mIndexFragment = new IndexFragment(mcontext, dialog);
		// 首页"更多资讯"切换到资讯页签
		mIndexFragment.setOnChangeTabListener(new OnChangeTabListener() {
			@Override
			public void post(int tab) {
				setTab(tab);
			}
		});
		mNewsFragment = new NewsFragment(mcontext, dialog);
		mCenterIndexFragment = new CenterIndexFragment(mcontext, dialog);
		mFragments = new Fragment[] { mIndexFragment, mNewsFragment, mCenterIndexFragment };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragments) {
			ft.add(R.id.fly_index_content, f);
		}
		ft.commit();
		// PageIndex: 0 首页, 1 资讯, 2 我的（返回登录）
		setTab(getIntent().getIntExtra("PageIndex", 0));
	}

	/**
	 * 切换页签
	 */
	public void setTab(int tab) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i == tab) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
			// Colour follows the same index check, so the highlighted label always matches the
			// visible fragment.
			mTabs[i].setTextColor(getResources().getColor(
					i == tab ? R.color.bg_blue : R.color.s_gray));
		}
		ft.commit();
	}

	/**
	 * 详情页返回后刷新列表：769 应用详情，770 资讯详情
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode decides; requestCode is ignored and any other code refreshes nothing.
		if (resultCode == 769) {
			mIndexFragment.refreshSoftsData();
		} else if (resultCode == 770) {
			mIndexFragment.refreshNewsData();
			mNewsFragment.refreshNewsData();
		}
	}

	/**
	 * 切换页签的回调
	 */
	public interface OnChangeTabListener {
		void post(int tab);
	}
}
