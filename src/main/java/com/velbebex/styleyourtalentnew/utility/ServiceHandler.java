/*
 * Blocks the calling thread for the whole request; the shown callers run it inside
 * AsyncTask.doInBackground.
 */
package com.velbebex.styleyourtalentnew.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the web service and answers its body; "" when the call fails,
 * which every caller's JSON parsing turns into a caught JSONException.
 */
public class ServiceHandler {

	public String makeServiceCall(String url, int method) {
		// The two-argument form never sends a body, which suits GET.
		return makeServiceCall(url, method, null);
	}

	/** Method 1 is a GET; method 2 a POST that sends params, a URL-encoded form, as its body. */
	public String makeServiceCall(String url, int method, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Any method value other than 2 means GET, including the 1 that every shown caller
			// passes.
			connection.setRequestMethod(method == 2 ? "POST" : "GET");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (method == 2) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				// For method 2, params must not be null.
				out.write(params.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				// Runs on success and failure alike, so the connection is released either way.
				connection.disconnect();
			}
		}
	}
}
