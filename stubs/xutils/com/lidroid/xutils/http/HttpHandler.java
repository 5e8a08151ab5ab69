// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request, run on a worker thread over HttpURLConnection. Its callbacks are posted to the
 * main thread in order: onStart, onLoading (at most about once a second, and once at the end of
 * each direction), then onSuccess, or onFailure (status 300 and up, or no reply). After
 * cancel() only onCancelled follows.
 */
public class HttpHandler<T> implements Runnable {

	private static final long LOADING_INTERVAL = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled = false;
	/** Set on the main thread once onSuccess or onFailure has run. */
	private boolean finished = false;
	private long lastLoading = 0;

	/** A request whose reply body is the String result, or is saved to target (a File result) when target is not null. */
	public HttpHandler(String method, String url, RequestParams params, String target, int timeout, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target != null ? new File(target) : null;
		this.timeout = timeout;
		this.callBack = callBack;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					HttpHandler.this.callBack.onStart();
				}
			}
		});
	}

	public void cancel() {
		if (cancelled || finished) {
			return;
		}
		cancelled = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			if (params != null && !"GET".equals(method)) {
				byte[] body = params.getBody();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					for (int done = 0; done < body.length && !cancelled;) {
						int n = Math.min(8192, body.length - done);
						out.write(body, done, n);
						done += n;
						postLoading(body.length, done, true, done == body.length);
					}
				} finally {
					out.close();
				}
			}
			if (cancelled) {
				return;
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				String reason = conn.getResponseMessage();
				String msg = reason != null && reason.length() > 0 ? reason : String.valueOf(status);
				InputStream error = conn.getErrorStream();
				if (error != null) {
					error.close();
				}
				postFailure(new HttpException(status, msg), msg);
				return;
			}
			long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out;
			if (target != null) {
				if (target.getParentFile() != null) {
					target.getParentFile().mkdirs();
				}
				// The target file is always written from its start, so a partial file left by an
				// earlier try is overwritten; xUtils 2 downloads can instead resume such a file
				// when asked to.
				out = new FileOutputStream(target);
			} else {
				out = new ByteArrayOutputStream();
			}
			long current = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					postLoading(total, current, false, false);
				}
			} finally {
				in.close();
				out.close();
			}
			if (cancelled) {
				return;
			}
			postLoading(total, current, false, true);
			Object result = target != null ? target
					: new String(((ByteArrayOutputStream) out).toByteArray(), charsetOf(conn.getContentType()));
			postSuccess(new ResponseInfo<T>(cast(result), status));
		} catch (Exception e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			postFailure(new HttpException(e), msg);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T cast(Object result) {
		return (T) result;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private void postLoading(final long total, final long current, final boolean isUploading, boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - lastLoading < LOADING_INTERVAL) {
			return;
		}
		lastLoading = now;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled && !finished) {
					callBack.onLoading(total, current, isUploading);
				}
			}
		});
	}

	private void postSuccess(final ResponseInfo<T> responseInfo) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					finished = true;
					callBack.onSuccess(responseInfo);
				}
			}
		});
	}

	private void postFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					finished = true;
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
