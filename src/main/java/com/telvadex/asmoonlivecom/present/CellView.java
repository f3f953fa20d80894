/*
 * Base class for the animated present cells that Executor places in the present layout. It holds
 * the state that subclasses fill in: the present shown, its views, the handler, the combo-start
 * listener and the state watch. It also declares the steps for animating in, combo and early
 * removal. Executor reads mPresent and performing() to match cells to presents and to decide when
 * a new cell may be added.
 */
package com.telvadex.asmoonlivecom.present;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.present.bean.Present;

public abstract class CellView extends FrameLayout {
    /**
     * Message codes for the subclasses' handler; each value is distinct so the messages can be
     * told apart.
     */
    protected static final int MSG_COMBO = 5905;
    protected static final int MSG_COMPOSE_COUNT = 5908;
    protected static final int MSG_COMPOSE_END = 5907;
    protected static final int MSG_COMPOSE_FIRE = 5909;
    protected static final int MSG_QUICK_REMOVE = 5912;
    protected static final int MSG_WAITING_REMOVE = 5911;

    protected Present mPresent;

    protected ImageView mIvIcon;
    protected TextView mTvUserName;
    protected TextView mTvPresentName;
    protected TextView mTvCount;
    protected Executor.OnComboStart mOnComboStart;

    // 执行状态
    protected boolean mPerforming = true;

    /**
     * mPerforming starts as true, so a new cell counts as busy until a subclass clears it; while
     * any shown cell reports true, Executor adds no new cell.
     */
    public boolean performing() {
        return mPerforming;
    }

    /**
     * Channel through which a cell reports its performed, completed and removed states back to
     * Executor, which then retries its queue.
     */
    protected Executor.OnViewStateChangeWatch mWatch;
    protected Handler mHandler;

    /*
     *
     * ================================== public methods ==================================
     *
     * */

    public abstract void performAnimationIn();

    /**
     * Executor calls this when another single present with the same key arrives while this cell is
     * shown.
     */
    public abstract void combo();

    /**
     * Returns true if the cell agrees to leave early; Executor stops asking further cells after
     * the first true.
     */
    public abstract boolean notifyQuickRemove();

    public CellView(@NonNull Context context) {
        super(context);
    }

    public CellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
