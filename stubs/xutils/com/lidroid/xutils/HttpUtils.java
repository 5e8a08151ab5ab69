// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Sends requests on worker threads; the callbacks run on the main thread (see HttpHandler). */
public class HttpUtils {

	public final static HttpCache sHttpCache = new HttpCache();

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final int timeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** connTimeout (ms) bounds both connecting and each wait for data. */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler<String> handler = new HttpHandler<String>(method.name(), url, params, null, timeout, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/** GETs url into target (overwritten, never resumed or renamed); the result is that File. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>("GET", url, null, target, timeout, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
