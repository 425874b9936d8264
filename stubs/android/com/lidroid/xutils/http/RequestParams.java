/*
 * Stand-in for xUtils 2's RequestParams: query and form parameters, or a body entity.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final String mCharset;
	private final StringBuilder mQuery = new StringBuilder();
	private final StringBuilder mForm = new StringBuilder();
	private String mContentType;
	private HttpEntity mBodyEntity;

	public RequestParams(String charset) {
		mCharset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		append(mQuery, name, value);
	}

	public void addBodyParameter(String name, String value) {
		append(mForm, name, value);
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		mBodyEntity = bodyEntity;
	}

	/**
	 * xUtils 2 keeps query parameters as a list of name-value pairs; this stub gives them already
	 * encoded and joined with '&' as one string.
	 */
	public String getQueryString() {
		return mQuery.toString();
	}

	public String getContentType() {
		if (mContentType != null) {
			return mContentType;
		}
		return "application/x-www-form-urlencoded; charset=" + mCharset;
	}

	/** 请求体：实体优先，否则为表单参数；都没有时为 null */
	public byte[] getBody() throws IOException {
		if (mBodyEntity != null) {
			return EntityUtils.toByteArray(mBodyEntity);
		}
		return mForm.length() == 0 ? null : mForm.toString().getBytes(mCharset);
	}

	private void append(StringBuilder sb, String name, String value) {
		try {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(name, mCharset)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, mCharset));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
