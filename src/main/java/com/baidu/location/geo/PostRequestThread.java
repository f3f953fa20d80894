/*
 * Sends a form-encoded POST for a NetworkTask on its own thread, retrying up to the task's
 * retryCount times against the URL from UrlProvider. The URL is stored on the task before
 * onRequestStart and prepare run, and the body is rebuilt from the task's params on every attempt.
 * On HTTP 200 the body, gunzipped when the server reports gzip, becomes the task's UTF-8 response.
 * When the bytes flag is set it also becomes rawResponse, and then onResult(true) is called.
 * Running out of attempts bumps the shared NetworkTask.failCount and reports a null response
 * through onResult(false). A success resets the count.
 */
package com.baidu.location.geo;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class PostRequestThread extends Thread {
	final NetworkTask own;
	final String host;
	final boolean bytes;

	PostRequestThread(NetworkTask task, String host, boolean bytes) {
		own = task;
		this.host = host;
		this.bytes = bytes;
	}

	@Override
	public void run() {

		boolean succ = false;

		InputStream is = null;

		own.url = UrlProvider.getUrl();
		own.onRequestStart();

		own.prepare();

		HttpURLConnection httpUrlConnection = null;
		OutputStream output = null;
		ByteArrayOutputStream bos = null;

		int attempts = 0;
		// A retryCount of zero or less skips the loop and goes straight to the failure report.
		attempts = own.retryCount;

		// retries until a request succeeds or the attempts run out
		while (attempts > 0) {

			succ = false;

			try {
				URL url = new URL( own.url);

				String para = "";
				
				StringBuffer sb = new StringBuffer();
				
				// Entries are joined as key=value& without URL encoding, so params a=1 and b=2
				// give the body a=1&b=2.
				for (Map.Entry<String,Object> en : own.params.entrySet()) {
					sb.append( en.getKey() );
					sb.append( "=" );
					sb.append( en.getValue() );
					sb.append( "&" );
				}
				
				if(sb.length()>0)sb.deleteCharAt( sb.length() - 1);
				
				para = sb.toString();
				
				sb = null;


				httpUrlConnection = (HttpURLConnection) url.openConnection();

				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setUseCaches(false);

				httpUrlConnection.setConnectTimeout(NetDefaults.timeout);
				httpUrlConnection.setReadTimeout(NetDefaults.timeout);

				httpUrlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
				httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip");


				// The Host header is overridden only when a non-null, non-empty host was given to
				// the constructor. Otherwise the connection's default is left in place.
				if(!TextUtils.isEmpty(host))
					httpUrlConnection.setRequestProperty("Host", host);


				output = httpUrlConnection.getOutputStream();
				output.write(para.toString().getBytes());
				output.flush();

				if (httpUrlConnection.getResponseCode() == 200) {
					is = httpUrlConnection.getInputStream();

					byte[] data = new byte[1024];
					int count = -1;
					
					String contentEncoding = httpUrlConnection
							.getContentEncoding();
					
					if( contentEncoding != null && contentEncoding.contains("gzip") ){
						is = new GZIPInputStream(new BufferedInputStream(is ));
					}
					
					bos = new ByteArrayOutputStream();
					
					while ((count = is.read(data)) != -1) {
						bos.write(data, 0, count);
					}


					own.response = new String(bos.toByteArray(), "utf-8");
					// rawResponse keeps the same gunzipped bytes that were decoded into response,
					// as binary rather than text.
					if (bytes)
						own.rawResponse = bos.toByteArray();
					own.onResult(true);
					succ = true;

					// The break skips the decrement below, which leaves attempts above zero so the
					// final check resets failCount.
					break;

				}
			} catch (Exception e) {
				String tag = NetDefaults.tag;
			} catch (Error eor) {
				String tag = NetDefaults.tag;
			} finally {

				if (httpUrlConnection != null)
					httpUrlConnection.disconnect();

				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						String tag = NetDefaults.tag;
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						String tag = NetDefaults.tag;
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
						String tag = NetDefaults.tag;
					}
				}
			}

			if (!succ) {
				attempts--;
				succ = false;
			} else {
				break;
			}
		}

		if (attempts <= 0) {
			synchronized (NetworkTask.class) {
				NetworkTask.failCount++;
			}

			own.response = null;
			own.onResult(false);
		} else {
			synchronized (NetworkTask.class) {
				NetworkTask.failCount = 0;
			}
		}

	}
}
