package com.telvadex.asmoonlivecom.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's fragments: it keeps the host activity in mActivity while attached and
 * reports the page named by pageName when it is shown and left.
 */
public class BaseFragment extends Fragment {

    /**
     * The page name reported for this fragment; subclasses set it in onCreateView.
     */
    public String pageName = "default";

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * The flag is on the host window, so a feed sets it only while it is shown.
     */
    protected void keepScreenOn(boolean on) {
        if (getActivity() == null) {
            return;
        }
        if (on) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
