package com.telvadex.asmoonlivecom.db.dao.manager;

import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.db.manager.BaseManager;
import com.dravifen.lib.app.util.AppLog;

public class ChatMessageManager extends BaseManager<ChatMessage>{

	public ChatMessageManager(){
		TAG = ChatMessageManager.class.getSimpleName();
	}

	/**
	 * Sets userID on the message before inserting it. Returns true on success; failures
	 * are logged and false is returned.
	 */
	public boolean insertMessage(int  userID, ChatMessage chatMessage){
		try {
			chatMessage.mUserId = userID;
			AppLog.e("aaa", "insertMessage --- " + "chatMessage:"+ chatMessage.toString());
			manager.getDaoSession().insert(chatMessage);
			return true;
		}catch (Exception e){
			AppLog.e("aaa", e.toString());
		}

		return false;
	}

	/**
	 * Returns true on success; errors are logged and false is returned.
	 */
	public boolean updateMessage(ChatMessage chatMessage){
		try {
			AppLog.e("aaa", "updateMessage --- " + "chatMessage:"+ chatMessage.toString());
			manager.getDaoSession().update(chatMessage);
			return true;
		}catch (Exception e){
			AppLog.e("aaa", e.toString());
		}
		return false;
	}

}
