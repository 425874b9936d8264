package com.dorlalio.soft.api;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

/**
 * XUtils网络访问回调接口
 */
public interface OnRequestCallBack {
	/**
	 * 访问网络出现异常
	 * @param msg 回调消息
	 */
	void onFailure(int flag, String msg);


	/**
	 * 数据开始请求时调用
	 */
	void onStart(int flag);
	/**
	 * 返回数据完整数据
	 * @param info
	 */
	void onSuccess(int flag, ResponseInfo<String> info);

	/**
	 * 返回实体类对象
	 * @param obj
	 */
	<T> void onSuccess(int flag, T obj);

	/**
	 * 返回实体类列表
	 * @param objects
	 */
	<T> void onSuccess(int flag, List<T> objects);
}
