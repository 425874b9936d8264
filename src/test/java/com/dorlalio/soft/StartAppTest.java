package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlalio.soft.ui.WelcomeActivity;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the app launched from its LAUNCHER activity against the web-service stand-in, as a user
 * goes on (splash, guide, home); prints what the home screen shows and saves it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenHomeAndRegistersDevice() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper's clock by three seconds so that posts delayed for the splash
		// run before the logo background is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, welcome.findViewById(R.id.img_logo_bg).getVisibility());
		// A non-empty SP_KEY_USER_ID in shared preferences is the sign that the device was
		// registered.
		waitFor(() -> !"".equals(SPUtils.get(welcome, Constants.SP_KEY_USER_ID, "")));

		android.support.v4.view.ViewPager pager = welcome.findViewById(R.id.viewPager);
		pager.setCurrentItem(2);
		// Runs whatever the page change posted before any page is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();// 只有最后一页可点
		}
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class, next).setup();
		waitFor(() -> texts(home.get().getWindow().getDecorView()).contains("3-6岁"));
		String screen = texts(home.get().getWindow().getDecorView());
		System.out.println("== home screen ==\n" + screen);
		save(home.get(), new File("target/home.png"));
	}

	@Test
	public void laterRunGoesStraightHome() {
		SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), Constants.SP_KEY_FRIST,
				Constants.SP_KEY_FRIST_VALUE_NO);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(IndexActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void viewLinkOpensDetails() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dorlalio://soft?type=0&id=3"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
		// No looper idle is needed: the link is handled during setup, so the started intent is
		// already recorded.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SoftInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("SoftId", 0));
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is INVISIBLE or GONE is dropped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Texts come out depth first, one per line, with empty ones left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static void save(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotEquals(0, png.length());
	}
}
