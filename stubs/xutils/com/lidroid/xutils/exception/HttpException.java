// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The HTTP status of the reply, or 0 when no reply came. */
	private int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
