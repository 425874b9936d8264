package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalio.soft.api.JSONParse;
import com.dorlalio.soft.api.OnRequestCallBack;
import com.dorlalio.soft.model.BaseModel;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.news.NewsInfoActivity;
import com.dorlalio.soft.ui.soft.MyCommentionActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.utils.SPUtils;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The news tab with paging, news details with view count, related news and comments. */
public class NewsTest extends AppTest {

	@Test
	public void newsTabOpensDetailsWithViewCountRelatedNewsAndComments() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class,
				new Intent().putExtra("PageIndex", 1)).setup().get();
		View root = ((android.view.ViewGroup) index.findViewById(R.id.fly_index_content)).getChildAt(1);// home, news, me
		final ListView list = root.findViewById(R.id.content_view);
		// 8 rows is the first page of the news tab.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());// loading dialog gone

		// the newest first; a pull-up asks for page 2, which is empty: nothing is added
		pullUp(root.findViewById(R.id.refresh_view), list);
		// The list is shifted up while the load-more footer shows. It returns to 0 when loading
		// ends.
		assertTrue(list.getTranslationY() < 0);// loading
		waitFor(() -> list.getTranslationY() == 0);
		assertEquals(8, list.getAdapter().getCount());
		// a failed pull-up ends its loading too
		String service = Constants.WEB_SERVICE;
		// No server listens on a closed local port, so the request fails and the failure path must
		// clear the footer.
		Constants.WEB_SERVICE = "http://127.0.0.1:" + closedPort() + "/api";
		pullUp(root.findViewById(R.id.refresh_view), list);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && list.getTranslationY() == 0);
		// Restored so the following requests reach the service again.
		Constants.WEB_SERVICE = service;

		// A null convertView builds a new row, independent of which rows the list has laid out.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("如何培养孩子的阅读习惯", text(first, R.id.txt_title_item_news_lst));
		// Kept to check that the details screen shows the same view count.
		String views = text(first, R.id.txt_see_item_news_lst);
		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("NewsId", 0));

		NewsInfoActivity info = openNews(open);
		assertEquals(views, text(info.getWindow().getDecorView(), R.id.txt_see_news_info));
		// share opens the platform grid and shares nothing before a platform is picked
		OnekeyShare.sLastShare = null;
		info.findViewById(R.id.common_action_bar_search).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(null, OnekeyShare.sLastShare);
		// related news (4 nearest) and the news' comments
		ListView related = info.findViewById(R.id.lst_news);
		assertEquals(4, related.getAdapter().getCount());
		ListView comments = info.findViewById(R.id.lst_apps);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
		View second = related.getAdapter().getView(0, null, related);
		assertEquals("幼儿识字不宜过早过多", text(second, R.id.txt_title_item_news_list_single));
		related.performItemClick(second, 0, 0);
		assertEquals(2, shadowOf(info).getNextStartedActivity().getIntExtra("NewsId", 0));

		// the detail counted one view (a request sent once the detail came): opened again it shows one more
		int before = Integer.parseInt(views.replace(",", ""));
		// Queries the service until the stored count is one above the shown one. For example, a
		// shown "1,234" expects "ViewCount":1235.
		waitFor(() -> CommentTest.post("GetNewsInfo", "newsId", "1", "userId", "0").contains("\"ViewCount\":" + (before + 1)));
		NewsInfoActivity again = openNews(open);
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.txt_see_news_info)
				.replace(",", "").equals("" + (before + 1)));

		// back on the list it reloads; a tap before the reply does nothing, after it opens the news
		again.BackspaceCallBack(null);
		// Handing the result back starts the list's reload.
		result(index, open, again);
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Touch events go through the list's own tap handling, which performItemClick would skip.
		// This matters while the list is reloading.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, row.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing was started, so the tap during the reload was ignored.
		assertEquals(null, shadowOf(index).getNextStartedActivity());
		waitFor(() -> list.getAdapter().getCount() == 8);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(1, shadowOf(index).getNextStartedActivity().getIntExtra("NewsId", 0));
	}

	@Test
	public void newsCommentWrittenOnceThenVoted() throws Exception {
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.SP_KEY_USER_ID, "41");// logged in
		NewsInfoActivity info = openNews(new Intent().putExtra("NewsId", 4), "和孩子一起画画的五个小游戏");
		click(info, "我要评论");
		Intent write = shadowOf(info).getNextStartedActivity();
		assertEquals(4, write.getIntExtra("NewsId", 0));
		MyCommentionActivity mine = Robolectric.buildActivity(MyCommentionActivity.class, write).setup().get();
		((RatingBar) mine.findViewById(R.id.rtb_my_comment)).setRating(4);
		((EditText) mine.findViewById(R.id.edt_my_comment)).setText("亲子画画很有意思");
		mine.findViewById(R.id.common_action_bar_opare).performClick();
		// Submitting is asynchronous. The screen finishes once the comment is accepted.
		waitFor(mine::isFinishing);
		// The result lets the details screen update its label and reload its comments.
		result(info, write, mine);

		// commented: the label says so, the list shows it, a second comment is refused
		assertEquals("我已评论", text(info.getWindow().getDecorView(), R.id.txt_news_info_want2comment));
		ListView comments = info.findViewById(R.id.lst_apps);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
		View row = comments.getAdapter().getView(0, null, comments);// newest first
		assertEquals("亲子画画很有意思", text(row, R.id.epd_content_item_comment_single_softinfo));
		click(info, "我已评论");
		assertEquals("您已评论", ShadowToast.getTextOfLatestToast());

		// a vote for it reloads the list
		row.findViewById(R.id.txt_cool_item_comment_single_softinfo).performClick();
		// The vote is sent asynchronously. The wait ends when the reloaded first row shows one
		// vote.
		waitFor(() -> text(comments.getAdapter().getView(0, null, comments),
				R.id.txt_cool_item_comment_single_softinfo).equals("支持(1)"));
		click(info, "查看全部");
		assertEquals(4, shadowOf(info).getNextStartedActivity().getIntExtra("NewsId", 0));
	}

	@Test
	public void unknownNewsShowsInfoTextAndBadReplyAnswersFailure() throws Exception {
		// status != 1: the server's info text is shown, the fields stay empty
		NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class,
				new Intent().putExtra("NewsId", 999)).setup().get();
		// The server's own info text is shown as a toast for an unknown news id.
		waitFor(() -> "资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(info.getWindow().getDecorView(), R.id.txt_title_news_info));

		// a reply that is not JSON of the model answers onFailure
		final String[] failed = new String[1];
		// The flag is handed back unchanged, so the failure message starts with "8".
		JSONParse.getInstance().parseBeanInAsyncTask(8, "<html>502 Bad Gateway</html>", BaseModel.class,
				new OnRequestCallBack() {
					public void onFailure(int flag, String msg) { failed[0] = flag + msg; }
					public void onStart(int flag) { }
					public void onSuccess(int flag, ResponseInfo<String> info) { }
					// Marks a wrong success, so a reply parsed as the model fails the assertion
					// below.
					public <T> void onSuccess(int flag, T obj) { failed[0] = "success"; }
					public <T> void onSuccess(int flag, List<T> objects) { }
				});
		waitFor(() -> failed[0] != null);
		assertEquals("8数据解析失败", failed[0]);
	}

	/**
	 * The title of news 1, which the tab's first row opens.
	 */
	private static NewsInfoActivity openNews(Intent open) throws Exception {
		return openNews(open, "如何培养孩子的阅读习惯");
	}

	private static NewsInfoActivity openNews(Intent open, String title) throws Exception {
		NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class, open).setup().get();
		ListView related = info.findViewById(R.id.lst_news);
		// The title appears only after the detail reply, and the related list after its own reply.
		// Both are awaited before the title is checked.
		waitFor(() -> !text(info.getWindow().getDecorView(), R.id.txt_title_news_info).isEmpty()
				&& related.getAdapter() != null);
		assertEquals(title, text(info.getWindow().getDecorView(), R.id.txt_title_news_info));
		return info;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(android.app.Activity to, Intent request, android.app.Activity from) {
		// A result is only handed back from a screen that has finished.
		assertTrue(from.isFinishing());
		// Uses the code and data the finished screen set, as recorded by its shadow.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Clicks the view that shows this text (buttons wired by android:onClick have no id). */
	static void click(android.app.Activity activity, String label) {
		View v = find(activity.getWindow().getDecorView(), label);
		// performClick returns false when the view has no click listener, so an unwired label
		// fails here.
		assertTrue("no " + label, v != null && v.performClick());
	}

	/**
	 * Depth first, with the root checked first. Returns the first TextView whose whole text equals
	 * the label, or null when there is none.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = find(((android.view.ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A user's pull-up on a pull-to-refresh layout, once its list is scrolled to the end. */
	static void pullUp(View layout, ListView list) {
		// The pull-up loads more only when the list cannot scroll further, so the last row is
		// selected first.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("list not at its end", !list.canScrollList(1));
		long t = SystemClock.uptimeMillis();
		// A 400-pixel upward drag within 100 ms: down at y 400, move to 0, up at 0.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 0, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
	}
}
