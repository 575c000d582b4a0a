/*
 * Sends one JSON POST per call to a fixed URL. The parameter is serialized with the shared mapper,
 * the body length is fixed before connecting, and the reply is mapped onto DataResult.
 */
package com.lorrirex.common.net.http;

import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a parameter object as JSON to one URL and reads the server's DataResult.
 */
public class HttpClient {
	private final String mUrl;

	public HttpClient(String url) {
		mUrl = url;
	}

	/**
	 * @throws IOException when the server can't be reached or answers other than 2xx
	 */
	public DataResult send(Object param) throws IOException {
		byte[] body = JsonUtil.getJsonObjectMapper().writeValueAsBytes(param);
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The length comes from the serialized bytes, so the body streams without internal
			// buffering under a set Content-Length.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int code = connection.getResponseCode();
			// Integer division maps 200 to 299 onto 2, so 204 passes while 302 or 404 throw.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " from " + mUrl);
			}
			InputStream in = connection.getInputStream();
			try {
				return JsonUtil.getJsonObjectMapper().readValue(in, DataResult.class);
			} finally {
				in.close();
			}
		} finally {
			// Runs on success and on every exception, after the streams are closed.
			connection.disconnect();
		}
	}
}
