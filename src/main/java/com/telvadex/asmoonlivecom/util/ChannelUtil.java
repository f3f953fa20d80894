/*
 * Holds the app's install channel and an inviter id as a singleton. getChannel prefers the
 * in-memory value, then the one saved in preferences, then AppUtil's channel.
 * initOpenInstallChannel asks OpenInstall for install data, keeps and saves a channel only if it
 * has exactly seven characters, and reads inviteUid from the JSON data.
 */
package com.telvadex.asmoonlivecom.util;

import android.text.TextUtils;

import com.telvadex.asmoonlivecom.application.AppSys;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.dravifen.lib.app.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：渠道集合 open install。
 */
public class ChannelUtil {

	public static ChannelUtil getInstance() {
		return UtilHolder.sInstance;
	}

	private String channel;
	private String inviteUid;

	/**
	 * The AppUtil fallback is not cached, so preferences and AppUtil are queried again on each
	 * call until a channel is set.
	 */
	public String getChannel() {
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		String saveChannel = PreferenceHelper.getInstance().getINSTALL_CHANNEL();
		channel = saveChannel;
		if (!TextUtils.isEmpty(saveChannel)) {
			return channel;
		}
		return AppUtil.getChannel(AppSys.getInstance());
	}

	public String getInviteUid() {
		return inviteUid;
	}

	/**
	 * inviteUid stays null until the callback runs. A JSON parse error is logged and leaves it
	 * unchanged.
	 */
	public void initOpenInstallChannel() {
		OpenInstall.getInstall(new AppInstallAdapter() {
			//配置安装数据获取监听
			@Override
			public void onInstall(AppData appData) {
				//获取渠道数据
				String channelCode = appData.getChannel();
				if (null != channelCode && channelCode.length() == 7) {
					channel = channelCode;
					PreferenceHelper.getInstance().putINSTALL_CHANNEL(channelCode);
				}
				String data = appData.getData();
				if (null != data) {
					try {
						inviteUid = new JSONObject(data).optString("inviteUid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}



	private static final class UtilHolder{
		static ChannelUtil sInstance = new ChannelUtil();
	}


	/**
	 * Uses the same seven-character rule as the install callback, but does not save the value to
	 * preferences.
	 */
	public void setChannel(String channel) {
		if (null != channel && channel.length() == 7) {
			this.channel = channel;
		}
	}
}
