/*
 * Fetches HTTP resources for the app. Every request goes through open, which first rewrites the
 * URL with toServer, and getContent reads the whole response as UTF-8 text.
 */
package com.demo.units;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpGetContent {
	/** 系统属性 activitylist.server（如 http://127.0.0.1:8080）替换地址中的协议和主机 */
	public static String toServer(String url) {
		String server = System.getProperty("activitylist.server");
		if (server != null && server.length() > 0) {
			url = server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			// Printable ASCII passes through, including % and &, so encoded values and parameter
			// separators are kept. Spaces, control and non-ASCII characters become %XX per UTF-8
			// byte, so a space gives %20 and é gives %C3%A9.
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				try {
					for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
						sb.append(String.format("%%%02X", b & 0xff));
					}
				} catch (Exception e) {
				}
			}
		}
		return sb.toString();
	}

	/** 参数值的URL编码（UTF-8），使特殊字符不破坏请求参数 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	public static InputStream open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		// Status codes of 400 and above make getInputStream throw, so callers get an exception
		// rather than an error body.
		return conn.getInputStream();
	}

	public static String getContent(String url) throws Exception {
		InputStream in = open(url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
