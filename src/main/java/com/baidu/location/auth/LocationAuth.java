/*
 * Keeps the result of LBSAuthManager authentication for the "lbs_locsdk" service in one lazily
 * created, lock-guarded instance. authenticate2 stores the context and starts a request, with this
 * object as listener; onAuthResult records the returned code and any token from the JSON message.
 * isAuthValid reads the stored code and, once a context is set, may start another request based on
 * time since lastAuthTime.
 */
package com.baidu.location.auth;

import android.content.Context;

import com.baidu.lbsapi.auth.LBSAuthManager;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.log.LocationLogger;

import org.json.JSONObject;

public class LocationAuth implements LBSAuthManagerListener{
	private static LocationAuth instance = null;
	private static Object lock = new Object();
	/**
	 * Starts at 0, which isAuthValid accepts, so it reports valid before any result arrives.
	 */
	private int authCode = 0;
	private Context context = null;
	private long lastAuthTime = 0l;
	private String token = null;

	public static LocationAuth getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new LocationAuth();
			}
			return instance;
		}
	}

	public static String getPublicKey2(Context context) {
		String public_key = null;
		try {
			public_key = LBSAuthManager.getInstance(context).getPublicKey(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return public_key;
	}

	public static String getMCode2( final Context context) {
		String mcode = null;
		try {
			mcode = LBSAuthManager.getInstance(context).getMCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mcode;
	}

	public void authenticate2 (final Context context) {
		this.context =  context;
		LBSAuthManager.getInstance(context).authenticate(false, "lbs_locsdk", null, this);
		// The retry timing in isAuthValid is measured from this moment.
		this.lastAuthTime = System.currentTimeMillis();
	}

	public boolean isAuthValid() {
		boolean valid = false;
		// Any code outside this set counts as invalid.
		if ((this.authCode == 0) || (this.authCode == 602) || (this.authCode == 601) || (this.authCode == -10) || (this.authCode == -11)) {
			valid = true;
		}
		// Without a context, which only authenticate2 sets, no new request is started.
		if (this.context != null) {
			long currentTime = System.currentTimeMillis();
			// re-authenticate once a day while valid, otherwise retry after 10 seconds or when the clock went back
			if ((valid && currentTime - this.lastAuthTime > 86400000) || (!valid && (currentTime - this.lastAuthTime < 0 || currentTime - this.lastAuthTime > 10000))) {
				LBSAuthManager.getInstance(this.context).authenticate(false, "lbs_locsdk", null, this);
				this.lastAuthTime = System.currentTimeMillis();
			}
		}
		return valid;
	}

	@Override
	public void onAuthResult (int errorCode, String msg) {
		this.authCode = errorCode;
		String tempStatus = LocationLogger.TAG;
		new StringBuilder().append("LocationAuthManager Authentication Error errorcode = ").append(errorCode)
				.append(" , msg = ").append(msg);
		if (msg != null) {
			try {
				JSONObject localJson = new JSONObject(msg);
				// getString throws when the key is absent or msg is not JSON; the catch then
				// leaves the previous token.
				if (localJson.getString("token") != null) {
					this.token = localJson.getString("token");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
