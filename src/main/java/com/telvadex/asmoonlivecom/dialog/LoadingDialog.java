/*
 * Shows an animated loading indicator in a ProgressDialog with its own layout and an empty window
 * background.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telvadex.asmoonlivecom.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        // The one-argument constructor applies DialogTheme.
        super(context, R.style.DialogTheme);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        Animation anim = AnimationUtils.loadAnimation(getContext(),
                R.anim.sy_dialog_loading);
        findViewById(R.id.dialog_loading).startAnimation(anim);
        // Not cancelable, so the back key doesn't close it and whoever shows it must dismiss it.
        setCancelable(false);
    }
}
