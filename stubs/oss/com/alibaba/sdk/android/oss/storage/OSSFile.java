// Working replacement of the Alibaba OSS SDK 1.x file for this app: upload() sends the file with an HTTP PUT to http://<bucket host>/<object key>.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.alibaba.sdk.android.oss.model.OSSException;

public class OSSFile {
	private final OSSBucket bucket;
	private final String objectKey;
	private File uploadFile;
	private String contentType;

	public OSSFile(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
		File file = new File(filePath);
		if (!file.isFile()) {
			throw new FileNotFoundException(filePath);
		}
		this.uploadFile = file;
		this.contentType = contentType;
	}

	public void upload() throws FileNotFoundException, OSSException {
		if (uploadFile == null) {
			throw new FileNotFoundException("no upload file set");
		}
		String url = "http://" + bucket.getHost() + "/" + objectKey;
		HttpURLConnection conn = null;
		InputStream in = new FileInputStream(uploadFile);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the Content-Type header goes with this PUT, and no signature or Authorization
			// header is added, unlike the OSS SDK, which signs each request with the credentials
			// set on the service.
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(uploadFile.length());
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new OSSException("PUT " + url + " answered " + code);
			}
		} catch (IOException e) {
			throw new OSSException("PUT " + url + " failed: " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
