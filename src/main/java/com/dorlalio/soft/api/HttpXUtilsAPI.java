/*
 * Sends HTTP requests through one shared xUtils HttpUtils client, which is configured once in the
 * private constructor and reached through getInstance. GET requests built by sendGet go through
 * get(), which sends the URL exactly as assembled. The other send methods go through post(), which
 * appends fun to Constants.WEB_SERVICE. Both helpers check connectivity first and then relay the
 * library's start, success and failure events to an OnRequestCallBack, passing back the caller's
 * flag. The public builder methods turn a string map into query, form or JSON RequestParams, and
 * each returns null for a null or empty map.
 */
package com.dorlalio.soft.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorlalio.soft.utils.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrolio.frame.utils.NetUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用XUtils框架，访问后台的所有接口均在此完成
 */
public class HttpXUtilsAPI {

    HttpUtils mHttp = null;// 访问网络的请求接口
    private static HttpXUtilsAPI sInstance;// 实例对象
    private static final int MAX_THREAD_NUM = 3;// 线程池的最大线程数

    /**
     * Private, so instances come only from getInstance. Every setting here applies to the single
     * shared client, so all requests share the same timeouts, retry count, disabled cache and
     * thread pool.
     */
    private HttpXUtilsAPI() {
        mHttp = new HttpUtils(5000);// 连接超时5秒
        mHttp.configSoTimeout(5000);// 在5秒内完成请求，若超过5秒，则请求失败。
        mHttp.configRequestRetryCount(4);// 重试4次。
        mHttp.configResponseTextCharset("UTF-8");// 设置字符集UTF-8。
        mHttp.configHttpCacheSize(0);// 禁用缓存机制HttpCache
        mHttp.configCurrentHttpCacheExpiry(0);
        mHttp.configRequestThreadPoolSize(MAX_THREAD_NUM);// 设置线程池的最大线程数
    }

    /** 获取HttpAPI单例对象 */
    public static HttpXUtilsAPI getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that arrive together from both creating an instance.
        if (sInstance == null) {
            synchronized (HttpXUtilsAPI.class) {
                if (sInstance == null) {
                    sInstance = new HttpXUtilsAPI();
                }
            }
        }
        return sInstance;
    }

    /**
     * Passing null params makes the URL exactly fun, with no question mark added.
     */
    public void sendGet(Context context, final int flag, String fun, OnRequestCallBack c) {
        sendGet(context, flag, fun, null, c);
    }

    /**
     * Unlike the POST paths, this URL gets no Constants.WEB_SERVICE prefix, so fun has to be a
     * complete URL.
     */
    public void sendGet(Context context, final int flag, String fun, Map<String, String> params, OnRequestCallBack c) {
        get(context, HttpRequest.HttpMethod.GET, flag, getUrlWithParamsGET(fun, params), c);
    }

    private String getUrlWithParamsGET(String fun, Map<String, String> params) {
        String url = fun;
        if (params != null) {
            url = url + "?";
            Log.e("HttpXUtilsAPI","GET请求参数↓↓↓↓↓↓↓↓↓↓");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                url = url + entry.getKey() + "=" + entry.getValue()+"&";
            }
            Log.e("HttpXUtilsAPI","POST请求参数↑↑↑↑↑↑↑↑↑↑");
        }
        Log.e("HttpXUtilsAPI", "GET请求URL:" + url);
        return url;
    }
    /**
     * 带参数发送GET请求
     *
     * @param url
     * @param paramMap
     * @param callback
     */
    public void sendGetWithParams(Context context, final int flag, String url, Map<String, String> paramMap,
                                  OnRequestCallBack callback) {
        // Although the method is GET, this is routed through post(), so url becomes a path segment
        // under Constants.WEB_SERVICE and RequestParams builds the query string. An empty map
        // sends the request with null params.
        post(context, HttpRequest.HttpMethod.GET, flag, url, setGetParams(url, paramMap), callback);
    }

    /**
     * 封装GET请求的查询参数
     *
     * @param getUrl
     * @return
     */
    public RequestParams setGetParams(String getUrl, Map<String, String> paramMap) {
        RequestParams getParams = null;
        Log.e("HttpXUtilsAPI", "GET请求URL:" + getUrl);
        // Returning null rather than empty params lets post() send a bare request with no query
        // parameters.
        if (paramMap == null || paramMap.isEmpty() || paramMap.size() <= 0) {
            // 参数为null,直接返回null
            return null;
        }
        getParams = new RequestParams("UTF-8");
        Log.e("HttpXUtilsAPI", "GET请求参数↓↓↓↓↓↓↓↓↓↓");
        for (Map.Entry<String, String> entity : paramMap.entrySet()) {
            Log.e("HttpXUtilsAPI", entity.getKey() + " = " + entity.getValue());
            getParams.addQueryStringParameter(entity.getKey(), entity.getValue());
        }
        Log.e("HttpXUtilsAPI", "GET请求参数↑↑↑↑↑↑↑↑↑↑");
        return getParams;
    }

    /**
     * Form表单形式 发送POST请求
     *
     * @param fun
     * @param paramMap
     * @param callback
     */
    public void sendPost(Context context, final int flag, String fun, Map<String, String> paramMap,
                         OnRequestCallBack callback) {
        // A null or empty map gives null params, so the POST goes out with no form body.
        sendPostWithParams(context, flag, fun, getPostParams(fun, paramMap), callback);
    }
    /**
     * Form表单形式 发送POST请求
     *
     * @param fun
     * @param callback
     */
    public void sendPost(Context context, final int flag, String fun, OnRequestCallBack callback) {
        sendPost(context, flag, fun,null, callback);
    }

    /**
     * RequestParams 方式发送POST请求
     *
     * @param fun
     * @param params
     * @param callback
     */
    public void sendPostWithParams(Context context, final int flag, String fun, RequestParams params,
                                   OnRequestCallBack callback) {
        post(context, HttpRequest.HttpMethod.POST, flag, fun, params, callback);
    }

    /**
     * 封装成RequestParams表单请求参数
     *
     * @param fun
     * @param paramMap
     * @return
     */
    public RequestParams getPostParams(String fun, Map<String, String> paramMap) {
        System.err.println("POST请求url" + fun);
        RequestParams postParams = null;
        if (paramMap == null || paramMap.size() <= 0) {
            // 参数为null,直接返回无参数的请求
            return null;
        }
        postParams = new RequestParams("UTF-8");
        Log.e("HttpXUtilsAPI", "POST请求参数↓↓↓↓↓↓↓↓↓↓");
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            Log.e("HttpXUtilsAPI", entry.getKey() + " = " + entry.getValue());
            // Body parameters, unlike the query parameters in setGetParams, are sent in the
            // request body as form fields.
            postParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        Log.e("HttpXUtilsAPI", "POST请求参数↑↑↑↑↑↑↑↑↑↑");
        return postParams;
    }

    /**
     * 使用Json字符串发送POST请求
     *
     * @param paramMap
     *            参数集合
     * @return 返回
     */
    public RequestParams getParamsByJsonStr(Map<String, String> paramMap) {
        RequestParams mParams = null;
        JSONObject obj;
        try {
            Log.e("HttpXUtilsAPI", "setJsonStrParm执行了");
            if (paramMap == null || paramMap.isEmpty() || paramMap.size() <= 0) {
                // 参数为null,直接返回无参数的请求
                return null;
            }
            // The params object exists from this point, so if building the JSON or encoding it
            // throws, the caught exception is printed and this object is returned without a body
            // entity.
            mParams = new RequestParams("UTF-8");
            obj = new JSONObject();
            for (Map.Entry<String, String> entity : paramMap.entrySet()) {
                obj.put(entity.getKey(), entity.getValue());
            }
            Log.e("HttpXUtilsAPI", obj.toString() + "<<<");
            // The content type is set explicitly because the body is a raw StringEntity rather
            // than form fields.
            mParams.setContentType("application/json;charset=utf-8");
            StringEntity bodyEntity = new StringEntity(obj.toString(), "UTF-8");
            mParams.setBodyEntity(bodyEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return mParams;
    }

    // 按完整URL发送请求
    private void get(Context context, HttpRequest.HttpMethod method, final int flag, String url, OnRequestCallBack c) {
        // Connectivity is checked first, so an offline device fails at once through onFailure with
        // the same flag. In that case no request is queued and onStart is never called.
        if (!NetUtils.isConnected(context)) {// 获取网络状态
            if (c != null) {
                c.onFailure(flag, "暂无网络");
            }
            return;
        }
        if (mHttp == null) {
            getInstance();
        }
        final OnRequestCallBack callback = c;
        mHttp.send(method, url, new RequestCallBack<String>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e("TEST", "进度>>" + current + "/" + total);
            }
            @Override
            public void onStart() {
                // Each event forwards the caller's flag, which lets one listener tell several
                // concurrent requests apart.
                if (callback != null) {
                    callback.onStart(flag);
                }
            }
            @Override
            public void onCancelled() {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    Log.i("HttpXUtilsAPI", "result>>" + responseInfo.result);
                    callback.onSuccess(flag, responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("XUtils", "ERR==" + msg);
                if (callback != null) {
                    // The library's message is passed through unchanged here, whereas post()
                    // replaces it when the exception code is zero.
                    callback.onFailure(flag, msg);
                }
            }
        });
    }

    private void post(Context context, HttpRequest.HttpMethod method, final int flag, String fun, RequestParams params,
                      OnRequestCallBack c) {
        if (!NetUtils.isConnected(context)) {// 获取网络状态
            if (c != null) {
                c.onFailure(flag, "暂无网络");
            }
            return;
        }
        if (mHttp == null) {
            getInstance();
        }
        final OnRequestCallBack callback = c;

        // The base address comes from Constants.WEB_SERVICE, and the builder keeps its scheme,
        // host and existing path.
        Uri uri = Uri.parse(Constants.WEB_SERVICE);
        Uri.Builder builder = uri.buildUpon();
        // appendPath encodes fun as a single segment, so a slash inside fun is escaped rather than
        // adding path levels. Callers therefore pass a relative name, not a full URL.
        builder.appendPath(fun);
        String url = builder.toString();
        Log.i("HttpXUtilsAPI", url);

        // The params may be null, as produced by the builder methods for an empty map, and the
        // request is then sent without parameters.
        mHttp.send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart(flag);
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e("TEST", "进度>>" + current + "/" + total);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    Log.i("HttpXUtilsAPI", "result>>" + responseInfo.result);
                    callback.onSuccess(flag, responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("XUtils", "ERR==" + msg);
                if (callback != null) {
                    // An exception code of 0 is reported to the listener as 网络异常 in place of the
                    // library message; any other code passes msg through.
                    if (error.getExceptionCode() == 0) {
                        callback.onFailure(flag, "网络异常");
                    } else {
                        callback.onFailure(flag, msg);
                    }
                }
            }
        });
    }

    public void example() {
    }
}
