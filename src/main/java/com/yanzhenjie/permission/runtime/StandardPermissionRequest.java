/*
 * Runs a runtime permission request in stages. start checks each requested permission with a
 * StandardChecker and keeps the ones not yet held. If any remain, it either shows the rationale
 * for those the Source flags or goes straight to execute, which queues a type-2 BridgeRequest with
 * RequestManager. When the bridge calls back, or the rationale cancels, onCallback re-checks every
 * originally requested permission with a DoubleChecker on an AsyncTask. It then reports the full
 * list to onGranted or the still-missing ones to onDenied. permission(...) must be called before
 * start, because both checks loop over mPermissions.
 */
package com.yanzhenjie.permission.runtime;

import android.content.Context;
import android.os.AsyncTask;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.bridge.BridgeRequest;
import com.yanzhenjie.permission.bridge.RequestManager;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StandardChecker;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Permission handling requests, which require some absolute permissions for the automatic application of normal permissions.</P>
 */
class StandardPermissionRequest implements PermissionRequest, RequestExecutor, BridgeRequest.Callback {

    /**
     * Shared by all requests: the standard checker picks what to ask for, and the double checker
     * gives the final verdict after the bridge returns.
     */
    private static final PermissionChecker standardChecker = new StandardChecker();
    private static final PermissionChecker doubleChecker = new DoubleChecker();

    private Source mSource;
    private String[] mPermissions;

    /**
     * The default rationale shows nothing and continues at once, so a request without a custom
     * rationale proceeds as if the user had accepted.
     */
    private Rationale<List<String>> mRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> data, RequestExecutor executor) {
            executor.execute();
        }
    };

    private Action<List<String>> mGrantedAction;
    private Action<List<String>> mDeniedAction;

    /**
     * Only the permissions still missing when start ran go to the bridge, while the final check
     * covers all of mPermissions.
     */
    private String[] mRequestPermissions;

    StandardPermissionRequest(Source source) {
        this.mSource = source;
    }

    @Override
    public PermissionRequest permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.mRationale = rationale;
        return this;
    }

    @Override
    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.mGrantedAction = granted;
        return this;
    }

    @Override
    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.mDeniedAction = denied;
        return this;
    }

    @Override
    public void start() {
        List<String> deniedList = findDeniedPermissions(standardChecker, mSource, mPermissions);

        mRequestPermissions = deniedList.toArray(new String[deniedList.size()]);

        // When nothing is missing, the dialog is skipped and the final check runs directly.
        if (mRequestPermissions.length > 0) {
            // Only permissions the Source flags reach the rationale. For example, if CAMERA and
            // CONTACTS are both missing and only CAMERA is flagged, the rationale gets [CAMERA]
            // but execute still asks for both.
            List<String> rationaleList = findRationalePermissions(mSource, mRequestPermissions);
            if (rationaleList.size() > 0) {
                // Passing this as the executor lets the rationale call execute to continue or
                // cancel to skip straight to the verdict.
                mRationale.showRationale(mSource.getContext(), rationaleList, this);
            } else {
                execute();
            }
        } else {
            onCallback();
        }
    }

    @Override
    public void execute() {
        BridgeRequest request = new BridgeRequest(mSource);
        request.setType(2);
        request.setPermissions(mRequestPermissions);
        // Registering this as the callback routes the bridge result into onCallback.
        request.setCallback(this);
        RequestManager.get().add(request);
    }

    @Override
    public void cancel() {
        // Cancelling still produces a result: the permissions are re-checked, so any that are
        // already held can still lead to onGranted.
        onCallback();
    }

    @Override
    public void onCallback() {
        // The checks run on the AsyncTask's worker thread, and the actions are called from
        // onPostExecute, which AsyncTask runs on the main thread.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                // This re-checks the full original list, not just mRequestPermissions, so a
                // permission that passed the standard check but fails the double check is reported
                // as denied.
                return findDeniedPermissions(doubleChecker, mSource, mPermissions);
            }

            @Override
            protected void onPostExecute(List<String> deniedPermissions) {
                if (deniedPermissions.isEmpty()) {
                    notifyGranted();
                } else {
                    notifyDenied(deniedPermissions);
                }
            }
        }.execute();
    }

    /**
     * Notice that the user permissions has been authorized.
     */
    private void notifyGranted() {
        if (mGrantedAction != null) {
            // On success the action gets every requested permission, not only the ones just asked
            // for.
            List<String> grantedPermissions = Arrays.asList(mPermissions);
            try {
                mGrantedAction.onAction(grantedPermissions);
            } catch (Exception e) {
                if (mDeniedAction != null)
                    mDeniedAction.onAction(grantedPermissions);
            }
        }
    }

    /**
     * Notice that the user permissions is denied.
     */
    private void notifyDenied(List<String> deniedPermissions) {
        if (mDeniedAction != null)
            mDeniedAction.onAction(deniedPermissions);
    }

    /**
     * Get denied permissions by permission array.
     */
    private static List<String> findDeniedPermissions(PermissionChecker checker, Source source, String... permissions) {
        // Input order is kept, and an empty array gives an empty list.
        List<String> deniedPermissionList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission))
                deniedPermissionList.add(permission);
        }
        return deniedPermissionList;
    }

    /**
     * To get the permissions to display the rationale.
     */
    private static List<String> findRationalePermissions(Source source, String... permissions) {
        List<String> permissionList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (source.isShowRationalePermission(permission))
                permissionList.add(permission);
        }
        return permissionList;
    }
}
