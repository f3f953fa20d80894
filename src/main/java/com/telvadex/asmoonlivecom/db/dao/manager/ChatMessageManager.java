package com.telvadex.asmoonlivecom.db.dao.manager;

import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.db.manager.BaseManager;
import com.dravifen.lib.app.util.AppLog;

public class ChatMessageManager extends BaseManager<ChatMessage>{

	public ChatMessageManager(){
		TAG = ChatMessageManager.class.getSimpleName();
	}

	/**
	 * Sets userID on the message before inserting it. Returns false in every case, and failures
	 * are only logged, so the result cannot tell success from failure.
	 */
	public boolean insertMessage(int  userID, ChatMessage chatMessage){
		try {
			chatMessage.mUserId = userID;
			AppLog.e("aaa", "insertMessage --- " + "chatMessage:"+ chatMessage.toString());
			manager.getDaoSession().insert(chatMessage);
		}catch (Exception e){
			AppLog.e("aaa", e.toString());
		}

		return false;
	}

	/**
	 * Returns false in every case; errors are only logged.
	 */
	public boolean updateMessage(ChatMessage chatMessage){
		try {
			AppLog.e("aaa", "updateMessage --- " + "chatMessage:"+ chatMessage.toString());
			manager.getDaoSession().update(chatMessage);
		}catch (Exception e){
			AppLog.e("aaa", e.toString());
		}
		return false;
	}

}
