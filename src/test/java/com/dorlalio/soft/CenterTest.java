/*
 * Exercises the me tab of IndexActivity and the screens it opens, each test building activities
 * with Robolectric against the StoreServer that AppTest starts and points the app at. Tests seed
 * files and shared preferences and click views. They then use waitFor to run the main looper until
 * server replies and image downloads show in the views, and check view text, toasts, started
 * intents and stored preferences. The two cache tests first destroy the image loader and rerun the
 * application's onCreate so the loader works in this test's folders. Both need home's six pictures
 * saved before the me tab is shown, which meTabAfterHome and landed arrange.
 */
package com.dorlalio.soft;

import static com.dorlalio.soft.NewsTest.click;
import static com.dorlalio.soft.NewsTest.result;
import static com.dorlalio.soft.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.ui.WelcomeActivity;
import com.dorlalio.soft.ui.center.AboutMeActivity;
import com.dorlalio.soft.ui.center.AboutUsActivity;
import com.dorlalio.soft.ui.center.FeedBackActivity;
import com.dorlalio.soft.ui.center.HelpMeActivity;
import com.dorlalio.soft.ui.center.SettingsActivity;
import com.dorlalio.soft.ui.index.IndexActivity;
import com.dorlalio.soft.ui.soft.DownloadManagerActivity;
import com.dorlalio.soft.ui.soft.SoftUpdateActivity;
import com.dorlalio.soft.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.service.DownloadService;
import com.solrolio.frame.utils.FileUtil;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.views.fileselector.MyFileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** The "me" tab, download settings, about (new version, guide, follow us), help, feedback. */
public class CenterTest extends AppTest {

	@Test
	public void meTabLogsInShowsAndClearsCacheAndOpensScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File cached = new File(FileUtil.getCacheDownloadDir(app), "a.tmp");
		// A 1 MiB file in the cache download folder gives the cache a known megabyte, which is why
		// the expected figure adds 1.0.
		size(cached, 1024 * 1024);
		// With version 2 stored as seen, the about label is expected to carry a right-hand
		// compound drawable, index 2 of getCompoundDrawables.
		SPUtils.put(app, Constants.SP_KEY_APP_VERSION, 2);// a newer version was seen
		ImageLoader.getInstance().destroy();// the loader outlives a test: set it up again for this one's folders
		BaseApplication.getInstance().onCreate();

		ActivityController<IndexActivity> started = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = started.get();
		File pictures = new File(FileUtil.getImageDownloadDir(app));
		// Switches to the me tab only once home's six pictures are saved whole, so the measured
		// cache holds both the sized file and the pictures.
		View me = meTabAfterHome(started, pictures);
		started.pause().resume();// the label is measured again on resume
		// The expected label is 1.0 for the sized file plus the picture folder's size as FileUtil
		// gives it for the argument 3, followed by M; had the folder come to 0.5 the label would
		// read 1.5M.
		String figure = (1.0 + FileUtil.getFileOrFilesSize(pictures.getPath(), 3)) + "M";
		assertEquals(figure, text(me, R.id.txt_center_cache_size));
		assertNotNull(((TextView) me.findViewById(R.id.txt_fra_center_about)).getCompoundDrawables()[2]);

		// log in by the device: the stand-in's user is stored and named
		me.findViewById(R.id.lyt_login_manager_my_center).performClick();
		// Both conditions are awaited: the name comes from the server's user, and the picture
		// count rises from 6 to 7 only once the user's picture is saved whole, so the clearing
		// below must also remove it.
		waitFor(() -> text(me, R.id.txt_name_my_center).startsWith("用户") && landed(pictures) == 7);// and the user's
		// get returns the empty default when no id was stored, so a non-empty value shows the
		// login saved one.
		assertFalse("".equals(SPUtils.get(app, Constants.SP_KEY_USER_ID, "")));

		// clear the cache, then it is clean
		me.findViewById(R.id.lyt_clear_cache_my_center).performClick();
		// The toast reports the figure measured before clearing, the same text the label showed;
		// afterwards the sized file and every picture are gone.
		assertEquals("已清理" + figure, ShadowToast.getTextOfLatestToast());
		assertEquals("0B", text(me, R.id.txt_center_cache_size));
		assertFalse(cached.exists());
		assertEquals(0, pictures.list().length);
		// A second clear on an empty cache only reports that nothing needed clearing.
		me.findViewById(R.id.lyt_clear_cache_my_center).performClick();
		assertEquals("很干净，无需清理", ShadowToast.getTextOfLatestToast());

		// the entries
		int[] entries = { R.id.lyt_download_setting_my_center, R.id.lyt_download_manager_my_center,
				R.id.lyt_soft_update_my_center, R.id.lyt_about_my_center, R.id.lyt_feedback_my_center };
		Class<?>[] screens = { SettingsActivity.class, DownloadManagerActivity.class, SoftUpdateActivity.class,
				AboutMeActivity.class, FeedBackActivity.class };
		// entries and screens are parallel arrays; getNextStartedActivity removes the intent it
		// returns, so each check sees only the activity its own click started.
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		}
		me.findViewById(R.id.lyt_help_my_center).performClick();
		assertEquals("帮助即将上线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCacheDeletesACacheOfAFewKilobytes() throws Exception {
		ImageLoader.getInstance().destroy();// as above, but with home's pictures alone: a few KB, under 0.01M
		BaseApplication.getInstance().onCreate();
		ActivityController<IndexActivity> started = Robolectric.buildActivity(IndexActivity.class).setup();
		File pictures = new File(FileUtil.getImageDownloadDir(RuntimeEnvironment.getApplication()));
		View me = meTabAfterHome(started, pictures);
		// Without the megabyte file the size rounds to zero, yet the toast keeps the M unit and
		// the folder is still emptied.
		me.findViewById(R.id.lyt_clear_cache_my_center).performClick();
		assertEquals("已清理0.0M", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pictures.list().length);
	}

	@Test
	public void settingsChooseFolderRestoreDefaultAndSwitches() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView path = settings.findViewById(R.id.txt_download_path);
		// With no path stored yet, the label shows the default Constants.DOWNLOAD_PATH.
		assertEquals(Constants.DOWNLOAD_PATH, path.getText().toString());

		// choose a folder in the file manager
		File apks = new File(Environment.getExternalStorageDirectory(), "apks");
		// mkdirs returns false when the folder already exists, so either outcome is accepted; the
		// file manager must be able to list it.
		assertTrue(apks.mkdirs() || apks.isDirectory());
		path.performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyFileManager.class.getName(), pick.getComponent().getClassName());
		MyFileManager manager = Robolectric.buildActivity(MyFileManager.class, pick).setup().get();
		ListView folders = manager.findViewById(R.id.lst_file_manager);
		int at = -1;
		// Keeps the index of the last row whose item equals apks; at stays -1 when none matches.
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			at = "apks".equals(folders.getAdapter().getItem(i)) ? i : at;
		}
		folders.performItemClick(null, at, at);
		click(manager, "选择");
		// result, from NewsTest, hands the file manager's result back to the settings screen for
		// the pick intent; the chosen folder then appears with a trailing slash on the label and
		// in preferences.
		result(settings, pick, manager);
		assertEquals(apks.getAbsolutePath() + "/", path.getText().toString());
		assertEquals(apks.getAbsolutePath() + "/", SPUtils.get(settings, Constants.SP_KEY_DOWNLOAD_PATH, ""));

		// restore the default
		manager = Robolectric.buildActivity(MyFileManager.class, pick).setup().get();
		click(manager, "恢复默认");
		result(settings, pick, manager);
		assertEquals(Constants.DOWNLOAD_PATH, path.getText().toString());
		assertEquals(Constants.DOWNLOAD_PATH, SPUtils.get(settings, Constants.SP_KEY_DOWNLOAD_PATH, ""));

		// the two switches flip their setting and their picture
		ImageView install = settings.findViewById(R.id.img_system_setting_tlb);
		ImageView wifi = settings.findViewById(R.id.img_system_setting_tlb_only_wifi);
		// install is the automatic-install switch and wifi the wifi-only switch; both start off,
		// as get falls back to false, so one click each turns them on with gj_icon2, and a second
		// click on wifi turns it off with gj_icon3.
		install.performClick();
		wifi.performClick();
		assertEquals(true, SPUtils.get(settings, Constants.SP_KEY_IS_AUTO_INSTANLL, false));
		assertEquals(true, SPUtils.get(settings, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, false));
		assertEquals(R.drawable.gj_icon2, shadowOf(install.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gj_icon2, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		wifi.performClick();
		assertEquals(false, SPUtils.get(settings, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, false));
		assertEquals(R.drawable.gj_icon3, shadowOf(wifi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutFindsNewVersionAndDownloadsItGuideAndFollowUs() throws Exception {
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals("v1.0", text(about.getWindow().getDecorView(), R.id.txt_app_version));

		// the stand-in has version 2 (1.1.0): the update dialog, whose confirm starts the download
		click(about, "检查新版本");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本：1.1.0\n"));
		// The check stores the server's version number 2 in preferences, and the version label
		// gains the same right-hand drawable the me tab shows.
		assertEquals(2, SPUtils.get(about, Constants.SP_KEY_APP_VERSION, 0));
		assertNotNull(((TextView) about.findViewById(R.id.txt_aboutme_getVersion)).getCompoundDrawables()[2]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirm's work run, so the download service start is
		// recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.ACTION_START, start.getAction());
		FileInfo apk = (FileInfo) start.getSerializableExtra(DownloadService.INTENT_FILE_INFO);
		// The apk URL is built on the file base URL AppTest set, so it names client.apk on the
		// local server.
		assertEquals(Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "client.apk", apk.getUrl());

		// the guide again
		click(about, "功能引导");
		Intent guide = shadowOf(about).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		// The guide is reopened with reSeeWelcome set to true.
		assertTrue(guide.getBooleanExtra("reSeeWelcome", false));

		// follow us: a popup for each account, closed by its button
		click(about, "关注我们");
		Intent follow = shadowOf(about).getNextStartedActivity();
		// The about-us screen is built from the very intent the about screen started, so it gets
		// whatever extras that intent carries.
		AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, follow).setup().get();
		click(us, "开发者微博");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("新浪微博：扫描二维码关注我们", text(pop.getContentView(), R.id.txt_account_pop_about_us));
		pop.getContentView().findViewById(R.id.btn_close_pop_about_us).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void helpAndFeedbackEmptyRefused() throws Exception {
		HelpMeActivity help = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
		assertEquals("帮助", text(help.getWindow().getDecorView(), R.id.common_action_bar_title));
		help.findViewById(R.id.common_action_bar_back).performClick();
		assertTrue(help.isFinishing());

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		click(feedback, "提交");
		// Empty feedback is refused with a toast before anything is sent.
		assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
		TextView edit = feedback.findViewById(R.id.edt_feedback);
		edit.setText("希望增加更多英语软件");
		click(feedback, "提交");
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the server accepts it, the input box is emptied.
		assertEquals("", edit.getText().toString());
	}

	/**
	 * setLength on an rw file, created if needed, gives it exactly that many bytes without writing
	 * any content.
	 */
	private static void size(File f, int length) throws Exception {
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.setLength(length);
		}
	}

	/** Home shows its pictures, kept in the picture folder; the me tab counts them when it shows again. */
	private static View meTabAfterHome(ActivityController<IndexActivity> started, File pictures) throws Exception {
		waitFor(() -> landed(pictures) == 6);// 3 apps, 3 news
		started.get().findViewById(R.id.txt_tab_center).performClick();
		return ((ViewGroup) started.get().findViewById(R.id.fly_index_content)).getChildAt(2);// home, news, me
	}

	/** The pictures saved whole in this folder; the image loader writes each to a .tmp file first. */
	private static int landed(File dir) {
		// Skips names ending in .tmp, so a picture still being written does not count: six saved
		// pictures and one .tmp file count as 6.
		return dir.list((folder, name) -> !name.endsWith(".tmp")).length;
	}
}
