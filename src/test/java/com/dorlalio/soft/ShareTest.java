/*
 * Opens the details of app 3 and taps the action-bar button that shows the share popup. It checks
 * the three cells of the popup's grid, then clicks the second cell and reads the parameters
 * OnekeyShare keeps in its static sLastShare. The last toast is the one OnekeyShare.show raises
 * after a share.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalio.soft.ui.soft.SoftInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** Share from the details page through the platform grid to the sharing stand-in. */
public class ShareTest extends AppTest {

	@Test
	public void shareGridSendsTheAppToThePickedPlatform() throws Exception {
		// sLastShare is static and keeps the previous share, so it is cleared here; that way the
		// null check before the click shows that this click set it.
		OnekeyShare.sLastShare = null;
		final SoftInfoActivity info = SoftInfoTest.open(3);
		// The title and text asserted below match the loaded details, so nothing is tapped until
		// the title view shows the app's name.
		waitFor(() -> SoftInfoTest.text(info, R.id.txt_title_soft_info).equals("宝宝儿歌"));

		info.findViewById(R.id.common_action_bar_search).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView grid = pop.getContentView().findViewById(R.id.grd_pop_share);
		// every platform the grid lists has its icon and name
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			android.view.View each = grid.getAdapter().getView(i, null, grid);
			ImageView icon = each.findViewById(R.id.img_icon_item_studylevel_grd);
			assertTrue(icon.getVisibility() == android.view.View.VISIBLE && icon.getDrawable() != null);
			assertFalse(((TextView) each.findViewById(R.id.txt_title_item_studylevel_grd)).getText().toString().isEmpty());
		}
		android.view.View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("微信朋友圈", ((TextView) cell.findViewById(R.id.txt_title_item_studylevel_grd)).getText().toString());

		assertNull(OnekeyShare.sLastShare);
		// Position 1 with id 1 picks the second cell; WechatMoments, expected below, is also
		// second in ShareSDK.getPlatformList.
		grid.performItemClick(cell, 1, 1);
		assertFalse(pop.isShowing());
		Map<String, String> share = OnekeyShare.sLastShare;
		assertEquals("WechatMoments", share.get("platform"));
		assertEquals("[应用推荐]宝宝儿歌", share.get("title"));
		assertEquals("经典儿歌随时听", share.get("text"));
		// Only the path endings are checked, so the host the files come from does not matter.
		assertTrue(share.get("url").endsWith("/files/app3.apk"));
		assertTrue(share.get("imageUrl").endsWith("/files/icon3.png"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
