/*
 * Stand-in for xUtils 2's HttpException: the HTTP status code, or 0 when no reply came.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private final int mExceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		mExceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return mExceptionCode;
	}
}
