/*
 * Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils.HttpUtils), which no registry serves.
 * Only the members the app calls: real HTTP over HttpURLConnection on a fixed thread pool, with
 * timeouts, retries, form / query / entity bodies, and the callbacks delivered on the main looper.
 * The HTTP cache settings are accepted and ignored: this stand-in never caches.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private ExecutorService mPool = Executors.newFixedThreadPool(3);
	private int mConnTimeout;
	private int mSoTimeout = 15000;
	private int mRetryCount = 3;
	private String mCharset = "UTF-8";

	public HttpUtils(int connTimeout) {
		mConnTimeout = connTimeout;
	}

	public HttpUtils configSoTimeout(int timeout) {
		mSoTimeout = timeout;
		return this;
	}

	public HttpUtils configRequestRetryCount(int count) {
		mRetryCount = count;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		mCharset = charset;
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		mPool.shutdown();
		mPool = Executors.newFixedThreadPool(size);
		return this;
	}

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub's
	 * send returns nothing, so a request cannot be stopped once sent.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				HttpException error = null;
				for (int i = 0; i <= mRetryCount; i++) {
					try {
						final ResponseInfo<String> info = new ResponseInfo<String>(request(method, url, params));
						mMain.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(info);
							}
						});
						return;
					} catch (HttpException e) {
						error = e;
						if (e.getExceptionCode() != 0) {
							break;// 服务器已答复，重试无益
						}
					}
				}
				final HttpException failure = error;
				mMain.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failure.getMessage());
					}
				});
			}
		});
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.getQueryString();
			if (query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(mConnTimeout);
			conn.setReadTimeout(mSoTimeout);
			conn.setRequestMethod(method.name());
			byte[] body = params == null ? null : params.getBody();
			if (method == HttpRequest.HttpMethod.POST && body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString(mCharset);
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
