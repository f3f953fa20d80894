/*
 * Non-cancelable progress dialog with a looping loading animation and a percentage text. onCreate
 * builds the layout and starts the animation. Callers then push values through updateProgress and
 * must dismiss the dialog themselves.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

public class CompressProgressDialog extends ProgressDialog {
    private ImageView loadingImage;
    private TextView progressText;

    public CompressProgressDialog(Context context) {
        super(context);
    }

    public CompressProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_compress_progress);
        initView();
    }

    private void initView() {
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        loadingImage = (ImageView) findViewById(R.id.dialog_loading);
        progressText = (TextView) findViewById(R.id.tv_compress_progress);
        Animation loadingAnimation = AnimationUtils.
                loadAnimation(getContext(), R.anim.sy_dialog_loading);
        loadingImage.startAnimation(loadingAnimation);
        // The back key cannot close it, so the owner is responsible for calling dismiss.
        setCancelable(false);

    }

    public void updateProgress(int progress) {
        // Works only after onCreate has assigned progressText; a progress of 45 is shown as "45%".
        progressText.setText(progress + "%");
    }
}
