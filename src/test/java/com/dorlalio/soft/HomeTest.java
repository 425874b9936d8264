/*
 * Drives IndexActivity under Robolectric to check the home screen: the paged level grid with its
 * dot indicator, the recommended apps and news lists, and which screens their taps start with
 * which extras. openHome builds the activity from an intent and stores the level pager and both
 * lists in fields that waitLoaded and the tests read, so it must run before either. The second
 * test opens on the tab picked by the PageIndex extra, tells the selected tab by its text colour
 * and the container's texts, then feeds detail results back with request codes 769 and 770 to see
 * which lists reload.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.news.NewsInfoActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.ui.soft.SoftListActivity;
import com.dorlalio.soft.ui.soft.SoftTypesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home (levels, recommended apps, news) and the three tabs of IndexActivity. */
public class HomeTest extends AppTest {

	/**
	 * Set by openHome and replaced on each call.
	 */
	private IndexActivity home;
	private ViewPager levels;
	private ListView apps;
	private ListView news;

	/**
	 * setup() takes the activity through create, start and resume, so its views exist before
	 * findViewById runs.
	 */
	private void openHome(Intent intent) throws Exception {
		home = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		levels = home.findViewById(R.id.vp_study_level);
		apps = home.findViewById(R.id.lst_apps);
		news = home.findViewById(R.id.lst_news);
	}

	private void waitLoaded() throws Exception {
		// 8 levels at 6 a page give 2 pages, so a count of 2 marks the reply; levels.getAdapter()
		// is not null-checked because the pager already holds the placeholder page.
		waitFor(() -> apps.getAdapter() != null && news.getAdapter() != null && levels.getAdapter().getCount() == 2);
	}

	/**
	 * Reads the resource id the dot's drawable was built from through its shadow, so it can be
	 * compared with R.drawable ids; each child of dots is cast to ImageView.
	 */
	private static int dotRes(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsLevelsAppsNewsAndOpensThem() throws Exception {
		openHome(new Intent());
		// before the reply: one page of 6 placeholders, which open nothing
		GridView placeholders = (GridView) levels.getChildAt(0);
		// Only the placeholder page exists at this point; the tap below must start nothing.
		assertEquals(6, placeholders.getCount());
		placeholders.performItemClick(placeholders.getChildAt(0), 0, 0);
		// getNextStartedActivity consumes what it returns, so each later call sees only activities
		// started after this one.
		assertNull(shadowOf(home).getNextStartedActivity());
		waitLoaded();
		// 8 levels: pages of 6 and 2, one dot a page, the shown page's dot focused
		LinearLayout dots = home.findViewById(R.id.lyt_point);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_focused, dotRes(dots, 0));
		levels.setCurrentItem(1);
		// Idling the main looper runs the page-change callbacks before the dots are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.page_indicator_unfocused, dotRes(dots, 0));
		assertEquals(R.drawable.page_indicator_focused, dotRes(dots, 1));
		GridView page2 = (GridView) levels.getChildAt(1);
		assertEquals(2, page2.getCount());
		assertEquals(6, ((GridView) levels.getChildAt(0)).getCount());

		// a level opens its types
		page2.performItemClick(page2.getChildAt(1), 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SoftTypesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(8, next.getIntExtra("TypeId", 0));
		assertEquals("六年级", next.getStringExtra("TypeName"));

		// 3 recommended apps (newest first) and 3 news (newest first) open their details
		assertEquals(3, apps.getAdapter().getCount());
		assertEquals(3, news.getAdapter().getCount());
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("SoftId", 0));
		news.performItemClick(news.getChildAt(0), 0, 0);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("NewsId", 0));

		// "more" apps opens the recommended list (type 0)
		home.findViewById(R.id.txt_soft_list_index_more).performClick();
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(SoftListActivity.class.getName(), next.getComponent().getClassName());
		// A default of -1 tells a missing extra apart from the recommended type 0.
		assertEquals(0, next.getIntExtra("TypeId", -1));
	}

	@Test
	public void tabsSwitchAndDetailsResultsRefreshLists() throws Exception {
		// PageIndex 2 (as the screens that log in send) opens on "me"
		openHome(new Intent().putExtra("PageIndex", 2));
		waitLoaded();
		View tabs = home.findViewById(R.id.fly_index_content);
		TextView tabIndex = home.findViewById(R.id.txt_tab_index);
		TextView tabNews = home.findViewById(R.id.txt_tab_news);
		// The selected tab shows bg_blue text, so the colour is read as an int from resources for
		// comparison.
		int blue = home.getResources().getColor(R.color.bg_blue);
		assertEquals(blue, ((TextView) home.findViewById(R.id.txt_tab_center)).getCurrentTextColor());
		// A missing "推荐软件" means the home page is not shown in the tab container.
		assertTrue(StartAppTest.texts(tabs).indexOf("推荐软件") < 0);
		tabIndex.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(StartAppTest.texts(tabs).contains("推荐软件"));
		assertEquals(blue, tabIndex.getCurrentTextColor());

		// "more" news on home switches to the news tab
		home.findViewById(R.id.txt_news_list_index_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(blue, tabNews.getCurrentTextColor());
		assertTrue(StartAppTest.texts(tabs).contains("信息资讯"));
		assertTrue(StartAppTest.texts(tabs).indexOf("推荐软件") < 0);

		// back from app details (769) reloads the apps, from news details (770) both news lists
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Intent details = shadowOf(home).getNextStartedActivity();
		// Both lists keep 3 rows after a reload, so a reload is detected by the adapter reference
		// changing.
		Adapter oldApps = apps.getAdapter(), oldNews = news.getAdapter();
		shadowOf(home).receiveResult(details, 769, null);
		waitFor(() -> apps.getAdapter() != oldApps);
		assertEquals(3, apps.getAdapter().getCount());
		assertEquals(oldNews, news.getAdapter());
		// The news tab's list sits inside the tab container under the id content_view.
		ListView newsTab = tabs.findViewById(R.id.content_view);
		waitFor(() -> newsTab.getAdapter() != null && newsTab.getAdapter().getCount() > 3);
		int newsCount = newsTab.getAdapter().getCount();
		shadowOf(home).receiveResult(details, 770, null);
		// Code 770 empties the news tab before any reply arrives, so the count reads 0 at once.
		assertEquals(0, newsTab.getAdapter().getCount());// the news tab starts again from page 1
		// Both the home news list and the news tab must reload, the tab back to its earlier count.
		waitFor(() -> news.getAdapter() != oldNews && newsTab.getAdapter().getCount() == newsCount);
	}
}
