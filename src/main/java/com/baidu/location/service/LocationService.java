/*
 * An Android service that hands clients a Messenger backed by a main-looper Handler and routes
 * their messages to singleton location components. onCreate builds the handler and posts message
 * 0, which runs initServices. onDestroy posts message 1, which runs stopServices. onBind copies
 * key and sign from the binding Intent into NetConfig before returning the binder.
 */
package com.baidu.location.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.baidu.location.LLSInterface;
import com.baidu.location.ServiceState;
import com.baidu.location.auth.CacheStore;
import com.baidu.location.auth.HotspotStore;
import com.baidu.location.auth.LocationAuth;
import com.baidu.location.auth.LocationProcessor;
import com.baidu.location.auth.MessageDispatcher;
import com.baidu.location.auth.ServiceController;
import com.baidu.location.auth.StatusManager;
import com.baidu.location.geo.NetConfig;
import com.baidu.location.wifi.NetworkManager;
import com.baidu.location.wifi.SensorManager2;
import com.baidu.location.wifi.WifiScanner;

public class LocationService extends Service implements LLSInterface {

	private static long startTime = 0;

	/**
	 * This field is static so getHandler can give other classes the running service's handler. It
	 * is replaced on each onCreate and is null before the first one.
	 */
	static MessageHandler handler = null;
	Messenger messenger = null;
	
	/**
	 * Set from the kill_process bind extra. When the extra is missing, getBoolean returns false,
	 * and false makes stopServices kill the process.
	 */
	private boolean killProcess = false;

	private void dispatchLocationMessage(Message message) {
		MessageDispatcher.getInstance().handleLocationMessage(message);
	}

	private void dispatchStartMessage(Message message) {
			MessageDispatcher.getInstance().handleStartMessage(message);
			StatusManager.getInstance().update();
	}

	private void initServices() {
		LocationAuth.getInstance().authenticate2(
				ServiceState.getServiceContext());
		HotspotStore.getInstance().openDatabase();
		NetworkManager.getInstance().start();
		SensorManager2.getInstance().start();
		NetConfig.init();
		LocationProcessor.getInstance().enable();
		WifiScanner.getInstance().register();
	}

	private void dispatchCacheMessage(Message message) {
		MessageDispatcher.getInstance().handleCacheMessage(message);
	}

	private void stopServices() {
		WifiScanner.getInstance().unregister();
		NetworkManager.getInstance().stop();
		SensorManager2.getInstance().stop();
		LocationProcessor.getInstance().disable();
		HotspotStore.getInstance().closeDatabase();
		CacheStore.clear();
		MessageDispatcher.getInstance().release();
		ServiceController.getInstance().stop();
		// the process is ended unless the binding client set "kill_process"
		if (!killProcess) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static Handler getHandler() {
		return handler;
	}

	@Override
	public double getVersion() {
		// The float literal is widened to double, so callers get the nearest float value rather
		// than exactly 7.22.
		return 7.22f;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			NetConfig.key = extras.getString("key");
			NetConfig.sign = extras.getString("sign");
			// When the Intent has no extras, key, sign and killProcess all keep their previous
			// values.
			killProcess = extras.getBoolean("kill_process");
			extras.getBoolean("cache_exception");
		}
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		onCreate(this);
	}

	@Override
	public void onCreate(Context context) {
		startTime = System.currentTimeMillis();

		// The handler is bound to the main looper, so client messages and the start and stop work
		// all run on the main thread.
		handler = new MessageHandler(Looper.getMainLooper());

		messenger = new Messenger(handler);

		// Posting message 0 means initServices runs after this method returns, not inside it.
		handler.sendEmptyMessage(0);

		new StringBuilder().append("baidu location service start1 ...")
				.append(android.os.Process.myPid());
	}

	@Override
	public void onDestroy() {
		try{
			// Stopping is deferred to message 1. Only if posting throws are the parts stopped and
			// the process killed right here.
			handler.sendEmptyMessage(1);
		}catch(Exception e){
			stopServices();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent intent) {
	}

	@Override
	public boolean onUnBind(Intent intent) {
		return false;
	}


	public class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// While the service is not serving, client messages are dropped, but messages 0 and 1
			// still start and stop the parts below.
			if (ServiceState.isServing) {
				switch (message.what) {
				case 11:
					dispatchStartMessage(message);
					break;
				case 12:
					dispatchCacheMessage(message);
					break;
				case 15:
					dispatchLocationMessage(message);
					break;
				case 41:
					LocationProcessor.getInstance().flushPendingRequest();
					break;
				case 22:
					LocationProcessor.getInstance().processMessage(message);
					break;
				case 401:
					try {
						message.getData();
					} catch (Exception e) {
					}
					break;
				case 405:
					byte[] errorId = message.getData().getByteArray(
							"errorid");
					if ((errorId == null) || (errorId.length <= 0))
						break;
					String str = new String(errorId);

					break;
				case 406:
					HotspotStore.getInstance().checkHotspot();
					break;
				}
			}
			
			// message 1 stops the service parts, message 0 starts them
			if( message.what == 1 ) {
				stopServices();
			}
			if( message.what == 0 ) {
				initServices();
			}

			super.handleMessage(message);
		}
	}
}
