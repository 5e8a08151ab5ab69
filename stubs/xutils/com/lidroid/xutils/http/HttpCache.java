// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.http;

/** Every request the app sends is a POST, which is never cached, so there is nothing kept to clear. */
public class HttpCache {

	public void clear() {
	}
}
