/*
 * Shows and removes DialogFragments by tag on a FragmentManager and commits each change at once.
 * showDialogFragment removes any fragment already held under the tag before adding the new one, so
 * a tag holds at most one dialog. Both steps use commitNowAllowingStateLoss, which also runs after
 * the manager's state has been saved.
 */
package com.telvadex.asmoonlivecom.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DialogFragmentHelper {

    /**
     * The transaction is committed only when a fragment is found; it commits synchronously, so a
     * following add already sees the removal.
     */
    private static void removeFragment(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment dialogFragment = manager.findFragmentByTag(tag);
        if (dialogFragment != null) {
            transaction.remove(dialogFragment);
            transaction.commitNowAllowingStateLoss();
        }
    }

    public static void closeDialog(FragmentManager manager, String tag) {

        removeFragment(manager, tag);

    }

    public static void closeLoadingDialog(FragmentManager manager) {
        // This tag has to match the one used when the loading dialog was shown, or nothing is
        // removed.
        removeFragment(manager, "dialog_loading");
    }

    public static Fragment getFragment(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag);
    }

    public static void showDialogFragment(FragmentManager manager, DialogFragment dialogFragment) {
        // The default tag is the class's full name, so a second dialog of the same class replaces
        // the first.
        showDialogFragment(manager, dialogFragment, dialogFragment.getClass().getName());
    }

    public static void showDialogFragment(FragmentManager manager, DialogFragment dialogFragment, String tag) {
        // Nothing happens once the manager is destroyed. Any error while showing is printed, not
        // thrown. A call from another thread is moved to the main thread, where commitNow runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showDialogFragment(manager, dialogFragment, tag));
        } else if (!manager.isDestroyed()) {
            try {
                removeFragment(manager, tag);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(dialogFragment, tag);
                transaction.commitNowAllowingStateLoss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
