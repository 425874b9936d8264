/*
 * Runs file downloads as a started Android service driven by start and stop intents. A start
 * intent records the FileInfo in the database and in the shared BaseApplication.sDownloadTask map.
 * If the network allows it, the start then launches an InitThread that asks the server for the
 * file size and creates a local .tmp file of that size. On success the thread posts MSG_INIT, and
 * the handler creates and starts a DownloadTask on the thread that created the service. On failure
 * it posts MSG_TIMEOUT, which retries per URL up to three times before marking the task stopped.
 */
package com.solrolio.frame.download.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dorlalio.soft.app.BaseApplication;
import com.dorlalio.soft.utils.Constants;
import com.solrolio.frame.download.DownloadTask;
import com.solrolio.frame.download.bean.FileInfo;
import com.solrolio.frame.download.db.dao.impl.DownloadTaskOpera;
import com.solrolio.frame.utils.NetUtils;
import com.solrolio.frame.utils.SPUtils;
import com.solrolio.frame.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    /**
     * 开始标签
     */
    public static final String ACTION_START = "action_start";
    /**
     * 停止标签
     */
    public static final String ACTION_STOP = "action_stop";
    /**
     * 更新进度的标签
     */
    public static final String ACTION_UPDATE = "action_update";

    /**
     * Intent传值标签
     */
    public static final String INTENT_FILE_INFO = "file_info";
    /**
     * Intent extra giving how many threads the download uses; when absent, onStartCommand falls
     * back to 1.
     */
    public static final String INTENT_THREAD_COUNT = "thread_count";

    /**
     * 初始化
     */
    public static final int MSG_INIT = 0x100;
    /**
     * 连接超时
     */
    public static final int MSG_TIMEOUT = 0x404;

    /**
     * 线程数量
     */
    public int THREAD_COUNT = 1;

    /**
     * Holds only the DownloadTask from the latest MSG_INIT; stop and onDestroy act on whichever
     * task it holds at that moment.
     */
    private DownloadTask mTask = null;

    /**
     * Retry counter keyed by URL, set to 0 when a start launches a download. A URL with no entry
     * here gets no retry on MSG_TIMEOUT.
     */
    private Map<String, Integer> mDownloadTimeOut = new HashMap<String, Integer>();
    /**
     * Latest InitThread per URL; a retry overwrites the previous entry for the same URL.
     */
    private Map<String, Thread> mDownloadThread = new HashMap<String, Thread>();

    /**
     * 初始化后初始化下载线程
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    FileInfo fileInfo = (FileInfo) msg.obj;
                    int threadCount = msg.arg1;
                    System.out.println(fileInfo);
                    // The thread count comes from msg.arg1, which InitThread copied from its own
                    // constructor argument, not from the current THREAD_COUNT field.
                    mTask = new DownloadTask(DownloadService.this, fileInfo,
                            threadCount);
                    mTask.download();
                    break;
                case MSG_TIMEOUT:
                    fileInfo = (FileInfo) msg.obj;
                    threadCount = msg.arg1;
                    System.out.println("连接超时>>>" + fileInfo);
                    if (mDownloadTimeOut.containsKey(fileInfo.getUrl())) {
                        // Worked count: the stored 0 becomes 1 on the first timeout, so the toast
                        // says retry 1 and a new InitThread starts. Counts 2 and 3 retry the same
                        // way, and count 4 gives up, so one start makes at most four attempts.
                        int count = mDownloadTimeOut.get(fileInfo.getUrl()) + 1;
                        mDownloadTimeOut.put(fileInfo.getUrl(), count);
                        if (count <= 3) {
                            ToastUtil.showToast(DownloadService.this, "网络连接超时,第" + count + "次重试");
                            StartThread(fileInfo, threadCount);
                        } else {
                            ToastUtil.showToast(DownloadService.this, "网络连接超时,重试失败");
                            // 停止下载
                            fileInfo.setIsDownloading(2);
                            fileInfo.setDate(System.currentTimeMillis());
                            // The row is updated only if it exists. The map entry is still
                            // replaced with the stopped state 2, so a later start intent passes
                            // the duplicate check and can relaunch.
                            if (DownloadTaskOpera.getInstance(getApplicationContext()).isExists(fileInfo)) {
                                DownloadTaskOpera.getInstance(getApplicationContext()).update(fileInfo);
                            }
                            // 通知全局状态
                            BaseApplication.getInstance().stopDownloadTask(fileInfo);
                            BaseApplication.sDownloadTask.put(fileInfo.getUrl(), fileInfo);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 从本地加载下载路径
        String path = (String) SPUtils.get(getApplicationContext(), Constants.SP_KEY_DOWNLOAD_PATH, Constants.DOWNLOAD_PATH);
        // Android may pass a null intent when it restarts a service; in that case only the path
        // lookup above happens.
        if (intent != null) {
            // Both actions need this extra: it is dereferenced with no null check.
            FileInfo fileInfo = (FileInfo) intent
                    .getSerializableExtra(INTENT_FILE_INFO);
            // 下载
            if (TextUtils.equals(ACTION_START, intent.getAction())) {

                System.out.println("START>>>" + fileInfo.toString());

                // A timeout retry takes this file's own count back from its message (arg1).
                THREAD_COUNT = intent.getIntExtra(INTENT_THREAD_COUNT, 1);

                // The date is refreshed before the insert or update, so the stored row carries the
                // time of the latest start.
                fileInfo.setDate(System.currentTimeMillis());
                // 如果存储路径为空，赋值
                if (TextUtils.isEmpty(fileInfo.getDownloadPath())) {
                    fileInfo.setDownloadPath(path);
                }
                // 首次进行入库操作，否则修改
                if (!DownloadTaskOpera.getInstance(getApplicationContext()).isExists(fileInfo)) {
                    // Choosing between insert and update by isExists means repeated starts of the
                    // same task update its row instead of adding another.
                    DownloadTaskOpera.getInstance(getApplicationContext()).insert(fileInfo);
                } else {
                    DownloadTaskOpera.getInstance(getApplicationContext()).update(fileInfo);
                }


                // Consulted only when some connection exists; with no connection the first branch
                // wins regardless of this setting.
                boolean mIsDownloadOnlyWifi = (boolean) SPUtils.get(this, Constants.SP_KEY_IS_DOWNLOAD_ONLY_WIFI, false);

                // 获取网络连接状态
                if (!NetUtils.isConnected(getApplicationContext())) {
                    // 停止下载
                    fileInfo.setIsDownloading(2);
                    ToastUtil.showToast(getApplicationContext(), "暂无网络,已加入下载列表");
                    DownloadTaskOpera.getInstance(getApplicationContext()).update(fileInfo);
                    // The task is saved as paused and announced through ACTION_UPDATE, but no
                    // InitThread is started.
                    addInDownloadTask(fileInfo.getUrl());
                } else if (mIsDownloadOnlyWifi && !NetUtils.isWifiDataEnable(this)) {// 仅在wifi下下载
                    fileInfo.setIsDownloading(2);
                    ToastUtil.showToast(getApplicationContext(), "已加入下载列表，仅在wifi下下载");
                    DownloadTaskOpera.getInstance(getApplicationContext()).update(fileInfo);
                    addInDownloadTask(fileInfo.getUrl());
                } else {
                    // 下载任务列表放置
                    if (!BaseApplication.sDownloadTask.containsKey(fileInfo.getUrl())
                            || (BaseApplication.sDownloadTask.get(fileInfo.getUrl()) != null
                            && BaseApplication.sDownloadTask.get(fileInfo.getUrl()).getIsDownloading() != 1)) {
                        // Reached only if the URL is missing from the global map or its entry is
                        // not downloading (state 1). A second start for a running URL therefore
                        // starts no second InitThread.
                        fileInfo.setIsDownloading(1);
                        BaseApplication.sDownloadTask.put(fileInfo.getUrl(), fileInfo);
                        // Resetting here gives each fresh start its own three retries, even after
                        // an earlier start used them up.
                        mDownloadTimeOut.put(fileInfo.getUrl(), 0);
                        StartThread(fileInfo, THREAD_COUNT);
                    }
                }
            } // 停止
            else if (TextUtils.equals(ACTION_STOP, intent.getAction())) {
                System.out.println("STOP>>>" + fileInfo.toString());
                // When stop arrives before any MSG_INIT has run, for example while InitThread is
                // still connecting, there is no task to pause.
                if (mTask != null) {
                    mTask.pause(true, fileInfo);
                }
                // 停止下载
                fileInfo.setIsDownloading(2);
                fileInfo.setDate(System.currentTimeMillis());
                if (DownloadTaskOpera.getInstance(getApplicationContext()).isExists(fileInfo)) {
                    DownloadTaskOpera.getInstance(getApplicationContext()).update(fileInfo);
                }
                // 通知全局状态
                BaseApplication.getInstance().stopDownloadTask(fileInfo);
                BaseApplication.sDownloadTask.put(fileInfo.getUrl(), fileInfo);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 本地广播管理器
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 加入下载列表
     *
     * @param url
     */
    private void addInDownloadTask(String url) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("url", url);
        // A queued task is sent as paused (2), so the screens show it waiting; 3 would mean finished.
        intent.putExtra("IsDownloading", 2);
        // Sent with Context.sendBroadcast as an ordinary broadcast, so a receiver must register
        // for ACTION_UPDATE on a Context to see it.
        sendBroadcast(intent);
    }

    /**
     * 初始化下载线程
     *
     * @param fileInfo
     */
    private void StartThread(FileInfo fileInfo, int threadCount) {
        // 启动初始化线程

        Thread thread = new InitThread(fileInfo, threadCount);
        // The thread is stored before it starts, so the map holds it for this URL even if run
        // finishes at once.
        mDownloadThread.put(fileInfo.getUrl(), thread);
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients drive the service only through start intents; binding returns no interface.
        return null;
    }

    /**
     * 销毁服务时保存所有任务
     */
    @Override
    public void onDestroy() {
        System.out.println("DESTROY>>>");
        if (mTask != null) {
            // Saving is delegated to DownloadTask.saveAll on the single task held in mTask.
            mTask.saveAll();
        }
        super.onDestroy();
    }

    /**
     * Does the blocking HTTP request off the main thread and reports back only by posting MSG_INIT
     * or MSG_TIMEOUT to mHandler. It never touches the service's maps itself.
     */
    private class InitThread extends Thread {
        private FileInfo mFileInfo = null;
        private int mThreadCount = 1;

        public InitThread(FileInfo mFileInfo, int threadCount) {
            this.mFileInfo = mFileInfo;
            mThreadCount = threadCount;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                // 连接网络文件
                URL url = new URL(mFileInfo.getUrl());
                conn = (HttpURLConnection) url.openConnection();
                // The 3000 ms limit applies to connecting only. A timeout there throws, lands in
                // the catch and becomes MSG_TIMEOUT.
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                int length = -1;


                // 返回码
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    length = conn.getContentLength();
                } else {
                    System.err.println("网络异常：conn.getResponseCode()=" + code);
                    ToastUtil.showToastCenter(DownloadService.this, "网络异常：conn.getResponseCode()=" + code);
                }
                // A non-200 reply or an unknown length (getContentLength returns -1) fails as a
                // timeout does: it is retried, then the task is marked stopped.
                if (length <= 0) {
                    throw new IOException("content length " + length);
                }

                // 文件自己的下载路径（onStartCommand 已为空路径填上本地设置）
                String path = mFileInfo.getDownloadPath();
                // 创建临时文件
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The temporary file is the FileInfo name plus ".tmp" inside the download
                // directory; mkdirs above creates missing parent folders first.
                File file = new File(dir, mFileInfo.getName() + ".tmp");
                // Mode "rwd" makes each content write reach storage synchronously.
                raf = new RandomAccessFile(file, "rwd");
                // setLength grows a new or shorter file to the reported size, or cuts a longer
                // leftover .tmp down to it. For example, a 1048576-byte reply gives a 1048576-byte
                // file.
                raf.setLength(length);

                // The size is stored as a string on the same FileInfo object that MSG_INIT
                // carries, so DownloadTask receives it.
                mFileInfo.setLength(length + "");

                mHandler.obtainMessage(MSG_INIT, mThreadCount, 0, mFileInfo)
                        .sendToTarget();
            } catch (Exception e) {
                // Any exception lands here: a malformed URL, an I/O error, the length check or a
                // file error. Each sends MSG_TIMEOUT with the same thread count, so the retry
                // reuses it.
                mHandler.obtainMessage(MSG_TIMEOUT, mThreadCount, 0, mFileInfo)
                        .sendToTarget();
                e.printStackTrace();
                // 关闭响应线程
                currentThread().interrupt();
            } finally {
                // The file is closed once it has been sized; the handler acts on MSG_INIT later,
                // after this cleanup.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
