/*
 * Checks permissions without asking the user. start runs a StrictChecker over every permission
 * given to permission(...) on an AsyncTask. If none is missing, it calls onGranted with the full
 * list; otherwise it calls onDenied with the missing ones. No request is ever sent and any
 * rationale is dropped, so a missing permission stays denied. permission(...) must be called
 * before start.
 */
package com.yanzhenjie.permission.runtime;

import android.os.AsyncTask;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Handles requests to request the absolute application permissions.</P>
 */
class StrictPermissionRequest implements PermissionRequest {

    /**
     * One checker instance is shared by all strict requests.
     */
    private static final PermissionChecker checker = new StrictChecker();

    private Source mSource;
    private String[] mPermissions;
    
    private Action<List<String>> mGrantedAction;
    private Action<List<String>> mDeniedAction;

    StrictPermissionRequest(Source source) {
        this.mSource = source;
    }

    @Override
    public PermissionRequest permission(String... permissions) {
        this.mPermissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        // Ignore in strict mode.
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
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                // mPermissions is read here on the worker thread, so it should not be replaced
                // after start.
                return findDeniedPermissions(checker, mSource, mPermissions);
            }

            @Override
            protected void onPostExecute(List<String> deniedPermissions) {
                // An empty list means every permission passed. For example, for [A, B] with B
                // missing, onDenied receives [B].
                if (deniedPermissions.isEmpty()) {
                    notifyGranted();
                } else {
                    notifyDenied(deniedPermissions);
                }
            }
        }.execute();
    }

    private void notifyGranted() {
        if (mGrantedAction != null) {
            List<String> grantedPermissions = Arrays.asList(mPermissions);
            try {
                mGrantedAction.onAction(grantedPermissions);
            } catch (Exception e) {
                if (mDeniedAction != null)
                    mDeniedAction.onAction(grantedPermissions);
            }
        }
    }

    private void notifyDenied(List<String> deniedPermissions) {
        if (mDeniedAction != null)
            mDeniedAction.onAction(deniedPermissions);
    }

    private static List<String> findDeniedPermissions(PermissionChecker checker, Source source, String... permissions) {
        // Input order is kept.
        List<String> deniedPermissionList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission))
                deniedPermissionList.add(permission);
        }
        return deniedPermissionList;
    }
}
