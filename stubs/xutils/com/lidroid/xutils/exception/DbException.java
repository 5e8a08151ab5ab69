// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}
}
