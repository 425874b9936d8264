package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.ui.soft.SoftListActivity;
import com.dorlalio.soft.ui.soft.SoftTypesActivity;
import com.dorlalio.soft.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Types of a level -> app list of a type: banner carousel, two tabs, paging on pull-up. */
public class AppListTest extends AppTest {

	private static SoftTypesActivity openTypes(int levelId, String levelName) {
		Intent open = new Intent().putExtra("TypeId", levelId).putExtra("TypeName", levelName);
		// setup() runs the activity through create, start and resume, which starts its loading.
		return Robolectric.buildActivity(SoftTypesActivity.class, open).setup().get();
	}

	private static SoftListActivity openList(int typeId, String typeName) {
		Intent open = new Intent().putExtra("TypeId", typeId).putExtra("TypeName", typeName);
		return Robolectric.buildActivity(SoftListActivity.class, open).setup().get();
	}

	/** The view at the path of child indices (the grids sit inside the GridLayout stand-in's own grid). */
	private static View child(View v, int... path) {
		for (int i : path) {
			// Every index on the path except the last must point to a ViewGroup.
			v = ((ViewGroup) v).getChildAt(i);
		}
		return v;
	}

	private static void assertOpensList(SoftTypesActivity types, int typeId, String title) {
		// getNextStartedActivity removes the intent it returns, so later checks see only newer
		// starts.
		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals(SoftListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(typeId, next.getIntExtra("TypeId", 0));
		assertEquals(title, next.getStringExtra("TypeName"));
	}

	@Test
	public void levelTypesOpenAppListOfType() throws Exception {
		SoftTypesActivity types = openTypes(1, "0-3岁");
		ListView withChildren = types.findViewById(R.id.list_soft_types);
		ViewGroup single = types.findViewById(R.id.lyt_item_soft_type_gridlist_root);
		waitFor(() -> withChildren.getAdapter() != null && single.getChildCount() > 0);
		assertEquals("0-3岁", ((TextView) types.findViewById(R.id.common_action_bar_title)).getText().toString());

		// 语文启蒙 has two sub-types: a head (4 apps) and cells padded to 6
		assertEquals(1, withChildren.getAdapter().getCount());
		ViewGroup grid = (ViewGroup) child(withChildren, 0, 0, 0);
		TextView head = (TextView) child(grid, 0, 0);
		assertEquals("语文启蒙\n(4)", head.getText().toString());
		assertEquals(types.getResources().getColor(R.color.s_dark_red), head.getCurrentTextColor());
		// This is the head plus 6 cells. Cells 1 and 2 are the two sub-types, and from 3 on the
		// cells are disabled padding.
		assertEquals(7, grid.getChildCount());
		assertFalse(grid.getChildAt(3).isEnabled());
		View cell = grid.getChildAt(1);
		assertEquals("识字(2)", ((TextView) child(cell, 0)).getText().toString());
		cell.performClick();
		// The title joins level, type and sub-type with "-".
		assertOpensList(types, 111, "0-3岁-语文启蒙-识字");

		// 数学启蒙 has none: a tile of its own
		ViewGroup tiles = (ViewGroup) child(single, 0, 0);
		assertEquals(1, tiles.getChildCount());
		View tile = child(tiles, 0, 0);
		assertEquals(types.getResources().getColor(R.color.bg_blue),
				((TextView) child(tile, 0)).getCurrentTextColor());
		tile.performClick();
		assertOpensList(types, 102, "0-3岁-数学启蒙");
	}

	@Test
	public void emptyTypeAndUnknownLevelOnlyToast() throws Exception {
		// 六年级's only type (数学) has no apps: tapping it says so and opens nothing
		SoftTypesActivity types = openTypes(8, "六年级");
		ViewGroup single = types.findViewById(R.id.lyt_item_soft_type_gridlist_root);
		waitFor(() -> single.getChildCount() > 0);
		child(single, 0, 0, 0, 0).performClick();
		assertEquals("该分类下暂无应用！", ShadowToast.getTextOfLatestToast());
		// null means the tap started no activity.
		assertNull(shadowOf(types).getNextStartedActivity());

		// a reply with status 0 shows its info text
		SoftTypesActivity unknown = openTypes(99, "?");
		waitFor(() -> "学段不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) unknown.findViewById(R.id.lyt_item_soft_type_gridlist_root)).getChildCount());
	}

	/** One turn of the carousel's wheel (every 2 s), then the slide settles. */
	private static void turnsTo(ViewPager banner, int page) throws Exception {
		waitFor(() -> {
			// computeScroll steps the slide animation on each poll.
			banner.computeScroll();
			// from the copy of the first page it jumps back to the real first page, never to the leading copy
			assertNotEquals(0, banner.getCurrentItem());
			// A page has settled when scrollX is exactly page × width.
			return banner.getCurrentItem() == page && banner.getScrollX() == page * banner.getWidth();
		});
	}

	private static int dotRes(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void appListShowsBannerAndTabs() throws Exception {
		SoftListActivity list = openList(101, "0-3岁-语文启蒙");
		ListView rows = list.findViewById(R.id.content_view);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
		assertEquals("0-3岁-语文启蒙", ((TextView) list.findViewById(R.id.common_action_bar_title)).getText().toString());

		// banners of apps 1, 3, 4 (their own request): pages with a copy at each end, one dot each
		waitFor(() -> list.findViewById(R.id.lyt_sofylist_banner).getVisibility() == View.VISIBLE);
		ViewPager banner = list.findViewById(R.id.viewPager);
		LinearLayout dots = list.findViewById(R.id.layout_viewpager_indicator);
		// 3 banners plus a copy at each end make 5 pages, with real pages 1 to 3. Page p shows dot
		// p-1.
		assertEquals(5, banner.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(1, banner.getCurrentItem());
		turnsTo(banner, 2);
		assertEquals(R.drawable.page_indicator_focused, dotRes(dots, 1));
		banner.getChildAt(0).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), next.getComponent().getClassName());
		// App 3 is the second banner's app, shown on page 2.
		assertEquals(3, next.getIntExtra("SoftId", 0));
		turnsTo(banner, 3);
		// From page 3 the wheel passes through the copy on page 4 and lands back on page 1, so dot
		// 0 is focused again.
		turnsTo(banner, 1);
		assertEquals(R.drawable.page_indicator_focused, dotRes(dots, 0));
		assertEquals(R.drawable.page_indicator_unfocused, dotRes(dots, 2));

		// the other tab reloads from page 1; tapping the shown tab again does not
		TextView hot = list.findViewById(R.id.txt_screen_soft_2);
		hot.performClick();
		assertEquals(list.getResources().getColor(R.color.s_white), hot.getCurrentTextColor());
		// The list is cleared as soon as the tab switches, before the reload.
		assertEquals(0, rows.getAdapter().getCount());
		waitFor(() -> rows.getAdapter().getCount() == 4);
		hot.performClick();
		// This is checked without waiting: a reload would have cleared the list at once.
		assertEquals(4, rows.getAdapter().getCount());

		// a row opens its app
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("SoftId", 0));
	}

	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Each pullUp builds new events from the same start time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// These are 15 moves of 20px. The finger covers 300px upward, giving an offset of -150,
		// well past the 60px trigger at density 1.
		for (int y = 380; y >= 100; y -= 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private static int pageIndex(SoftListActivity list) throws Exception {
		// This reads the private field by name, so renaming it breaks the test.
		Field f = SoftListActivity.class.getDeclaredField("mPageIndex");
		f.setAccessible(true);
		return f.getInt(list);
	}

	@Test
	public void pullUpPagesOnlyPastNonEmptyPages() throws Exception {
		// the recommended list (type 0) has no tabs; its 5 apps fit on page 1
		SoftListActivity list = openList(0, "推荐应用");
		assertEquals(View.GONE, list.findViewById(R.id.lyt_softlist_tabs).getVisibility());
		ListView rows = list.findViewById(R.id.content_view);
		// and its banner, shown above them, has come before the list is scrolled to its bottom
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5
				&& list.findViewById(R.id.lyt_sofylist_banner).getVisibility() == View.VISIBLE);
		// The page index is the next page to request.
		assertEquals(2, pageIndex(list));

		// pulling up at the bottom asks for page 2, which is empty: nothing added, still page 2 next
		rows.setSelection(4);
		// Wait for the selection to reach the last row, so the list can scroll no further and
		// pulling up is allowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < 2; i++) {
			pullUp(list.findViewById(R.id.refresh_view));
			// While loading, the content rests at minus the trigger distance, which is 60px at
			// density 1.
			assertEquals(-60f, rows.getTranslationY(), 0.1);
			waitFor(() -> rows.getTranslationY() == 0);
			assertEquals(5, rows.getAdapter().getCount());
			assertEquals(2, pageIndex(list));
		}

		// a failed pull-up ends its loading too
		String service = Constants.WEB_SERVICE;
		// A closed port makes the request fail. The static value is put back afterwards for the
		// requests that follow.
		Constants.WEB_SERVICE = "http://127.0.0.1:" + closedPort() + "/api";
		pullUp(list.findViewById(R.id.refresh_view));
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && rows.getTranslationY() == 0);
		Constants.WEB_SERVICE = service;

		// a type without apps says so
		SoftListActivity none = openList(110, "六年级-数学");
		waitFor(() -> none.findViewById(R.id.txt_soft_list_none).getVisibility() == View.VISIBLE);
		// With no apps, the pull layout and its list are hidden entirely.
		assertEquals(View.GONE, none.findViewById(R.id.refresh_view).getVisibility());

		// an unknown type: status 0 shows the info text, no list
		SoftListActivity unknown = openList(999, "?");
		waitFor(() -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, unknown.findViewById(R.id.refresh_view).getVisibility());
	}
}
