/*
 * Runs a GET request for a NetworkTask on its own thread and retries up to the task's retryCount
 * times. The URL comes from UrlProvider and is stored on the task before onRequestStart and
 * prepare are called. On an HTTP 200 the body is decoded as UTF-8 into the task's response and
 * onResult(true) is called. If every attempt fails, the shared NetworkTask.failCount goes up and
 * onResult(false) follows with a null response. A success resets that count to zero.
 */
package com.baidu.location.geo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class GetRequestThread extends Thread {
	final NetworkTask own;

	GetRequestThread(NetworkTask task) {
		own = task;
	}

	@Override
	public void run() {

		boolean succ = false;

		InputStream is = null;
		HttpURLConnection httpUrlConnection = null;
		ByteArrayOutputStream bos = null;

		int attempts = 0;

		own.url = UrlProvider.getUrl();

		own.onRequestStart();

		own.prepare();

		// If retryCount is zero or negative, the loop never runs and the task is reported as
		// failed without any request being sent.
		attempts = own.retryCount;

		// retries until a request succeeds or the attempts run out
		while (attempts > 0) {

			succ = false;

			try {
				URL url = new URL(own.url);

				httpUrlConnection = (HttpURLConnection) url.openConnection();

				httpUrlConnection.setRequestMethod("GET");

				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(false);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setConnectTimeout(NetDefaults.timeout);
				httpUrlConnection.setReadTimeout(NetDefaults.timeout);

				httpUrlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");
				httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");

				// Any other status code throws nothing, so it falls through to the attempt
				// decrement below, the same as an exception does.
				if (httpUrlConnection.getResponseCode() == 200) {
					is = httpUrlConnection.getInputStream();
					bos = new ByteArrayOutputStream();

					byte[] data = new byte[1024];
					int count = -1;
					while ((count = is.read(data)) != -1) {
						bos.write(data, 0, count);
					}
					is.close();
					bos.close();
					own.response = new String(bos.toByteArray(), "utf-8");

					own.onResult(true);

					succ = true;

					httpUrlConnection.disconnect();

					// Leaving the loop here skips the decrement, so attempts stays above zero and
					// the check after the loop takes the success branch.
					break;
				}
			} catch (Exception e) {
				String tag = NetDefaults.tag;
			} finally {
				if (httpUrlConnection != null)
					httpUrlConnection.disconnect();
				if (is != null)
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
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
