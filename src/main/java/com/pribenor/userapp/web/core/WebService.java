/*
 * Sends GET and form POST requests relative to one base URL and returns the reply body as a UTF-8
 * string. Both kinds build their URL, let open apply the optional host override and the timeouts,
 * and finish in read. read also returns the bodies of error replies and always disconnects.
 * Callers see only the body or an IOException, never the status code.
 */
package com.pribenor.userapp.web.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls of a base URL. When the system property webservice.host is set (e.g.
 * http://127.0.0.1:8089), requests go to its scheme, host and port with their own path and query.
 */
public class WebService {

	private final String baseUrl;

	public WebService(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static WebService getInstance(String baseUrl) {
		// Creates a new object on every call; nothing is cached or shared.
		return new WebService(baseUrl);
	}

	/**
	 * GET baseUrl + methodName + "?" + the url-encoded params; returns the body.
	 */
	public String webGet(String methodName, Map<String, Object> params) throws IOException {
		// With no params the URL ends in a bare "?".
		HttpURLConnection connection = open(baseUrl + methodName + "?" + encode(params));
		return read(connection);
	}

	/**
	 * POST of the form-encoded params to baseUrl + methodName, with the given extra headers (may be null).
	 */
	public String webInvoke(String methodName, Map<String, Object> params, Map<String, String> headers,
			boolean followRedirects) throws IOException {
		HttpURLConnection connection = open(baseUrl + methodName);
		// The method and headers must be set before getOutputStream starts the request; setting
		// them afterwards throws.
		connection.setInstanceFollowRedirects(followRedirects);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		OutputStream out = connection.getOutputStream();
		try {
			// The body uses the same encoding that webGet puts in the query string.
			out.write(encode(params).getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(connection);
	}

	private static HttpURLConnection open(String spec) throws IOException {
		URL url = new URL(spec);
		String host = System.getProperty("webservice.host");
		if (host != null && host.length() > 0) {
			url = new URL(host.replaceAll("/+$", "") + url.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Allows 20 s to connect and 20 s between reads; going over either throws a
		// SocketTimeoutException.
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		return connection;
	}

	private static String encode(Map<String, Object> params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				Object value = param.getValue();
				// A null value becomes "key=". Pairs follow the map's iteration order, and
				// URLEncoder writes spaces as "+".
				query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		return query.toString();
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try {
			// From status 400 up the error stream is read, so error bodies come back as text
			// instead of an exception. That stream may be null, which gives an empty string.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// Decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} finally {
			// Runs even when reading fails.
			connection.disconnect();
		}
	}

}
