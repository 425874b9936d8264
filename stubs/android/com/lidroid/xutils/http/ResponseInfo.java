/*
 * Stand-in for xUtils 2's ResponseInfo: the reply body.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only result here; xUtils 2's ResponseInfo also carries the status code, headers and a
	 * from-cache flag.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
