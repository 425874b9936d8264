/*
 * Stand-in for xUtils 2's HttpRequest: only the method names the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils 2 also lists PUT, DELETE, HEAD and other methods.
		 */
		GET, POST
	}
}
