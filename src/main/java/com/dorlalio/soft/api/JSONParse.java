/*
 * Parses a JSON string into an instance of a requested class with Gson on an AsyncTask, then
 * reports on the main thread through OnRequestCallBack. The caller's flag is passed back so one
 * callback can tell requests apart.
 */
package com.dorlalio.soft.api;

import android.os.AsyncTask;

import com.google.gson.Gson;

/**
 * JSON 解析：在后台线程解析为实体类，在主线程回调
 */
public class JSONParse {
	private static JSONParse instance;
	private final Gson mGson = new Gson();

	private JSONParse() {
	}

	public static synchronized JSONParse getInstance() {
		if (instance == null) {
			instance = new JSONParse();
		}
		return instance;
	}

	/**
	 * 异步解析，成功回调 onSuccess(flag, bean)，失败回调 onFailure(flag, msg)
	 */
	public <T> void parseBeanInAsyncTask(final int flag, final String json, final Class<T> clazz,
			final OnRequestCallBack cb) {
		// The thread-pool executor lets several parses run at once instead of queuing behind other
		// AsyncTasks.
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				try {
					return mGson.fromJson(json, clazz);
				} catch (Exception e) {
					e.printStackTrace();
					// Errors become null, which onPostExecute reports through onFailure.
					return null;
				}
			}

			@Override
			protected void onPostExecute(T bean) {
				if (bean != null) {
					cb.onSuccess(flag, bean);
				} else {
					cb.onFailure(flag, "数据解析失败");
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
