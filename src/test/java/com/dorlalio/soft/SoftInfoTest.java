/*
 * Drives the details screen of app 3: the loaded fields, the expandable description, the
 * screenshot strip and its preview, opening a recommended app and voting for the first comment. A
 * second test covers app 2, which has no comments, the download link of seed apps 1 to 12, and id
 * 999, which the server rejects. open and text are also used by ShareTest.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.solrolio.frame.views.PhotoExpolor.PhotoExpolorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** App details against the stand-in. */
public class SoftInfoTest extends AppTest {

	/**
	 * Runs the activity through its full start with only SoftId set; the fields fill later, which
	 * is why callers wait on the title before reading them.
	 */
	static SoftInfoActivity open(int softId) {
		Intent intent = new Intent().putExtra("SoftId", softId);
		return Robolectric.buildActivity(SoftInfoActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowInfoScreenshotsRecommendationsAndComments() throws Exception {
		final SoftInfoActivity info = open(3);
		final ListView comments = info.findViewById(R.id.lst_pingluns_soft);
		final GridView recommended = info.findViewById(R.id.grd_softList_softInfo);
		// The button's text sits in its private mText field and is read by reflection; it is
		// checked before and after loading, so loading must leave it as it is.
		assertEquals("下载", ReflectionHelpers.getField(info.findViewById(R.id.pgb_soft_info_download_bottom), "mText"));
		waitFor(() -> text(info, R.id.txt_title_soft_info).equals("宝宝儿歌")
				&& comments.getAdapter() != null && recommended.getAdapter() != null);
		assertEquals("下载", ReflectionHelpers.getField(info.findViewById(R.id.pgb_soft_info_download_bottom), "mText"));
		// With half-star steps the bar snaps: 4.8 on 5 stars of 2 progress units each is
		// round(9.6) = 10, which reads back as 5.0.
		assertEquals(5f, ((RatingBar) info.findViewById(R.id.rtb_soft_info)).getRating(), 0.01);// 4.8，步长0.5
		assertEquals("200.29KB", text(info, R.id.txt_size_soft_info));
		assertEquals("3.2w", text(info, R.id.txt_see_count_soft_info));
		assertEquals("经典儿歌随时听", text(info, R.id.txt_desc_soft_info));
		assertEquals("免费", text(info, R.id.txt_free_soft_info));
		assertEquals(4, recommended.getAdapter().getCount());
		assertTrue(comments.getAdapter().getCount() >= 2);

		// 介绍：点开全文，再收起
		info.findViewById(R.id.epd_txt1).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.epd_txt2).getVisibility());
		info.findViewById(R.id.img_expand_info).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.epd_txt1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.epd_txt2).getVisibility());

		// 截图：三张排成一条，滑到第三张，点它打开预览
		LinearLayout arts = info.findViewById(R.id.lyt_soft_art_container);
		LinearLayout strip = (LinearLayout) arts.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		for (int i = 0; i < 3; i++) {// each shown as wide as its picture, in whatever order they land
			ImageView shot = (ImageView) strip.getChildAt(i);
			// A width above both paddings means the decoded picture, not only the padding, gives
			// the view its size.
			waitFor(() -> shot.getDrawable() != null && shot.getWidth() > shot.getPaddingLeft() + shot.getPaddingRight());
		}
		ImageView third = (ImageView) strip.getChildAt(2);
		HorizontalScrollView slide = (HorizontalScrollView) arts.getParent();
		assertTrue(slide.canScrollHorizontally(1));
		// Scrolling by the whole strip width overshoots; HorizontalScrollView clamps the scroll to
		// the end.
		slide.scrollBy(strip.getWidth(), 0);// swiped to the end: the third is in view
		// The third shot's right edge in the scroll view's content is arts.left + strip.left +
		// third.right; the shot is in view once the visible window's right edge reaches it.
		assertTrue(slide.getScrollX() + slide.getWidth() >= arts.getLeft() + strip.getLeft() + third.getRight());
		third.performClick();
		Intent photo = shadowOf(info).getNextStartedActivity();
		assertEquals(PhotoExpolorActivity.class.getName(), photo.getComponent().getClassName());
		PhotoExpolorActivity explorer = Robolectric.buildActivity(PhotoExpolorActivity.class, photo).setup().get();
		assertEquals("3/3", text(explorer, R.id.txt_photo_explorer_index));

		// 推荐：点一项打开该应用的详情
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getIntExtra("SoftId", 0) != 3);

		// 支持第一条评论：成功后列表重取，计数加一
		final TextView cool = comments.getChildAt(0).findViewById(R.id.txt_cool_item_comment_single_softinfo);
		final int before = count(cool);
		cool.performClick();
		// The first row is looked up anew on each check rather than reusing cool, since the
		// refetched list may rebuild its rows.
		waitFor(() -> count((TextView) comments.getChildAt(0)
				.findViewById(R.id.txt_cool_item_comment_single_softinfo)) == before + 1);
	}

	@Test
	public void unknownAppShowsServerInfoAndNoCommentsSaysSo() throws Exception {
		final SoftInfoActivity none = open(2);
		waitFor(() -> none.findViewById(R.id.txt_pingluns_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.lst_pingluns_soft).getVisibility());

		// every seed app but 英语儿歌 has a file to download
		for (int id = 1; id <= 12; id++) {
			String reply = CommentTest.post("GetSoftInfo", "softId", "" + id, "userId", "0");
			// The reply doubles as the assertion message; id 7 must have an empty AppUrl and every
			// other id a non-empty one.
			assertEquals(reply, id != 7, !reply.contains("\"AppUrl\":\"\""));
		}

		ShadowToast.reset();
		final SoftInfoActivity unknown = open(999);
		waitFor(() -> "应用不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(unknown, R.id.txt_title_soft_info));
	}

	/** 支持(3) -> 3 */
	static int count(TextView t) {
		String s = t.getText().toString();
		// Parses what lies between the first '(' and the first ')'. With no ')' the end index is
		// -1 and substring throws, and anything but a number there makes parseInt throw.
		return Integer.parseInt(s.substring(s.indexOf('(') + 1, s.indexOf(')')));
	}
}
