/*
 * Offers the user a random match for a video or audio call, sends the match request and acts on
 * the server's answer. showGuideDialog and showSelectGuideDialog both show a dialog whose second
 * button calls requestMatch. handleMatchResponse then opens a chat screen, the account dialog, an
 * album offer or the membership screen. mType is shared state: it is set by the constructor
 * (default 1), can be changed by the select dialog, and is read both for the request and for
 * choosing the chat screen.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZAudioChatViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZRobotAlbumActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONObject;

public class GuideUtil {

	/**
	 * 2 opens the audio chat screen and 1 the video one; any other value is still sent to the
	 * server, but a successful match then launches nothing.
	 */
	private int mType;
	/**
	 * Stays null when the context-only constructor is used; it is passed as-is to the album screen
	 * and supplies the id for the membership screen.
	 */
	private AVideo mVideo;
	private Context mContext;
	
	public GuideUtil(Context context, AVideo video , int type){
		mContext = context;
		mVideo = video;
		mType = type;
	}
	
	public GuideUtil(Context context, AVideo video){
		mContext = context;
		mVideo = video;
		mType = 1;
	}
	
	public GuideUtil(Context context){
		mContext = context;
		mType = 1;
	}
	
	/**
	 * The price and sex fields are read as strings and parsed with Integer.parseInt, so a missing
	 * field ("" from optString) or a non-numeric one throws NumberFormatException.
	 */
	private void startCallFromJson(JSONObject json){

		AVideo avideo = new AVideo();
		avideo.setVideoPrice(Integer.parseInt(json.optString("video_price")));
		avideo.setAudioPrice(Integer.parseInt(json.optString("audio_price")));
		avideo.setName(json.optString("nickname"));
		avideo.setSex(Integer.parseInt(json.optString("sex")));
		avideo.setAvatar(json.optString("head_image"));
		avideo.setId(json.optString("user_id"));

		Call call = new Call();
		call.setCallMass(json.optInt("is_call_mass"));
		call.setType(json.optInt("type"));
		call.setAVideo(avideo);
		
		startChatActivity(call);
	}
	
	/**
	 * mType picks the screen, for example 2 gives the audio chat activity.
	 */
	private void startChatActivity(final Call call){
		Class<?> clazz;
		if(mType == 2){
			clazz = LdpZAudioChatViewActivity.class;
		}else if (mType == 1){
			clazz = LdpZVideoChatViewActivity.class;
		}else{
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("CALL", call);
		// The Call travels as a Serializable extra under "CALL". mContext is cast to Activity for
		// startActivityForResult with request code 52, so a non-Activity context throws
		// ClassCastException.
		Intent intent = new Intent(mContext, clazz);
		intent.putExtras(bundle);
		((Activity)mContext).startActivityForResult(intent,52);
	}
	
	private void requestMatch(){
		AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
		// The current mType is sent as text, for example 1 becomes "1", so the server matches for
		// the same call kind the chat screen will use.
		params.put("type", String.valueOf(mType));
		AppAsyncHttpHelper.httpsGet("/app/paycall/match.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

			@Override
			public void onHttpListener(boolean success, JSONObject json) {
				// The answer arrives later through the listener; mType may change before this
				// runs.
				handleMatchResponse(success, json);
			}
		});
	}

	private void handleMatchResponse(boolean success, JSONObject json) {
		// json is logged before the success check, so it may be null here.
		AppLog.e("aaa", "MATCH:" + json);
		if (!success) {
			// 网络错误
			ApplicationUtil.showToast(mContext, "网络异常，请检查网络。");
			return;
		}
		// desc, or its fallback, is only shown when the answer has no data object.
		String desc = json.optString("desc");
		if (TextUtils.isEmpty(desc)) {
			desc = "请求失败，请稍后再试";
		}
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			int result = data.optInt("result");
			// Handled results: 1 starts a call from data.msg, 2 shows the account dialog, 0 offers
			// the album, 3 opens membership with a tip. Any other value does nothing.
			if (result == 1) {
				JSONObject msg = data.optJSONObject("msg");
				if (msg != null) {
					startCallFromJson(msg);
				}
			} else if (result == 2) {
				AppSys.getInstance().showAccountDialog();
			} else if (result == 0) {
				showAlbumDialog();
			} else if (result == 3){
				// The video id must parse as an int; without a video, 0 is passed.
				LdpZMembershipActivity.start(mContext, 6, mVideo != null ? Integer.parseInt(mVideo.getId()) : 0);
				ApplicationUtil.showToast(mContext, mContext.getResources().getString(R.string.no_money_tip));
			}
		} else {
			ApplicationUtil.showToast(mContext, desc);
		}
	}

	private void showAlbumDialog(){
		new ThemeDialog(mContext).setMessageTips("现在没有漂亮的妹纸在线哦，要不咱们看看妹纸的相册惊艳一下吧？")
			.setItems(new String[]{"取消" ,"查看相册" })
			.setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
				
				@Override
				public void onActionClick(int which) {
					// Index 1 is the second item, the album button.
					if(which == 1){
						Bundle bundle = new Bundle();
						bundle.putSerializable("AVideo", mVideo);
						ApplicationUtil.jumpToActivity(mContext, LdpZRobotAlbumActivity.class, bundle);
					}
				}
		}).show();
	}
	
	public void showGuideDialog(boolean isOffline){
		ThemeDialog dialog = new ThemeDialog(mContext).setItems(new String[]{"取消" ,"随机匹配" })
												.setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
													
													@Override
													public void onActionClick(int which) {
														// Only the second item, the match button, sends a
														// request; the first just closes.
														if(which == 1){
															requestMatch();
														}
													}
												});
		if(isOffline){
			dialog.setMessageTips("小姐姐下线了，快去匹配其他的有缘人吧");
		}else{
			dialog.setMessageTips("小姐姐已被其他小哥哥抢走了哦, 快去寻找一位有缘人吧");
		}

		dialog.show();
		dialog.setStyle();
	}
	
	
	public void showSelectGuideDialog(){
		ThemeDialog dialog = new ThemeDialog(mContext).setMessageTips("小姐姐已被其他小哥哥抢走了哦, 快去寻找一位有缘人吧?")
				.setItems(new String[]{"取消" ,"随机匹配" })
				.setOnActionClickListener(new ThemeDialog.OnActionClickListener() {

					@Override
					public void onActionClick(int which) {
						if(which == 1){
							requestMatch();
						}
					}
				}).setonSelectChange(new ThemeDialog.ISelectChange() {

					@Override
					public void onChange(int type) {
                        // The type chosen in the dialog replaces mType for this instance, so it
                        // drives both the match request and any later call screen.
                        mType = type;
					}
				});
		dialog.show();
		dialog.setStyle();
		dialog.setMode();
	}
	
	
}
