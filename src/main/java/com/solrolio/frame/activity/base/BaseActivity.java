/*
 * Gives every screen a fixed startup sequence in onCreate, so subclasses supply only a layout id
 * and two init hooks. initDatas can rely on the views found in initViews and on mcontext being
 * set.
 */
package com.solrolio.frame.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：先设置 mcontext，再设置布局，然后 initViews()、initDatas()
 */
public abstract class BaseActivity extends FragmentActivity {
	protected Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(setLayout());
		initViews();
		initDatas();
	}

	/** 返回布局id */
	public abstract int setLayout();

	/** 初始化控件 */
	public abstract void initViews();

	/** 初始化数据 */
	public abstract void initDatas();
}
