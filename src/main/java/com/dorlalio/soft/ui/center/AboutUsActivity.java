/*
 * Shows the follow-us screen with two contact rows, each given a 24 dp icon. Tapping a row opens a
 * popup from the shared POPWindow singleton, anchored on the title view. The two handlers differ
 * only in the integer they pass.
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
import com.solrolio.frame.utils.DensityUtils;
import com.solrolio.frame.utils.DrawUtils;
import com.solrolio.frame.views.POPWindow;

public class AboutUsActivity extends BaseActivity {

	@Override
	public int setLayout() {
		
		return R.layout.act_about_us;
	}

	/**
	 * The title is kept as a field because both popup handlers use it as their anchor view.
	 */
	private TextView txtTitle;
	
	@Override
	public void initViews() {
		// 返回按钮
		final ImageView imgBack = (ImageView) this.findViewById(R.id.common_action_bar_back);
		imgBack.setVisibility(View.VISIBLE);
		// 标题
		txtTitle = (TextView) this.findViewById(R.id.common_action_bar_title);
		txtTitle.setText("关注我们");
		// 搜索按钮
		ImageView imgSearch = (ImageView) this.findViewById(R.id.common_action_bar_search);
		imgSearch.setVisibility(View.INVISIBLE);
		
		TextView txtWX = (TextView) findViewById(R.id.txt_about_us_wx);
		TextView txtWeiBo = (TextView) findViewById(R.id.txt_about_us_weibo);
		
		// Both icons share this 24 dp size, converted to pixels for the screen density.
		int width = DensityUtils.dp2px(this, 24);
		int height = DensityUtils.dp2px(this, 24);
		
		DrawUtils.setViewDrawable(this, txtWX, R.drawable.ic_weichat, width, height, 0);
		DrawUtils.setViewDrawable(this, txtWeiBo, R.drawable.ic_weibo, width, height, 0);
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
	
	// 开发者微信
	public void AboutUsWX(View v){
		// The value 1 here and 2 in AboutUsWeiBo are the only difference between the handlers;
		// POPWindow chooses what to show from it.
		POPWindow.GetSingleTon().showWindow_AboutUs(mcontext, txtTitle,1);
	}
	
	// 开发者微博
	public void AboutUsWeiBo(View v){
		POPWindow.GetSingleTon().showWindow_AboutUs(mcontext, txtTitle,2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to the same finish as the toolbar button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackspaceCallBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
