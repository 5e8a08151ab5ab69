// Stand-in of the Umeng social SDK's exception for this app: the error an auth listener is given.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String msg) {
		super(msg);
	}
}
