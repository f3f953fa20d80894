package com.telvadex.asmoonlivecom.util;

import com.telvadex.asmoonlivecom.bean.NoticeModel;

import java.util.LinkedList;

/**
 * The queue of scrolling notices: the websocket and the main screen add to it, NoticeView takes
 * them one by one in arrival order.
 */
public class NotifyManager {

    /**
     * Notices arrive on the websocket thread and are taken on the UI thread, so every access
     * locks the queue.
     */
    private final LinkedList<NoticeModel> messages = new LinkedList<>();

    private NotifyManager() {
    }

    private static class InstanceHolder {
        private static final NotifyManager INSTANCE = new NotifyManager();
    }

    public static NotifyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null notice is not queued.
     */
    public void addMessage(NoticeModel model) {
        if (model == null) {
            return;
        }
        synchronized (messages) {
            messages.addLast(model);
        }
    }

    public int getMessageSize() {
        synchronized (messages) {
            return messages.size();
        }
    }

    /**
     * Removes and returns the oldest notice, or null when none is waiting.
     */
    public NoticeModel getNextMessage() {
        synchronized (messages) {
            return messages.pollFirst();
        }
    }
}
