/*
 * Queues incoming presents and shows them as cells in a PresentFrameLayout, with at most two cells
 * at a time. execute records each present under its key in presentsByKey. A single present whose
 * key is already known makes the existing cell combo; every other present is appended to queue.
 * MessageHandler retries the head of the queue whenever execute or a cell callback posts
 * MSG_WAITING_EXECUTION, and adds a cell only when fewer than two are shown and none is
 * performing. onViewRemove drops a key from presentsByKey once its presents are done, so the next
 * present with that key starts a new cell.
 */
package com.telvadex.asmoonlivecom.present;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.ComboView;
import com.telvadex.asmoonlivecom.present.widget.ComposeView;
import com.telvadex.asmoonlivecom.present.widget.PresentFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description present cell's factory
 */
public class Executor {
    /**
     * The only message the handler acts on; every sender checks hasMessages first, so at most one
     * retry is pending at a time.
     */
    private static final int MSG_WAITING_EXECUTION = 18;
    /**
     * Per key, the presents received since the key was first seen. For single presents, an entry
     * means a cell for the key is shown or queued; for compose presents, the list size numbers
     * each new present's hits.
     */
    private Map<String, LinkedList<Present>> presentsByKey;
    /**
     * Presents waiting for a cell, in arrival order; the head is removed only after tryAddCell
     * succeeds.
     */
    private LinkedList<Present> queue;
    /**
     * Cells currently in the layout, kept in step with it by addCell and onViewRemove.
     */
    private List<View> cellViews;

    private Context context;
    private MessageHandler handler;

    private OnComboStart comboStartListener;
    private PresentFrameLayout layout;

    /**
     * While something is waiting and two children are shown, asks the first two children in order
     * to leave early and stops at the first one that agrees; with fewer than two children a slot
     * is already free.
     */
    private void tryQuickRemove() {
        if (queue.isEmpty()) {
            return;
        }
        if (layout.getChildCount() < 2) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            View view = layout.getChildAt(i);
            if (view != null) {
                CellView cellView = (CellView) view;
                if (cellView.notifyQuickRemove()) {
                    return;
                }
            }
        }
    }

    /**
     * A count of 1 makes a ComboView bound to the key's whole list, so later combos share that
     * list; any other count makes a ComposeView for this one present. Both are tagged with the
     * key, which comboCell and onViewRemove use to find them.
     */
    private void addCell(Present present) {
        int count = present.getCount();
        String key = present.getKey();
        // 显示是单个礼物还是组合礼物，count 为 1 时都是单个
        if (count == 1) {

            // 单个
            ComboView comboView = new ComboView(layout.getContext());
            // 将数据赋予 comboView
            comboView.attach(
                    presentsByKey.get(key),
                    viewWatch,
                    comboStartListener
            );
            // 指定消息显示模式
            comboView.linkMode(layout.getMode());
            comboView.linkUser(layout.getUser());
            // 设置 tag
            comboView.setTag(key);

            cellViews.add(comboView);
            layout.addCellView(comboView);

        } else {

            // 组合
            ComposeView composeView = new ComposeView(layout.getContext());
            composeView.attach(
                    layout.getUser(),
                    present,
                    viewWatch,
                    comboStartListener
            );
            composeView.setTag(key);
            cellViews.add(composeView);
            layout.addCellView(composeView);
        }
    }

    private void comboCell(Present present) {
        String key = present.getKey();
        // If the key's present is still queued, no view has the tag yet and nothing changes on
        // screen, although the present has already been added to the list the ComboView will
        // receive.
        View cellView = layout.findViewWithTag(key);
        if (cellView != null) {
            ((CellView) cellView).combo();
        }
    }

    private OnViewStateChangeWatch viewWatch = new OnViewStateChangeWatch() {

        @Override
        public void onViewPerformed() {
            if (handler != null && !handler.hasMessages(MSG_WAITING_EXECUTION)) {
                handler.sendEmptyMessage(MSG_WAITING_EXECUTION);
            }
        }

        @Override
        public void onViewComposeCompleted() {
            if (handler != null && !handler.hasMessages(MSG_WAITING_EXECUTION)) {
                handler.sendEmptyMessage(MSG_WAITING_EXECUTION);
            }
        }

        @Override
        public void onViewComboCompleted() {
            if (handler != null && !handler.hasMessages(MSG_WAITING_EXECUTION)) {
                handler.sendEmptyMessage(MSG_WAITING_EXECUTION);
            }
        }

        @Override
        public void onViewRemove(Present present) {
            if (layout == null || present == null) {
                return;
            }
            String key = present.getKey();
            View view = layout.findViewWithTag(key);
            // Compose cells can share a key, so the first match by tag may be the wrong cell; they
            // are matched by the Present instance instead.
            if (present.getCount() != 1) {
                for (View cell : cellViews) {
                    if (((CellView) cell).mPresent == present) {
                        view = cell;
                        break;
                    }
                }
            }
            if (view != null) {
                layout.removeView(view);
                cellViews.remove(view);
            }
            // 单个礼物当有人刷完时，从 presentsByKey 里的 key 删除。
            if (presentsByKey.get(key) != null) {
                if (present.getCount() == 1) {
                    presentsByKey.remove(key);
                } else {
                    if (present.getHits() >= presentsByKey.get(key).size()) {
                        presentsByKey.remove(key);
                    }
                }
            }
            if (handler != null && !handler.hasMessages(MSG_WAITING_EXECUTION)) {
                handler.sendEmptyMessage(MSG_WAITING_EXECUTION);
            }
        }
    };

    public interface OnViewStateChangeWatch {
        void onViewPerformed();

        void onViewComposeCompleted();

        void onViewComboCompleted();

        void onViewRemove(Present present);
    }

    /**
     * Holds the context and the Executor weakly, so pending messages do not keep them alive; a
     * message that arrives after either has been collected is ignored.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<Context> contextRef;
        private WeakReference<Executor> executorRef;

        private MessageHandler(Context context, Executor executor) {
            this.executorRef = new WeakReference<>(executor);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            Executor executor = executorRef.get();
            if (executor == null) {
                return;
            }
            if (msg.what == MSG_WAITING_EXECUTION) {
                // Tries only the head, keeping arrival order. A head that cannot be placed stays
                // queued, and each message places at most one present; the next try comes from a
                // later execute or cell callback.
                if (executor.queue != null && !executor.queue.isEmpty()) {
                    if (executor.tryAddCell(executor.queue.getFirst())) {
                        executor.queue.pop();
                    }
                }
            }
        }
    }

    /**
     * True if any shown cell still reports performing; a null list counts as none.
     */
    private boolean isAnyPerforming() {
        if (cellViews == null) {
            return false;
        }
        int size = cellViews.size();
        for (int i = 0; i < size; i++) {
            View item = cellViews.get(i);
            if (item != null && ((CellView) item).performing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caps the layout at two cells; a null list counts as full, so nothing is added.
     */
    private boolean isFull() {
        return cellViews == null || cellViews.size() >= 2;
    }

    /**
     * Asks for an early removal first, then refuses while two cells are shown or any cell is
     * performing. It returns true only when a cell was added, which tells the handler to pop the
     * head.
     */
    private boolean tryAddCell(Present present) {
        if (layout == null) {
            return false;
        }
        tryQuickRemove();

        if (isFull()) {
            return false;
        }
        if (isAnyPerforming()) {
            // 任何礼物在执行的时候后面的先缓存
            return false;
        }

        addCell(present);

        return true;
    }

    /**
     * Append a present instance to execute.
     *
     * @param present present instance
     */
    public void execute(Present present) {
        if (present == null) {
            return;
        }
        int count = present.getCount();
        String key = present.getKey();

        if (count == 1) {

            // 单个礼物,如果 presentByKey 里有相同的 key 连击
            // presentByKey 是用来连击的，有相同的 key 表示可以连击
            if (presentsByKey.containsKey(key)) {
                // Key already known: the shared list grows and the shown ComboView is told to
                // combo, and the present is not queued.
                presentsByKey.get(key).add(present);
                comboCell(present);
            } else {

                // 没有相同的key，并且queue不为空，把刷礼物的对象加入到链表尾部，尝试快速移除。
                LinkedList<Present> presentList = new LinkedList<>();
                presentList.add(present);
                presentsByKey.put(key, presentList);
                if (queue != null) {
                    queue.offer(present);
                    tryQuickRemove();
                }
            }
        } else {
            if (presentsByKey.containsKey(key)) {
                // Compose presents are numbered per key from 1; for example, the third present for
                // a key gets 2 + 1 = 3.
                present.setHits(presentsByKey.get(key).size() + 1);
                presentsByKey.get(key).add(present);
            } else {
                LinkedList<Present> presentList = new LinkedList<>();
                present.setHits(1);
                presentList.add(present);
                presentsByKey.put(key, presentList);
            }
            if (queue != null) {
                queue.offer(present);
                tryQuickRemove();
            }
        }

        // Also posted after a combo, where it only retries whatever is at the head of the queue.
        if (handler != null && !handler.hasMessages(MSG_WAITING_EXECUTION)) {
            handler.sendEmptyMessage(MSG_WAITING_EXECUTION);
        }
    }

    /**
     * Private, so instances come only from ExecutorBuilder, which checks the arguments first.
     */
    private Executor(Context context, OnComboStart listener, PresentFrameLayout layout) {
        this.context = context;
        this.comboStartListener = listener;
        this.layout = layout;

        this.handler = new MessageHandler(this.context, this);
        this.presentsByKey = new HashMap<>();
        this.queue = new LinkedList<>();

        this.cellViews = new ArrayList<>();
    }

    public interface OnComboStart {
        void onComboStart(Present present);
    }

    public static class ExecutorBuilder {
        public Executor build(
                Context context,
                OnComboStart listener,
                PresentFrameLayout layout
        ) {
            // Throws NullPointerException for a null context, a null layout, or a layout whose
            // user name is empty.
            if (context == null) {
                throw new NullPointerException("Context can not be null");
            }
            if (layout == null) {
                throw new NullPointerException("PresentFrameLayout can not be null");
            }
            if ("".equals(layout.getUser())) {
                throw new NullPointerException("PresentFrameLayout need to know the user's name");
            }
            return new Executor(context, listener, layout);
        }
    }
}
