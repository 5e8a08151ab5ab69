// Replacement of the xUtils 2 members this app calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Body parameters of a request, in the order added: sent form-urlencoded in UTF-8, or as
 * multipart/form-data when a file is among them. A null value is sent as an empty one.
 */
public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value != null ? value : "");
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	private boolean hasFile() {
		for (Object value : values) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	String getContentType() {
		return hasFile() ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!hasFile()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) values.get(i), "UTF-8"));
			}
			out.write(sb.toString().getBytes("UTF-8"));
			return out.toByteArray();
		}
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (value instanceof File) {
				head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				// The whole file is read into memory before sending, unlike xUtils, whose
				// multipart body streams each file part.
				InputStream in = new FileInputStream((File) value);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append((String) value);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
