/*
 * Holds process-wide database helpers: the application context set by init, plus one chat-message
 * manager and one chat-target manager, each built on first request and returned on every later
 * call.
 */
package com.telvadex.asmoonlivecom.db.utils;

import android.content.Context;

import com.telvadex.asmoonlivecom.db.dao.manager.ChatMessageManager;
import com.telvadex.asmoonlivecom.db.manager.ChatTargetManager;

/**
 * Description: 数据库操作的具体实现工具类
 */


public class DaoUtils {
    public static Context context;

    private static ChatTargetManager chatTargetManager;
    private static ChatMessageManager chatMessageManager;

    /**
     * Checks for null once without the lock and again inside it, so two first callers arriving
     * together still build only one manager.
     */
    public static ChatMessageManager getChatMessageManager() {
        if (chatMessageManager == null) {
            synchronized (DaoUtils.class) {
                if (chatMessageManager == null) {
                    chatMessageManager = new ChatMessageManager();
                }
            }
        }
        return chatMessageManager;
    }

    public static ChatTargetManager getChatTargetManager() {
        if (chatTargetManager == null) {
            synchronized (DaoUtils.class) {
                if (chatTargetManager == null) {
                    chatTargetManager = new ChatTargetManager();
                }
            }
        }
        return chatTargetManager;
    }

    /**
     * Keeps the application context rather than the one passed in, so a passed Activity is not
     * held by the static field.
     */
    public static void init(Context context) {
        DaoUtils.context = context.getApplicationContext();
    }
}
