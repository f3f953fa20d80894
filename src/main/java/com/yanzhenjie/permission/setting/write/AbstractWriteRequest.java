/*
 * Holds the shared state of a write-setting request: the Source, the granted and denied actions,
 * and the rationale, all set through final builder methods. Subclasses drive the flow by calling
 * requestRationale with an executor for the next step, then notifyGranted or notifyDenied with the
 * outcome. Both actions receive null, since this request carries no data.
 */
package com.yanzhenjie.permission.setting.write;

import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.source.Source;

/**
 * <p>Permission to handle requests.</P>
 */
abstract class AbstractWriteRequest implements WriteRequest {

    private Source mSource;
    private Action<Void> mGrantedAction;
    private Action<Void> mDeniedAction;

    /**
     * The default rationale proceeds immediately, so without a custom one the executor's next step
     * runs at once.
     */
    private Rationale<Void> mRationale = new Rationale<Void>() {
        @Override
        public void showRationale(Context context, Void data, RequestExecutor executor) {
            executor.execute();
        }
    };

    AbstractWriteRequest(Source source) {
        this.mSource = source;
    }

    @Override
    public final WriteRequest rationale(Rationale<Void> rationale) {
        this.mRationale = rationale;
        return this;
    }

    @Override
    public final WriteRequest onGranted(Action<Void> action) {
        this.mGrantedAction = action;
        return this;
    }

    @Override
    public final WriteRequest onDenied(Action<Void> action) {
        this.mDeniedAction = action;
        return this;
    }

    /**
     * Notice that the user permissions has been authorized.
     */
    final void notifyGranted() {
        // An action that was never set is skipped, so a request without callbacks ends silently.
        if (mGrantedAction != null)
            mGrantedAction.onAction(null);
    }

    /**
     * Notice that the user permissions is denied.
     */
    final void notifyDenied() {
        if (mDeniedAction != null)
            mDeniedAction.onAction(null);
    }

    /**
     * Calling custom rationale.
     *
     * @param executor the next step execute.
     */
    final void requestRationale(RequestExecutor executor) {
        // The rationale gets null data, and what happens next depends on which executor method it
        // calls.
        this.mRationale.showRationale(mSource.getContext(), null, executor);
    }
}
