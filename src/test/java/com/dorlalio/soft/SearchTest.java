/*
 * Drives SearchActivity to check keyword search and its stored history of keywords. The first test
 * searches a word matching 12 apps and pulls up for pages of 10, 2 and none; the second fills the
 * history past its limit of 20, reads it from shared preferences through history(), and checks
 * that a fresh activity lists it as tags and that clearing empties it. Search and clear buttons
 * are pressed through NewsTest.click, which finds a view by its text.
 */
package com.dorlalio.soft;

import static com.dorlalio.soft.NewsTest.click;
import static com.dorlalio.soft.NewsTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.ui.SearchActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search with paged results, and its history of keywords. */
public class SearchTest extends AppTest {

	@Test
	public void searchPagesResultsAndOpensAnApp() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Before any search the empty-history label is shown.
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_tag_cloud_view_none).getVisibility());

		// "。" is in every app's text: 12 results, a page of 10, then 2, then none
		((EditText) search.findViewById(R.id.common_edt_search_bar2)).setText("。");
		click(search, "搜索");
		ListView list = search.findViewById(R.id.content_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// Once results show, the tag cloud is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.lyt_tag_cloud_view_8).getVisibility());
		pullUp(search.findViewById(R.id.refresh_view), list);
		// The second page adds 2 (10 + 2 = 12); translationY back at 0 marks the end of loading.
		waitFor(() -> list.getAdapter().getCount() == 12 && list.getTranslationY() == 0);
		pullUp(search.findViewById(R.id.refresh_view), list);
		// Page 3 is empty, so the count stays 12.
		waitFor(() -> list.getTranslationY() == 0);
		assertEquals(12, list.getAdapter().getCount());

		// the same word again after clearing the box: page 1 shown once
		search.findViewById(R.id.common_search_bar2_clear).performClick();
		((EditText) search.findViewById(R.id.common_edt_search_bar2)).setText("。");
		click(search, "搜索");
		// Searching again gives 10 rather than 20: page 1 replaces the list instead of appending.
		waitFor(() -> list.getAdapter().getCount() == 10);

		// the most downloaded first; a tap opens its details
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("宝宝儿歌", ((TextView) first.findViewById(R.id.txt_title_softlist_item)).getText().toString());
		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("SoftId", 0));
	}

	@Test
	public void historyKeepsTwentyNewestFirstAndTagTapSearches() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = search.findViewById(R.id.common_edt_search_bar2);
		// 21 distinct keywords, one more than the 20 kept, so k1 falls out.
		for (int i = 1; i <= 21; i++) {
			edit.setText("k" + i);
			click(search, "搜索");
		}
		edit.setText("k5");// a repeat moves to the front
		click(search, "搜索");
		// Whitespace only counts as empty and is refused with a toast.
		edit.setText("   ");// empty: refused, history unchanged
		click(search, "搜索");
		assertEquals("请输入有效关键字", ShadowToast.getTextOfLatestToast());
		String expected = "k5";
		// Expected order is k5, then k21 down to k2 with k5 skipped: 20 entries.
		for (int i = 21; i >= 2; i--) {
			expected += i == 5 ? "" : "|k" + i;
		}
		assertEquals(expected, history(search));

		// shown again as tags, newest first; a tap searches that tag
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ViewGroup tags = search.findViewById(R.id.tag_cloud_view_8);
		assertEquals(20, tags.getChildCount());
		assertEquals("k5", ((TextView) tags.getChildAt(0)).getText().toString());
		// The last tag sitting below the first shows the tags wrap into rows.
		assertTrue(tags.getChildAt(19).getTop() > tags.getChildAt(0).getTop());// in rows
		// Child 1 is k21; the tap fills the box and moves k21 to the front of the history.
		tags.getChildAt(1).performClick();
		assertEquals("k21", ((EditText) search.findViewById(R.id.common_edt_search_bar2)).getText().toString());
		// "k21|k5|k20" is 10 characters, so substring(0, 10) covers exactly the first three
		// entries.
		assertEquals("k21|k5|k20", history(search).substring(0, 10));
		TextView none = search.findViewById(R.id.txt_hint_cloud_view_none);
		waitFor(() -> none.getVisibility() == View.VISIBLE);// no app matches "k21"

		// clear history
		SearchActivity cleared = Robolectric.buildActivity(SearchActivity.class).setup().get();
		click(cleared, "清除历史");
		assertEquals("", history(cleared));
		assertEquals(View.GONE, cleared.findViewById(R.id.tag_cloud_view_8).getVisibility());
		assertEquals(View.VISIBLE, cleared.findViewById(R.id.txt_tag_cloud_view_none).getVisibility());
	}

	/**
	 * Splits the stored string on '|' and joins it back with '|'; split drops trailing empty
	 * pieces, and an empty value stays "".
	 */
	private static String history(SearchActivity search) {
		String stored = (String) SPUtils.get(search, Constants.SP_KEY_KEYWORD, "");
		return String.join("|", stored.split("\\|"));
	}
}
