/*
 * Application subclass that sets up process-wide state at start-up and serves as a static hub for
 * the rest of the app. onCreate runs initComponents, which fills the static Properties and
 * PayConfig values, creates the activity list and drawable caches, and starts the install, push
 * and analytics SDKs. A lifecycle callback keeps currentContext pointing at the latest activity
 * and counts started activities. When the app comes to the foreground it reports a run status and
 * opens the web socket, and when the last activity stops it reports again. Other code reaches
 * registered activities, the main activity's chat manager, the user config and cached avatar
 * drawables through getInstance().
 */
package com.telvadex.asmoonlivecom.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.multidex.MultiDex;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoCallActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.dialog.LoginInvalidDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChannelUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.Properties;
import com.telvadex.asmoonlivecom.util.UmengPushHelper;
import com.telvadex.asmoonlivecom.util.UserConfigManager;
import com.telvadex.asmoonlivecom.util.WebSocketUtil;
import com.fm.openinstall.OpenInstall;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dravifen.lib.app.paser.ParserCreateor;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSys extends Application {



	/**
	 * Set in initComponents during onCreate, so getInstance returns null until then.
	 */
	private static AppSys instance;
	/**
	 * Activities added through addActivity, newest last; currentActivity reads the last element.
	 */
	private Vector<Activity> activityStack;

	/**
	 * True only while the loop in finishAllActivity runs, so code reached from those finish()
	 * calls can tell through isFinishingAllActivity.
	 */
	private boolean finishingAllActivity;

	/**
	 * Index to JSON map of key to int, written by saveLocalCountSession and read by
	 * getLocalSessionCount.
	 */
	private SparseArray<JSONObject> localCountSessions;
	/**
	 * Lazy drawable cache: key 0 holds the home placeholder, keys 1 and 2 hold the avatars from
	 * getRoundedDrawableBy.
	 */
	private SparseArray<RoundedBitmapDrawable> roundedDrawables;

	private UserConfigManager userConfigManager;

	private String appNameDesc;
	/**
	 * Activities started and not yet stopped; zero means nothing is visible, which isForeground
	 * reports as false.
	 */
	private int activityStartCount;
	/**
	 * Built while the Application is constructed on the main thread, so the delayed status post
	 * runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Latest activity from the created, started and resumed callbacks, or its parent when it is
	 * embedded; the invalid-login dialog is built on it.
	 */
	private Context currentContext;
	private LoginInvalidDialog loginInvalidDialog;

	private LdpZMainActivity mainActivity;
	private LdpZChatActivity chatActivity;
	private LdpZVideoChatViewActivity videoChatActivity;
	private LdpZVideoCallActivity videoCallActivity;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initUserManager() {
		try {
			// Looks up the static UserManager.get(Context) by reflection and calls it with this
			// application; any Throwable is only printed, so start-up carries on.
			Method getUserManager = UserManager.class.getMethod("get", Context.class);
			getUserManager.setAccessible(true);
			getUserManager.invoke(null, this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initAppNameDesc() {
		// Runs after initProperties, so PayConfig.APP_NAME, set there through getAppNameDesc,
		// still sees this field empty and takes the app_name string resource.
		appNameDesc = AppUtil.getAppName(this);
		AppLog.d("***", "initAppDesc mAppNameDesc: " + appNameDesc);
	}

	private void initComponents() {
		ImageHelper.init(this);
		// The static instance is assigned only after ImageHelper.init has run.
		instance = this;
		if (isMainProcess()) {
			OpenInstall.init(this); //只需要在主进程上进行
		}

		// These collections must exist before any activity starts, because the lifecycle callbacks
		// and the public methods use them without null checks.
		activityStack = new Vector<>();
		localCountSessions = new SparseArray<>();
		roundedDrawables = new SparseArray<>();

		initProperties(getApplicationContext());
		userConfigManager = new UserConfigManager();
		initAppNameDesc();
		initUserManager();
		registerActivityCallbacks();
		UmengPushHelper.getInstance().init(this);

		// UMConfigure.init is called first and preInit after it, both with the same key and the
		// channel from AppUtil.
		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppUtil.getChannel(this),
				UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AppUtil.getChannel(this));
	}

	private void initProperties(Context context) {
		ParserCreateor.getInstance().init(context);
		// Fills the static Properties fields that other code reads; the total-memory value is
		// filled later on a worker thread.
		Properties.phoneModel = ApplicationUtil.getPhoneModel();// 获取型号
		Properties.phoneWidth = ApplicationUtil.getScreenWidth(context);// 获取手机屏幕宽度
		Properties.CPU_CORES = ApplicationUtil.getCPUCores();// CPU核数
		Properties.IMEI = AppUtil.getHardwareId(context);
		Properties.density = ApplicationUtil.getDensity(context);//获取手机密度
		Properties.SDK_VERSION = ApplicationUtil.getSDKVersion();// SDK版本
		Properties.CN = ChannelUtil.getInstance().getChannel();//渠道名
		Properties.PACKAGE_NAME = context.getPackageName();

		Properties.TALKING_APP_ID = AppUtil.getTDAppId(context);

		Properties.VERSION_CODE = "506";
		AppLog.e("***", "channel: "+ Properties.CN);
		PayConfig.VERSION_CODE = Properties.VERSION_CODE;

		// Each pay type constant is given its own fixed number; for example, WECHAT_PAY_TYPE_10 is
		// set to 10.
		PayConfig.WECHAT_PAY_TYPE_1 = 1;
		PayConfig.WECHAT_PAY_TYPE_2 = 2;
		PayConfig.WECHAT_PAY_TYPE_3 = 3;
		PayConfig.WECHAT_PAY_TYPE_4 = 4;
		PayConfig.WECHAT_PAY_TYPE_5 = 5;
		PayConfig.WECHAT_PAY_TYPE_6 = 6;
		PayConfig.WECHAT_PAY_TYPE_8 = 8;
		PayConfig.WECHAT_PAY_TYPE_10 = 10;
		PayConfig.WECHAT_PAY_TYPE_11 = 11;
		PayConfig.WECHAT_PAY_TYPE_12 = 12;
		PayConfig.WECHAT_PAY_TYPE_13 = 13;
		PayConfig.WECHAT_PAY_TYPE_14 = 14;
		PayConfig.WECHAT_PAY_TYPE_15 = 15;
		PayConfig.WECHAT_PAY_TYPE_16 = 16;
		PayConfig.WECHAT_PAY_TYPE_17 = 17;
		PayConfig.WECHAT_PAY_TYPE_18 = 18;
		PayConfig.WECHAT_PAY_TYPE_19 = 19;
		PayConfig.WECHAT_PAY_TYPE_20 = 20;
		PayConfig.WECHAT_PAY_TYPE_21 = 21;
		PayConfig.WECHAT_PAY_TYPE_22 = 22;
		PayConfig.WECHAT_PAY_TYPE_23 = 23;
		PayConfig.WECHAT_PAY_TYPE_24 = 24;
		PayConfig.WECHAT_PAY_TYPE_25 = 25;
		PayConfig.WECHAT_PAY_TYPE_26 = 26;
		PayConfig.ALI_PAY_TYPE_1 = 1;
		PayConfig.ALI_PAY_TYPE_2 = 2;
		PayConfig.ALI_PAY_TYPE_3 = 3;
		PayConfig.ALI_PAY_TYPE_4 = 4;
		PayConfig.ALI_PAY_TYPE_5 = 5;
		PayConfig.ALI_PAY_TYPE_6 = 6;
		PayConfig.ALI_PAY_TYPE_7 = 7;
		PayConfig.ALI_PAY_TYPE_8 = 8;
		PayConfig.QQ_PAY_TYPE_1 = 1;
		PayConfig.PACKAGE_NAME = Properties.PACKAGE_NAME;
		PayConfig.APP_NAME = getAppNameDesc();

		// Runs on the shared executor, so Properties.TOTAL_MEMORY stays unset until that task
		// finishes.
		ApplicationUtil.executorService.execute(AppSys::initTotalMemory);
	}

	private static void initTotalMemory() {
		Properties.TOTAL_MEMORY = ApplicationUtil.getTotalMemory();
	}

	/**
	 * 账号失效，重新登陆
	 */
	private void showLoginInvalidDialog() {
		// Any dialog still showing is dismissed first, so at most one is on screen; the new one is
		// bound to whichever activity is current right now.
		if (loginInvalidDialog != null) {
			loginInvalidDialog.dismiss();
		}
		loginInvalidDialog = new LoginInvalidDialog(currentContext);
		loginInvalidDialog.setCanceledOnTouchOutside(false);
		loginInvalidDialog.show();
	}

	private static void handleRunStatuResponse(boolean success, JSONObject result) {
		new StringBuilder().append("token").append(UmengPushHelper.getInstance().getDeviceToken()).append("  postAppRunStatu");
		result.toString();
	}

	private void registerActivityCallbacks() {
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle bundle) {
				// An embedded activity uses its parent as the context, so dialogs attach to the
				// window that is actually visible.
				if (activity.getParent() != null) {
					currentContext = activity.getParent();
				} else {
					currentContext = activity;
				}
			}

			public void onActivityStarted(Activity activity) {
				if (activity.getParent() != null) {
					currentContext = activity.getParent();
				} else {
					currentContext = activity;
				}
				// The change from zero to one started activity means the app came to the
				// foreground: status 0 is posted 500 ms later and the web socket connects.
				if (activityStartCount == 0) {
					handler.postDelayed(this::postRunStatuZero, 500L);
					WebSocketUtil.getInstance().connect(true);
				}
				// The count is raised after the zero check, so only the first start triggers the
				// foreground work.
				activityStartCount++;
			}

			public void onActivityResumed(Activity activity) {
				if (activity.getParent() != null) {
					currentContext = activity.getParent();
				} else {
					currentContext = activity;
				}
				// Status and navigation bar styling is chosen by class simple name, and only these
				// two activities get it; all others keep their own.
				if (activity.getClass().getSimpleName().equals("LoginAuthActivity")) {
					ImmersionBar
							.with(activity)
							.statusBarDarkFont(false)
							.transparentStatusBar()
							.transparentNavigationBar()
							.init();
				} else if (activity.getClass().getSimpleName().equals("AuthWebVeiwActivity")) {
					ImmersionBar
							.with(activity)
							.statusBarDarkFont(true)
							.statusBarColor(R.color.white)
							.fitsSystemWindows(true)
							.transparentNavigationBar()
							.init();
				}
			}

			public void onActivityPaused(Activity activity) {
			   // Pausing any activity dismisses and drops the invalid-login dialog so it does not
			   // outlive its window; showAccountDialog must be called again to show it.
			   if (loginInvalidDialog != null) {
				   loginInvalidDialog.dismiss();
				   loginInvalidDialog = null;
			   }
			}

			public void onActivityStopped(Activity activity) {
				activityStartCount--;
				// User config is refreshed on every stop, not only when the app goes to the
				// background.
				if (userConfigManager != null) {
					userConfigManager.updateConfig();
				}

				// When the last started activity stops, status 1 is posted; for example, starts
				// and stops of A and then B give counts 1, 2, 1, 0, and only the final 0 posts.
				if (activityStartCount == 0) {
					postAppRunStatu(1);
				}
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			public void onActivityDestroyed(Activity activity) {
			}

			private void postRunStatuZero() {
				postAppRunStatu(0);
			}
		});
	}

	public static AppSys getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void addNotifyId(int id) {
		// Quietly does nothing until a main activity with a chat manager has been registered
		// through setMainActivity.
		if (mainActivity == null) {
			return;
		}
		if (mainActivity.getChatManager() == null) {
			return;
		}
		mainActivity.getChatManager().addNotifyId(id);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate runs, so classes stored in them can be
		// loaded.
		MultiDex.install(base);
	}

	public void cancelAllNotification() {
		if (mainActivity == null) {
			return;
		}
		if (mainActivity.getChatManager() == null) {
			return;
		}
		mainActivity.getChatManager().cancelAllNotification();
	}

	public Activity currentActivity() {
		Activity activity = null;
		// Returns null when nothing was added yet or the list was cleared by finishAllActivity.
		if (activityStack != null && activityStack.size() != 0) {
			activity = activityStack.lastElement();
		}
		return activity;
	}

	public boolean doCheck() {
		if (userConfigManager == null) {
			return false;
		}
		return userConfigManager.isNeedCheck();
	}

	public void finishAllActivity() {
		finishingAllActivity = true;
		// Each activity is finished first and the list is cleared after the loop, so the list is
		// not changed while it is being iterated.
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity != null) {
				activity.finish();
			}
		}
		activityStack.clear();
		finishingAllActivity = false;
	}

	public Vector<Activity> getActivityStack() {
		return activityStack;
	}

	public String getAppNameDesc() {
		// Falls back to the app_name resource while appNameDesc is null or empty.
		return !TextUtils.isEmpty(appNameDesc) ? appNameDesc : getString(R.string.app_name);
	}

	public LdpZChatActivity getChatActivity() {
		return chatActivity;
	}

	public File getCustomAbiDir() {
		return getDir("libs", Context.MODE_PRIVATE);
	}

	public RoundedBitmapDrawable getHomeRoundedDrawable() {
		// The placeholder is decoded once with an 8-pixel corner radius and then served from cache
		// key 0.
		if (roundedDrawables.get(0) == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sy_bg_home_place_holder);
			RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
			roundedBitmapDrawable.setCornerRadius(8f);
			roundedDrawables.put(0, roundedBitmapDrawable);
			return roundedBitmapDrawable;
		}
		return roundedDrawables.get(0);
	}

	public int getLocalSessionCount(int sessionId, String key) {
		if (localCountSessions != null) {
			JSONObject jsonObject = localCountSessions.get(sessionId);
			if (jsonObject != null) {
				// A missing map or key gives -1; for example, saveLocalCountSession(3, 42, "a")
				// followed by getLocalSessionCount(3, "a") returns 42.
				return jsonObject.optInt(key, -1);
			}
		}

		return -1;
	}

	public LdpZMainActivity getMainActivity() {
		return mainActivity;
	}

	public RoundedBitmapDrawable getRoundedDrawableBy(int gender) {
		// The input is remapped: 1 becomes cache key 2 with the male head image, and any other
		// value becomes key 1 with the female image; for example, gender 0 or 2 gives the female
		// drawable.
		gender = gender == 1 ? 2 : 1;
		RoundedBitmapDrawable roundedBitmapDrawable;
		Bitmap bitmap;
		if (gender == 1) {
			if (this.roundedDrawables.get(gender) == null) {
				bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sy_ic_head_female);
				roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
				roundedBitmapDrawable.setCornerRadius(20f);
				this.roundedDrawables.put(gender, roundedBitmapDrawable);
			}
		} else if (gender == 2 && this.roundedDrawables.get(gender) == null) {
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sy_ic_head_male);
			roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
			roundedBitmapDrawable.setCornerRadius(20f);
			this.roundedDrawables.put(gender, roundedBitmapDrawable);
		}
		return this.roundedDrawables.get(gender);
	}

	public UserConfigManager getUserConfigManager() {
		return this.userConfigManager;
	}

	public LdpZVideoCallActivity getVideoCallActivity() {
		return this.videoCallActivity;
	}

	public LdpZVideoChatViewActivity getVideoChatActivity() {
		return this.videoChatActivity;
	}

	public boolean isFinishingAllActivity() {
		return this.finishingAllActivity;
	}

	public boolean isForeground() {
		return this.activityStartCount > 0;
	}

	public boolean isMainProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		// Searches the running processes for this pid; if none matches, the result is false.
		Iterator<ActivityManager.RunningAppProcessInfo> iter = processInfos.iterator();

		ActivityManager.RunningAppProcessInfo appProcessInfo;
		do {
			if (!iter.hasNext()) {
				return false;
			}
			appProcessInfo = iter.next();
		} while (appProcessInfo.pid != pid);

		// True only when this process's name equals the package name, that is, the default process
		// rather than a named sub-process.
		return getApplicationInfo().packageName.equals(appProcessInfo.processName);
	}


	public void onCreate() {
		super.onCreate();
		initComponents();
	}

	public void onTerminate() {
		super.onTerminate();
		System.gc();
	}

	public void onekeySayHello(List<Integer> userIds) { //一键打招呼
		if (mainActivity != null && mainActivity.getChatManager() != null) {
			mainActivity.getChatManager().sayHelloTo(userIds);
		}
	}

	public void postAppRunStatu(int status) {
		AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
		// Sends the status, the package name and the push device token to the server endpoint; the
		// response goes to handleRunStatuResponse.
		params.put("status", "" + status);
		params.put("package", getPackageName());
		params.put("token", UmengPushHelper.getInstance().getDeviceToken());
		new StringBuilder().append(status).append("").append(UmengPushHelper.getInstance().getDeviceToken());
		AppAsyncHttpHelper.httpsPost("/app/push/action_notify.php", params, AppSys::handleRunStatuResponse);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
		// An activity is finished here only if it is not already finishing, so calling this from
		// an activity that is closing does not call finish twice.
		if (!activity.isFinishing()) {
			activity.finish();
		}

	}

	public void resetUserConfigManager() {
		userConfigManager = new UserConfigManager();
	}

	public void saveLocalCountSession(int type, int sessionId, String key) {
		// The map is chosen by type and stores sessionId under key, replacing any earlier value
		// for that key; getLocalSessionCount reads it back with the same index.
		JSONObject jsonObject = localCountSessions.get(type);
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put(key, sessionId);
			localCountSessions.put(type, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sayHelloTo(int uid) {
		if (mainActivity != null && mainActivity.getChatManager() != null) {
			mainActivity.getChatManager().sayHelloTo(uid);
		}
	}

	public void setChatActivity(LdpZChatActivity ChatActivity) {
		chatActivity = ChatActivity;
	}

	public void setMainActivity(LdpZMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void setVideoCallActivity(LdpZVideoCallActivity videoCallActivity) {
		this.videoCallActivity = videoCallActivity;
	}

	public void setVideoChatActivity(LdpZVideoChatViewActivity videoChatActivity) {
		this.videoChatActivity = videoChatActivity;
	}

	public void showAccountDialog() {
		if (mainActivity != null) {
			// The dialog work goes to the main activity's UI thread, so this may be called from
			// any thread; nothing happens while no main activity is registered.
			mainActivity.runOnUiThread(this::showLoginInvalidDialog);
		}

	}
}
