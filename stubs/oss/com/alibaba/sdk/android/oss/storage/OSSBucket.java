// Working replacement of the Alibaba OSS SDK 1.x bucket for this app: the host its objects are stored under.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private final String host;

	public OSSBucket(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}
}
