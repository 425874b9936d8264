/*
 * Tests the update screen against three packages installed in Robolectric's package manager. It
 * covers the counts in both headers, ignoring and restoring an update, update-all and per-row
 * progress, and the ignore store on its own. fresh runs before each test: it drops the cached
 * singletons and queued download tasks and points downloads at files/dl, where the test places the
 * apk it expects to be installed. row builds the view for a named app from the adapter.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.model.ModelAppUpdate;
import com.dorlalio.soft.model.ModelIgnoreIVersions;
import com.dorlalio.soft.ui.soft.SoftUpdateActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.db.sqlite.util.IgnoreIVersionsOpera;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadOpera;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.download.service.DownloadService;
import com.solrolio.frame.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Newer versions of the installed apps, ignore / restore, update all. */
public class UpdateTest extends AppTest {

	private Application app;

	@Before
	public void fresh() {
		app = RuntimeEnvironment.getApplication();
		// the singletons hold the previous test's database
		ReflectionHelpers.setStaticField(IgnoreIVersionsOpera.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DownloadTaskOpera.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DownloadOpera.class, "sInstance", null);
		// sDownloadTask is static, so tasks from an earlier test would otherwise stay in it.
		BaseApplication.sDownloadTask.clear();
		SPUtils.put(app, Constants.SP_KEY_DOWNLOAD_PATH, app.getFilesDir() + "/dl/");
	}

	@Test
	public void updatesIgnoreRestoreAndUpdateAll() throws Exception {
		install("com.demo.erge", 10, "3.0.0");
		install("com.demo.yingyu", 5, "2.0.0");// listed first, and it has no file
		install("com.demo.tuya", 3, "1.0.0");
		// a version older than the offered one was ignored before: it is offered again
		IgnoreIVersionsOpera.getInstance(app).insert(new ModelIgnoreIVersions(14, "com.demo.yingyu"));

		SoftUpdateActivity act = Robolectric.buildActivity(SoftUpdateActivity.class).setup().get();
		TextView hint1 = act.findViewById(R.id.txt_view_software_update1);
		TextView hint2 = act.findViewById(R.id.txt_view_software_update2);
		// All three apps are offered: yingyu's ignored version 14 is not the version offered now.
		waitFor(() -> "推荐更新(3)".equals(hint1.getText().toString()));
		assertEquals("忽略更新(0)", hint2.getText().toString());
		ListView recommended = act.findViewById(R.id.lst_view_software_update1);
		View erge = row(recommended, "宝宝儿歌");
		assertEquals("3.0.0->3.0.1", text(erge, R.id.txt_version_softupdate_item));
		assertEquals("200.29KB", text(erge, R.id.txt_size_softupdate_item));

		// ignore it: it moves to the ignored list, shown when its header is tapped
		erge.findViewById(R.id.txt_ignore_softupdate_item).performClick();
		assertEquals("推荐更新(2)", hint1.getText().toString());
		assertEquals("忽略更新(1)", hint2.getText().toString());
		// The store keeps the offered version code, 20 for erge, not the installed 10.
		assertEquals(20, (int) IgnoreIVersionsOpera.getInstance(app).query().get("com.demo.erge"));
		ListView ignored = act.findViewById(R.id.lst_view_software_update2);
		assertEquals(View.GONE, ignored.getVisibility());
		act.findViewById(R.id.lyt_view_software_update2).performClick();
		assertEquals(View.VISIBLE, ignored.getVisibility());

		// restore it
		View again = row(ignored, "宝宝儿歌");
		assertEquals("重新提醒", text(again, R.id.txt_ignore_softupdate_item));
		again.findViewById(R.id.txt_ignore_softupdate_item).performClick();
		assertEquals("推荐更新(3)", hint1.getText().toString());
		// Restoring deletes the stored row, so query no longer returns the package.
		assertFalse(IgnoreIVersionsOpera.getInstance(app).query().containsKey("com.demo.erge"));

		// update all goes past the one without a file, installs the one whose file is here and starts the last
		ModelAppUpdate.DataArray here = item(recommended, 1), last = item(recommended, 2);
		// The file is named AppName plus .apk in the dl folder set by fresh; its presence is what
		// makes update-all install the app rather than download it.
		File apk = new File(app.getFilesDir() + "/dl/", here.AppName + ".apk");
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		shadowOf(app).clearStartedServices();// the stop sent when ignoring
		act.findViewById(R.id.txt_view_software_updateAll).performClick();
		// The install starts at once, with the apk's path as the intent's data.
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		Set<String> started = new HashSet<>();
		// Each check pops one started service and keeps only ACTION_START urls, until the last
		// app's url appears.
		waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedService();
			if (i != null && DownloadService.ACTION_START.equals(i.getAction())) {
				started.add(((FileInfo) i.getSerializableExtra(DownloadService.INTENT_FILE_INFO)).getUrl());
			}
			return started.contains(last.AppUrl);
		});
		// Exactly one download started: yingyu, which has no url, was skipped, and the app whose
		// file exists was installed instead.
		assertEquals(1, started.size());
		assertTrue(ShadowToast.showedToast("[英语儿歌]下载地址为空"));

		// its own button installs it and takes it off the list
		row(recommended, here.AppName).findViewById(R.id.pgb_softupdate).performClick();
		assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
		assertEquals("推荐更新(2)", hint1.getText().toString());

		// a row shows its own progress, also in a view that showed another's
		app.sendBroadcast(new Intent("action_update").putExtra("url", last.AppUrl).putExtra("finished", 50L)
				.putExtra("IsDownloading", 1));
		waitFor(() -> last.progress == 50);
		// After the installed app leaves, the list is yingyu then last, so a fresh view for
		// position 1 shows last at 50.
		View shown = recommended.getAdapter().getView(1, null, recommended);
		assertEquals(50L, (long) ReflectionHelpers.getField(shown.findViewById(R.id.pgb_softupdate), "mProgress"));
		// Reusing that view as convertView for position 0, yingyu with no progress, must reset the
		// bar to 0 instead of keeping 50.
		View reused = recommended.getAdapter().getView(0, shown, recommended);
		assertEquals(0L, (long) ReflectionHelpers.getField(reused.findViewById(R.id.pgb_softupdate), "mProgress"));
	}

	private static ModelAppUpdate.DataArray item(ListView list, int position) {
		return (ModelAppUpdate.DataArray) list.getAdapter().getItem(position);
	}

	@Test
	public void ignoreStoreKeepsOneRowPerPackage() {
		IgnoreIVersionsOpera store = IgnoreIVersionsOpera.getInstance(app);
		store.insert(new ModelIgnoreIVersions(10, "p.a"));
		store.insert(new ModelIgnoreIVersions(12, "p.a"));
		store.insert(new ModelIgnoreIVersions(3, "p.b"));
		// Inserting 12 for p.a after 10 replaces its row, so two packages give two entries and p.a
		// maps to 12.
		Map<String, Integer> map = store.query();
		assertEquals(2, map.size());
		assertEquals(12, (int) map.get("p.a"));
		// deleting needs package and version
		store.delete(new ModelIgnoreIVersions(10, "p.a"));
		// Deleting version 10 leaves p.a in place, because the stored row holds 12.
		assertTrue(store.isExists("p.a"));
		store.delete(new ModelIgnoreIVersions(12, "p.a"));
		assertFalse(store.isExists("p.a"));
		assertTrue(store.isExists("p.b"));
	}

	/**
	 * Adds the package with this versionCode and versionName to Robolectric's package manager, so
	 * the app sees it as installed.
	 */
	static void install(String pkg, int versionCode, String versionName) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = versionName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** The row of the list that shows the app of that name. */
	static View row(ListView list, String name) {
		// Searches the adapter's items rather than the list's children, so rows out of view are
		// found; the returned view is freshly built by getView, not the one on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((ModelAppUpdate.DataArray) list.getAdapter().getItem(i)).AppName)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
