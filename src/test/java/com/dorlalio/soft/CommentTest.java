/*
 * Covers the comment screens of an app's details: the list with paging and support votes, the
 * reply page for one comment, writing a comment with a star rating, and the refusals for empty
 * text, a missing app and a logged-out user. Each test is logged in as user 7 by logIn, builds
 * activities with Robolectric from the intents the previous screen started, and waits for server
 * replies with waitFor. post writes data straight to the server to prepare cases, and pullUp
 * drives the pull-to-refresh layout by touch to load the next page.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalio.soft.ui.soft.CommentCallBackListActivity;
import com.dorlalio.soft.ui.soft.MyCommentionActivity;
import com.dorlalio.soft.ui.soft.SoftCommentListActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.views.pulltorefresh.PullToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Comment list with paging, replies, writing a comment with stars, and the rules under them. */
public class CommentTest extends AppTest {

	/**
	 * Runs before each test, after AppTest points the app at the server; user id 7 makes the
	 * screens treat the user as logged in, and the name 用户7 in replies comes from it.
	 */
	@Before
	public void logIn() {
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.SP_KEY_USER_ID, "7");
	}

	@Test
	public void listRepliesAndWriteAComment() throws Exception {
		// 详情页 "全部评论" -> 评论列表
		SoftInfoActivity info = SoftInfoTest.open(6);
		info.findViewById(R.id.txt_pinglun_all).performClick();
		Intent toList = shadowOf(info).getNextStartedActivity();
		final SoftCommentListActivity list = Robolectric.buildActivity(SoftCommentListActivity.class, toList).setup().get();
		final ListView rows = list.findViewById(R.id.content_view);
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals("英语老师", text(rows.getChildAt(0), R.id.txt_name_item_comment_single_softinfo));
		// 支持：成功后从第1页重取
		final int cool = SoftInfoTest.count(rows.getChildAt(0).findViewById(R.id.txt_cool_item_comment_single_softinfo));
		rows.getChildAt(0).findViewById(R.id.txt_cool_item_comment_single_softinfo).performClick();
		// Exactly one row together with the raised support count shows the list was fetched again
		// from the first page, not appended to.
		waitFor(() -> rows.getChildCount() == 1 && SoftInfoTest.count(
				rows.getChildAt(0).findViewById(R.id.txt_cool_item_comment_single_softinfo)) == cool + 1);

		// 点 "回复" 打开该楼的回复页，回复楼主，再回复这条回复
		rows.getChildAt(0).findViewById(R.id.txt_comment_item_comment_single_softinfo).performClick();
		Intent toReplies = shadowOf(list).getNextStartedActivity();
		final CommentCallBackListActivity replies = Robolectric.buildActivity(CommentCallBackListActivity.class, toReplies).setup().get();
		// The reply page opens on the tapped comment, shown as floor 1楼.
		assertEquals("1楼", text(replies.getWindow().getDecorView(), R.id.txt_floors_item_comment_callback));
		final ListView replyRows = replies.findViewById(R.id.content_view);
		// 反对楼主：计数就地加一，再点不再发送
		replies.findViewById(R.id.txt_bad_item_comment_callback).performClick();
		waitFor(() -> text(replies.getWindow().getDecorView(), R.id.txt_bad_item_comment_callback).equals("已反对(1)"));
		replies.findViewById(R.id.txt_cool_item_comment_callback).performClick();
		// Once opposed, a support tap is refused as well, so a comment takes one vote either way.
		assertEquals("您已反对过了", ShadowToast.getTextOfLatestToast());
		EditText edit = replies.findViewById(R.id.edt_comment_info_comment_callback);
		edit.setText("说得对");
		// The send handler is called directly with a null view, in place of a click on the send
		// button.
		replies.SendAComment(null);
		waitFor(() -> replyRows.getChildCount() == 1);
		assertEquals("说得对", text(replyRows.getChildAt(0), R.id.epd_content_item_comment_single_softinfo));
		assertEquals("1#", text(replyRows.getChildAt(0), R.id.txt_floors_item_comment_single_softinfo));
		replyRows.getChildAt(0).findViewById(R.id.txt_comment_item_comment_single_softinfo).performClick();
		// Tapping reply on a reply aims the hint at that reply's author, and the text sent next is
		// stored as the author prefix, a tab and the message.
		assertEquals("回复用户7:", edit.getHint().toString());
		edit.setText("谢谢");
		replies.SendAComment(null);
		waitFor(() -> replyRows.getChildCount() == 2
				&& "回复用户7\t谢谢".equals(text(replyRows.getChildAt(1), R.id.epd_content_item_comment_single_softinfo)));
		// 反对一条回复：列表重取
		replyRows.getChildAt(1).findViewById(R.id.txt_bad_item_comment_single_softinfo).performClick();
		waitFor(() -> replyRows.getChildCount() == 2 && SoftInfoTest.count(
				replyRows.getChildAt(1).findViewById(R.id.txt_bad_item_comment_single_softinfo)) == 1);

		// 写评论：评星和内容，发表后回到列表，列表重取并显示 "我已评论"
		list.findViewById(R.id.txt_want2comment).performClick();
		Intent toWrite = shadowOf(list).getNextStartedActivity();
		final MyCommentionActivity write = Robolectric.buildActivity(MyCommentionActivity.class, toWrite).setup().get();
		((RatingBar) write.findViewById(R.id.rtb_my_comment)).setRating(4);
		((EditText) write.findViewById(R.id.edt_my_comment)).setText("字母歌很好听");
		write.findViewById(R.id.common_action_bar_opare).performClick();
		write.findViewById(R.id.common_action_bar_opare).performClick();// 连点两下只发表一次
		waitFor(write::isFinishing);
		// The writing screen finishes with result code 1000, and receiveResult delivers it to the
		// list as the system would, which makes the list fetch its rows again.
		assertEquals(1000, shadowOf(write).getResultCode());
		shadowOf(list).receiveResult(toWrite, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		waitFor(() -> rows.getChildCount() == 2);
		// Splitting with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces:
		// one copy gives 2 pieces and a count of 1, showing the double tap reached the server
		// once.
		assertEquals(1, post("GetCommentList", "softId", "6", "commentId", "-1", "pageIndex", "1", "pageSize", "10",
				"userId", "7").split("字母歌很好听", -1).length - 1);
		assertEquals("字母歌很好听", text(rows.getChildAt(0), R.id.epd_content_item_comment_single_softinfo));
		assertEquals(4f, ((RatingBar) rows.getChildAt(0).findViewById(R.id.rtb_item_comment_single_softinfo)).getRating(), 0.01);
		assertEquals("我已评论", text(list.getWindow().getDecorView(), R.id.txt_want2comment));
	}

	@Test
	public void emptyCommentRefusedAndServerRefusalShown() throws Exception {
		// 空内容不发表
		Intent intent = new Intent().putExtra("SoftId", 6);
		final MyCommentionActivity write = Robolectric.buildActivity(MyCommentionActivity.class, intent).setup().get();
		((RatingBar) write.findViewById(R.id.rtb_my_comment)).setRating(3);
		((EditText) write.findViewById(R.id.edt_my_comment)).setText("   ");
		// Text of spaces alone counts as empty, so the content is trimmed before the check.
		write.findViewById(R.id.common_action_bar_opare).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		// 服务端拒绝（应用不存在）：显示其 info，页面不关
		intent = new Intent().putExtra("SoftId", 999);
		final MyCommentionActivity bad = Robolectric.buildActivity(MyCommentionActivity.class, intent).setup().get();
		((RatingBar) bad.findViewById(R.id.rtb_my_comment)).setRating(3);
		((EditText) bad.findViewById(R.id.edt_my_comment)).setText("好");
		bad.findViewById(R.id.common_action_bar_opare).performClick();
		waitFor(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bad.isFinishing());

		// 列表请求被拒：显示 info，列表不出现
		ShadowToast.reset();
		final SoftCommentListActivity list = Robolectric.buildActivity(SoftCommentListActivity.class, intent).setup().get();
		waitFor(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list.findViewById(R.id.txt_comment_list_none).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.refresh_view).getVisibility());

		// 未登录：提示并弹出对话框，"返回登陆" 去 "我的" 页
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.SP_KEY_USER_ID, "");
		MyCommentionActivity guest = Robolectric.buildActivity(MyCommentionActivity.class, intent).setup().get();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_utils).performClick();
		// The dialog's confirm starts a screen with PageIndex 2 and closes the writing screen.
		assertEquals(2, shadowOf(guest).getNextStartedActivity().getIntExtra("PageIndex", 0));
		assertTrue(guest.isFinishing());
		// Restores the login for the rest of the test.
		logIn();

		// 空回复不发表
		Intent replies = new Intent().putExtra("SoftId", 3).putExtra("CommentId", 2);
		CommentCallBackListActivity reply = Robolectric.buildActivity(CommentCallBackListActivity.class, replies).setup().get();
		reply.SendAComment(null);
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagingAdvancesOnlyOnNonEmptyPage() throws Exception {
		// Eleven comments go straight to the server for app 12, one more than the page size of 10,
		// so the first page is full and the second holds one.
		for (int i = 1; i <= 11; i++) {
			post("SetSoftComment", "softId", "12", "commentId", "-1", "userId", "9", "commentInfo", "c" + i, "star", "3");
		}
		Intent intent = new Intent().putExtra("SoftId", 12);
		final SoftCommentListActivity list = Robolectric.buildActivity(SoftCommentListActivity.class, intent).setup().get();
		final ListView rows = list.findViewById(R.id.content_view);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
		pullUp(list);
		waitFor(() -> rows.getAdapter().getCount() == 11);
		// The page after the second is empty: loading stops and the count stays at 11, so the page
		// index is not moved past the empty page.
		pullUp(list);// 第3页为空
		waitFor(() -> !isLoading(list));
		assertEquals(11, rows.getAdapter().getCount());
		// 再有10条后第3页有1条：仍请求第3页
		for (int i = 12; i <= 21; i++) {
			post("SetSoftComment", "softId", "12", "commentId", "-1", "userId", "9", "commentInfo", "c" + i, "star", "3");
		}
		pullUp(list);
		// Comments come newest first: with 21 stored, page 3 holds only c1, already shown, so
		// asking page 3 again appends it as row 12, index 11.
		waitFor(() -> rows.getAdapter().getCount() == 12);
		assertEquals("c1", ((com.dorlalio.soft.model.ModelCommentListItem.DataArray) rows.getAdapter().getItem(11)).Comment);
	}

	/** 上拉加载：先滚到底，再向上拖过触发距离后松手 */
	static void pullUp(Activity a) throws Exception {
		// Selects the last row and waits until the list can no longer scroll down, then sends a
		// touch down at y 400, moves to 200 and 50, and lifts, all with one timestamp: a 350-pixel
		// drag upward.
		ListView list = a.findViewById(R.id.content_view);
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> !list.canScrollList(1));
		PullToRefreshLayout layout = a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	static boolean isLoading(Activity a) {
		// Treats a non-zero vertical offset of the list as a load still in progress.
		return a.findViewById(R.id.content_view).getTranslationY() != 0;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 直接向替身服务端写数据（准备用） */
	static String post(String method, String... kv) throws Exception {
		// Builds a form body starting key=k and appends each key and value pair, values
		// URL-encoded in UTF-8: post("X", "a", "b c") sends key=k&a=b+c to the service URL plus
		// /X. kv must hold whole pairs; the reply must contain "status":1 and is returned whole.
		StringBuilder body = new StringBuilder("key=k");
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.WEB_SERVICE + "/" + method).openConnection();
		// Turning output on makes HttpURLConnection send a POST when the body is written.
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("\"status\":1"));
		return reply;
	}
}
