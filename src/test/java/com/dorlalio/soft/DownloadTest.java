/*
 * Drives downloads end to end: BaseApplication.StartDownload or a screen's tap records a start
 * intent, and runService hands it to one DownloadService instance. The download's threads then
 * fetch the file from the local server into the folder set in fresh. Each test resets the
 * singleton stores and the task map, then checks the file bytes, the stored task states and the
 * lists on the download manager and queue screens. stopMidway holds the service's task lock so a
 * pause lands while all three download threads are running. A task is checked at status 2 after a
 * pause or failure and at 3 once finished.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.ui.soft.DownloadManagerActivity;
import com.dorlalio.soft.ui.soft.DownloadingTaskActivity;
import com.dorlalio.soft.ui.soft.SoftInfoActivity;
import com.dorlalio.soft.ui.soft.SoftUpdateActivity;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.db.ahibernate.dao.impl.BaseDaoImpl;
import com.solrolio.frame.db.sqlite.dao.impl.DownloadThreadsInfoDaoImpl;
import com.solrolio.frame.db.sqlite.util.IgnoreIVersionsOpera;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.bean.ThreadInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadOpera;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.download.service.DownloadService;
import com.solrolio.frame.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Downloads through BaseApplication, DownloadService and DownloadTask, and the two download screens. */
public class DownloadTest extends AppTest {

	/**
	 * The expected bytes of app3.apk, read from a path relative to the working folder; read turns
	 * a failure into an IllegalStateException, so the class then fails to load.
	 */
	private static final byte[] APK3 = read("stubs/server/data/files/app3.apk");

	private Application app;
	private String dir;
	/**
	 * Created by the first runService of a test and reused by later ones, so the service keeps its
	 * state between starts; JUnit makes a new test object per test, so each test gets its own.
	 */
	private DownloadService service;

	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the singletons and the task map outlive a test; the database and folders do not
		ReflectionHelpers.setStaticField(DownloadTaskOpera.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DownloadOpera.class, "sInstance", null);
		BaseApplication.sDownloadTask.clear();
		// The folder ends with a slash, as later paths append a file name to it.
		dir = app.getFilesDir() + "/dl/";
		SPUtils.put(app, Constants.SP_KEY_DOWNLOAD_PATH, dir);
	}

	@Test
	public void downloadFromDetailsInstallsAndShowsFinished() throws Exception {
		// Automatic install makes the finished download start an ACTION_VIEW intent for the file.
		SPUtils.put(app, Constants.SP_KEY_IS_AUTO_INSTANLL, true);
		SoftInfoActivity info = Robolectric.buildActivity(SoftInfoActivity.class,
				new Intent(app, SoftInfoActivity.class).putExtra("SoftId", 3)).setup().get();
		waitFor(() -> "宝宝儿歌".equals(text(info, R.id.txt_title_soft_info)));
		info.findViewById(R.id.pgb_soft_info_download_bottom).performClick();
		// peek leaves the start intent queued for runService to take.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		runService();

		// the file is complete, the installer opens it and the details button offers to open it
		File apk = new File(dir, "宝宝儿歌.apk");
		// The installer intent is the sign the download has finished.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("打开", text(info, R.id.txt_soft_info_download_bottom));
		assertArrayEquals(APK3, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());

		DownloadManagerActivity mng = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView done = mng.findViewById(R.id.lst_dwnmng_downloaded);
		waitFor(() -> done.getVisibility() == View.VISIBLE);
		assertEquals("宝宝儿歌", itemText(done, 0, R.id.txt_title_softlist_finished_item));
		// The size text is derived from the apk's byte length.
		assertEquals("200.29KB", itemText(done, 0, R.id.txt_size_type_softlist_finished_item));
		// The empty-downloading label shows, as nothing is left in progress.
		assertEquals(View.VISIBLE, mng.findViewById(R.id.txt_dwnmng_downloading_none).getVisibility());
		// tapping it installs it again
		done.performItemClick(null, 0, 0);
		// Tapping a finished row starts the installer for its file again.
		assertEquals(apk.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());

		// with two files gone, each tap asks about its own file, and 重新下载 fetches that one
		FileInfo other = new FileInfo(8, Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "app8.apk", "涂鸦画板.apk", "", "", "0", 100, 3, 2L);
		other.setDownloadPath(dir);
		DownloadTaskOpera.getInstance(app).insert(other);
		// With the first file deleted too, neither finished record has its file.
		assertTrue(apk.delete());
		DownloadManagerActivity gone = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView both = gone.findViewById(R.id.lst_dwnmng_downloaded);
		waitFor(() -> both.getAdapter() != null && both.getAdapter().getCount() == 2);
		String[] names = new String[2];
		// Adapter order is not assumed: each row's name is read before it is tapped, and the first
		// row's dialog is cancelled while the second's is confirmed.
		for (int i = 0; i < 2; i++) {
			names[i] = ((FileInfo) both.getAdapter().getItem(i)).getName();
			both.performItemClick(null, i, i);
			android.app.Dialog asked = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) ((ViewGroup) asked.findViewById(R.id.lyt_content_dialog_utils)).getChildAt(0))
					.getText().toString().startsWith(names[i]));
			asked.findViewById(i == 0 ? R.id.btn_cancle_dialog_utils : R.id.btn_ok_dialog_utils).performClick();
		}
		// Only the confirmed row starts a download, and it leaves the finished list while the
		// cancelled one stays.
		assertEquals(names[1], ((FileInfo) shadowOf(app).getNextStartedService()
				.getSerializableExtra(DownloadService.INTENT_FILE_INFO)).getName());
		assertEquals(1, both.getAdapter().getCount());
		assertEquals(names[0], ((FileInfo) both.getAdapter().getItem(0)).getName());
	}

	@Test
	public void pauseAndResumeKeepTheBytes() throws Exception {
		String url = Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "app3.apk";
		FileInfo info = new FileInfo(3, url, "a.apk", "儿歌", "", "0", 0, 0, 1L);
		// The eighth constructor argument 0 gives the task no status yet; StartDownload records a
		// service start that runService delivers.
		BaseApplication.getInstance().StartDownload(info);
		runService();
		stopMidway(() -> BaseApplication.getInstance().StopDownload(info));
		// the bytes kept on pause are blanked, to see that resuming does not fetch them again
		List<ThreadInfo> kept = new DownloadThreadsInfoDaoImpl(app).find();
		try (RandomAccessFile tmp = new RandomAccessFile(dir + "a.apk.tmp", "rw")) {
			// Overwrites each thread's finished bytes in the .tmp file with zeros: if the resume
			// fetched them again they would hold the apk's real bytes.
			for (ThreadInfo t : kept) {
				assertTrue(t.getFinished() > 0 && t.getStart() + t.getFinished() <= t.getEnd());
				tmp.seek(t.getStart());
				tmp.write(new byte[(int) t.getFinished()]);
			}
		}

		// the queue lists it paused; its button resumes it
		DownloadingTaskActivity queue = Robolectric.buildActivity(DownloadingTaskActivity.class).setup().get();
		ListView list = queue.findViewById(R.id.lst_dwnmng_downloading_task);
		waitFor(() -> list.getAdapter() != null);
		// The paused task is listed with status 2.
		assertEquals(2, ((FileInfo) list.getAdapter().getItem(0)).getIsDownloading());
		// The row is built straight from the adapter, so its button can be clicked without laying
		// out the list.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img_downloadbutton_softlist_downloadingtask_item).performClick();
		runService();
		waitFor(() -> new File(dir, "a.apk").exists());

		byte[] got = Files.readAllBytes(Paths.get(dir, "a.apk"));
		for (ThreadInfo t : kept) {
			// Per thread, the kept part from start to start plus finished must still be zeros and
			// the rest up to end inclusive must match the apk: start 0, finished 100, end 999
			// means bytes 0 to 99 zero and 100 to 999 fetched.
			int s = (int) t.getStart(), k = s + (int) t.getFinished(), e = (int) t.getEnd() + 1;
			assertArrayEquals(new byte[k - s], Arrays.copyOfRange(got, s, k));
			assertArrayEquals(Arrays.copyOfRange(APK3, k, e), Arrays.copyOfRange(got, k, e));
		}
		waitFor(() -> list.getVisibility() == View.GONE);
		// Once finished, the queue list hides and the stored status is 3.
		assertEquals(3, DownloadTaskOpera.getInstance(app).query(url).get(0).getIsDownloading());
	}

	@Test
	public void timeoutRetriesThreeTimesThenStops() throws Exception {
		// closedPort gives a port nothing listens on, so every connection attempt fails.
		FileInfo task = new FileInfo(9, "http://127.0.0.1:" + closedPort() + "/x.apk", "x.apk", "", "", "0", 0, 0, 1L);
		BaseApplication.getInstance().StartDownload(task);
		runService();
		waitFor(() -> "网络连接超时,重试失败".equals(ShadowToast.getTextOfLatestToast()));
		// Four toasts in all: three retry notices and the final failure.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("网络连接超时,第3次重试"));
		assertEquals(2, DownloadTaskOpera.getInstance(app).query(task.getUrl()).get(0).getIsDownloading());
		// The task ends at status 2 both in the database and in the in-memory task map.
		assertEquals(2, BaseApplication.sDownloadTask.get(task.getUrl()).getIsDownloading());

		// a file the server does not have fails the same way, so it is not left downloading
		FileInfo missing = new FileInfo(10, Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "none.apk", "none.apk", "", "", "0", 0, 0, 1L);
		BaseApplication.getInstance().StartDownload(missing);
		runService();
		// A 404 reply also leaves the task at status 2, with a toast naming the response code.
		waitFor(() -> BaseApplication.sDownloadTask.get(missing.getUrl()).getIsDownloading() == 2);
		assertTrue(ShadowToast.showedToast("网络异常：conn.getResponseCode()=404"));
	}

	@Test
	public void wifiOnlyOrNoNetworkQueuesThePausedTask() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with the wifi-only setting on means a started download is
		// only queued, paused.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SPUtils.put(app, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, true);
		DownloadManagerActivity mng = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();

		// The queue screen is kept by its controller so it can be paused and resumed later.
		ActivityController<DownloadingTaskActivity> queueShown = Robolectric.buildActivity(DownloadingTaskActivity.class).setup();
		DownloadingTaskActivity queue = queueShown.get();

		String url = Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "app8.apk";
		BaseApplication.getInstance().StartDownload(new FileInfo(8, url, "b.apk", "", "", "0", 0, 0, 1L));
		runService();
		assertEquals("已加入下载列表，仅在wifi下下载", ShadowToast.getTextOfLatestToast());
		// listed as paused in the manager
		GridView grid = mng.findViewById(R.id.grd_dwnmng_downloading);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals(2, ((FileInfo) grid.getAdapter().getItem(0)).getIsDownloading());
		// a second one joins both open lists
		BaseApplication.getInstance().StartDownload(new FileInfo(2, Constants.WEB_SERVICE_IMAGE_DOWNLOAD + "app2.apk",
				"c.apk", "", "", "0", 0, 0, 1L));
		runService();
		ListView queued = queue.findViewById(R.id.lst_dwnmng_downloading_task);
		// The second task appears both in the manager's grid and in the open queue list.
		waitFor(() -> grid.getAdapter().getCount() == 2 && queued.getAdapter() != null && queued.getAdapter().getCount() == 2);

		// tapping it still on mobile data, then with no network, keeps it waiting; nothing is fetched
		grid.performItemClick(null, 0, 0);
		runService();
		shadowOf(cm).setActiveNetworkInfo(null);
		grid.performItemClick(null, 0, 0);
		runService();
		assertEquals("暂无网络,已加入下载列表", ShadowToast.getTextOfLatestToast());
		// Two seconds of main-looper time let any delayed work run before checking that nothing
		// changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, ((FileInfo) grid.getAdapter().getItem(0)).getIsDownloading());
		assertEquals(2, DownloadTaskOpera.getInstance(app).query(url).get(0).getIsDownloading());
		// No .tmp file means no bytes were fetched.
		assertFalse(new File(dir, "b.apk.tmp").exists());

		// on wifi a tap downloads it, and it moves to the finished list; the other one waits in both lists,
		// also in the queue, which was left meanwhile
		queueShown.pause();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		grid.performItemClick(null, 0, 0);
		runService();
		ListView done = mng.findViewById(R.id.lst_dwnmng_downloaded);
		waitFor(() -> done.getVisibility() == View.VISIBLE);
		// The finished list shows the name without its .apk ending.
		assertEquals("b", itemText(done, 0, R.id.txt_title_softlist_finished_item));
		assertEquals("c.apk", ((FileInfo) grid.getAdapter().getItem(0)).getName());
		assertEquals(1, grid.getAdapter().getCount());
		queueShown.resume();
		waitFor(() -> queued.getAdapter().getCount() == 1);
	}

	@Test
	public void taskStoreQueriesByStatus() throws Exception {
		DownloadTaskOpera store = DownloadTaskOpera.getInstance(app);
		// One task per status 0 to 3, each with its own url u0 to u3.
		for (int state = 0; state <= 3; state++) {
			store.insert(new FileInfo(state, "u" + state, "n", "", "", "0", 0, state, 1L));
		}
		store.insert(new FileInfo(9, "u1", "again", "", "", "0", 0, 3, 1L));// same url: kept as it was
		// queryDownloading returns statuses 1 and 2, the others one status each, and status 0
		// appears in none; urls sorts the results, so order does not matter.
		assertEquals("[u1, u2]", urls(store::queryDownloading));
		assertEquals("[u1]", urls(store::queryDownloadingTask));
		assertEquals("[u2]", urls(store::queryPauseTask));
		assertEquals("[u3]", urls(store::queryDownloaded));
		FileInfo u1 = store.query("u1").get(0);
		assertEquals("n", u1.getName());
		u1.setIsDownloading(3);
		// update rewrites the stored status, moving u1 into the finished query.
		store.update(u1);
		assertEquals("[u1, u3]", urls(store::queryDownloaded));
		store.delete("u1");
		assertFalse(store.isExists("u1"));
	}

	@Test
	public void updateIgnoredWhileDownloadingResumesToTheWholeApk() throws Exception {
		// The ignored-versions store is reset like the other singletons in fresh.
		ReflectionHelpers.setStaticField(IgnoreIVersionsOpera.class, "sInstance", null);
		UpdateTest.install("com.demo.erge", 10, "3.0.0");
		SoftUpdateActivity update = Robolectric.buildActivity(SoftUpdateActivity.class).setup().get();
		ListView list = update.findViewById(R.id.lst_view_software_update1);
		// The update screen must list exactly one update for the installed package.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		update.findViewById(R.id.txt_view_software_updateAll).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		runService();
		// Tapping ignore on the 宝宝儿歌 row is what stops the running download.
		stopMidway(() -> UpdateTest.row(list, "宝宝儿歌").findViewById(R.id.txt_ignore_softupdate_item).performClick());

		// resumed from the manager it ends as the whole .apk
		DownloadManagerActivity mng = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		GridView grid = mng.findViewById(R.id.grd_dwnmng_downloading);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		runService();
		File apk = new File(dir, "宝宝儿歌.apk");
		waitFor(() -> apk.exists());
		assertArrayEquals(APK3, Files.readAllBytes(apk.toPath()));
		// The folder holds only the finished apk: no .tmp file is left behind.
		assertEquals("[宝宝儿歌.apk]", Arrays.toString(new File(dir).list()));
	}

	/** Stops the running download with this call while its 3 threads wait at their first progress report. */
	private void stopMidway(Runnable stop) throws Exception {
		// one main-looper task at a time until the service makes its task, so it is locked before its threads start
		long end = System.currentTimeMillis() + 10000;
		// Gives up after 10 seconds even if the task never appears.
		while (ReflectionHelpers.getField(service, "mTask") == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// mTask is read by reflection from the service instance runService created.
		Object task = ReflectionHelpers.getField(service, "mTask");
		// The download threads block on this lock, so while it is held they cannot go on; stop
		// runs and runService delivers the stop intent before the lock is released, so the threads
		// meet the stop as soon as they continue.
		synchronized (task) {
			// Counts threads of the DownloadTask$DownloadThread class that are blocked; the wait
			// ends when exactly three are.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getState() == Thread.State.BLOCKED
					&& t.getClass().getName().endsWith("DownloadTask$DownloadThread")).count() == 3);
			stop.run();
			runService();
		}
	}

	/** Runs the service with the intent the app started, as the system does; unlike the controller's startCommand it
	 * does not run the main looper after, so the download's threads start only when the caller runs it. */
	private void runService() {
		// Takes the next start intent off the queue, so each started service is delivered once.
		Intent intent = shadowOf(app).getNextStartedService();
		// The service is created on the first start only; later starts reuse it.
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, intent).create().get();
		}
		service.onStartCommand(intent, 0, 1);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String itemText(ListView list, int position, int id) {
		// Builds a fresh row from the adapter, so it reads the item even when the list has no
		// laid-out child for it.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String urls(Consumer<BaseDaoImpl.QueryAsynListener> query) throws Exception {
		// Runs one of the store's asynchronous queries and collects the url of each FileInfo it
		// posts; the one-element array lets the listener flag completion, waitFor runs the looper
		// until it does, and the sorted urls come back as text such as [u1, u2].
		List<String> urls = new ArrayList<>();
		boolean[] done = {false};
		query.accept(new BaseDaoImpl.QueryAsynListener() {
			@Override
			public <T> void post(List<T> result) {
				for (T t : result) {
					urls.add(((FileInfo) t).getUrl());
				}
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		Collections.sort(urls);
		return urls.toString();
	}

	private static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			// Turns a read failure into an unchecked exception, as a static field initializer
			// cannot throw checked ones.
			throw new IllegalStateException(e);
		}
	}
}
