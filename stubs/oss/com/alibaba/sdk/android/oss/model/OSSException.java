// Working replacement of the Alibaba OSS SDK 1.x exception for this app: an upload the server did not take.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}
}
