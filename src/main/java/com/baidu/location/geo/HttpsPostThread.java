/*
 * Sends one HTTPS POST for a NetworkTask on its own thread, with no retries and no change to
 * NetworkTask.failCount. The task is prepared, then told the request is starting, then given the
 * URL passed to the constructor, and its params become the form body. A 200 response is read,
 * gunzipped when the server says so, and stored as a UTF-8 string before onResult(true) is called.
 * Any other status, any Exception and any Error all end in a null response and onResult(false).
 */
package com.baidu.location.geo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

class HttpsPostThread extends Thread {
	final NetworkTask own;
	final String url;

	HttpsPostThread(NetworkTask task, String url) {
		own = task;
		this.url = url;
	}

	@Override
	public void run() {

		own.prepare();

		own.onRequestStart();

		own.url = url;

		HttpsURLConnection conn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bos = null;

		try {

			StringBuffer sb = new StringBuffer();
			URL url1 = new URL(own.url);

			conn = (HttpsURLConnection) url1.openConnection();
			// Redirects are not followed, so a 3xx answer counts as a non-200 status and ends in
			// onResult(false).
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setConnectTimeout(NetDefaults.timeout);
			conn.setReadTimeout(NetDefaults.readTimeout);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			conn.setRequestProperty("Accept-Encoding", "gzip");

			// Each entry is appended as key=value& using the value's toString, with no URL
			// encoding, in the map's iteration order. For a=1 and b=2 this gives a=1&b=2 once the
			// trailing ampersand is removed below.
			for (Map.Entry<String, Object> en : own.params.entrySet()) {
				sb.append(en.getKey());
				sb.append("=");
				sb.append(en.getValue());
				sb.append("&");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);

			
			outputStream = conn.getOutputStream();

			// The body is encoded with the platform default charset.
			outputStream.write(sb.toString().getBytes());
			outputStream.flush();

			if (conn.getResponseCode() == 200) {

				inputStream = conn.getInputStream();
				String contentEncoding = conn.getContentEncoding();

				if (contentEncoding != null
						&& contentEncoding.contains("gzip"))
					inputStream = new GZIPInputStream(
							new BufferedInputStream(inputStream));
				bos = new ByteArrayOutputStream();


				byte[] data = new byte[1024];
				int count = -1;
				while ((count = inputStream.read(data)) != -1) {
					bos.write(data, 0, count);
				}

				own.response = new String(bos.toByteArray(), "utf-8");
				own.onResult(true);
			} else {
				own.response = null;
				own.onResult(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			String tag = NetDefaults.tag;
			own.response = null;
			own.onResult(false);
		} catch (Error eor) {
			eor.printStackTrace();
			String tag = NetDefaults.tag;
			own.response = null;
			own.onResult(false);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (Exception e) {
					String tag = NetDefaults.tag;
				}

			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e) {
					String tag = NetDefaults.tag;
				}

			if (bos != null)
				try {
					bos.close();
				} catch (Exception e) {
					String tag = NetDefaults.tag;
				}
		}

	}
}
