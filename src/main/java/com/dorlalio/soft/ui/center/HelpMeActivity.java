/*
 * A static help screen whose content comes entirely from its layout. The code only sets up the
 * shared action bar: the back button is visible, the title is set and the search button is hidden.
 */
package com.dorlalio.soft.ui.center;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalio.soft.R;
import com.dorlalio.soft.ui.SearchActivity;
import com.solrolio.frame.activity.base.BaseActivity;

public class HelpMeActivity extends BaseActivity {

	@Override
	public int setLayout() {
		return R.layout.act_helpme;
	}

	@Override
	public void initViews() {
		// 返回按钮
		final ImageView imgBack = (ImageView) this.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		// 标题
		final TextView txtTitle = (TextView) this.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("帮助");
		// 搜索按钮
		ImageView imgSearch = (ImageView) this.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initDatas() {
		
	}
	
	// 返回按钮单击事件
	public void BackspaceCallBack(View v) {
		finish();
	}
	
	// 搜索按钮单击事件
	public void SearchCallBack(View v) {
		Intent intent = new Intent(this,SearchActivity.class);
		this.startActivity(intent);
	}
	
	// 物理按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through BackspaceCallBack, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
