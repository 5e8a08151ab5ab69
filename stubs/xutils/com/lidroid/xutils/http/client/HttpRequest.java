// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only POST here; xUtils also has GET and other methods.
	 */
	public enum HttpMethod {
		POST
	}
}
