/*
 * Adds a fragment to an activity's container at most once, tagged with the activity's local class
 * name, then shows it.
 */
package com.telvadex.asmoonlivecom.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {
    public static void addFragment(FragmentActivity context, Fragment fragment, int containerViewId) {
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // There is one tag per activity, so once any fragment carries it, later fragments are not
        // added, but show still runs on the fragment passed in.
        Fragment fragmentByTag = fm.findFragmentByTag(context.getLocalClassName());
        if (fragmentByTag == null) {//避免重复添加
            ft.add(containerViewId, fragment, context.getLocalClassName());
        }
        ft.show(fragment);
        // Commits even after the activity has saved its state, so the change can be lost when that
        // state is restored.
        ft.commitAllowingStateLoss();
    }
}
