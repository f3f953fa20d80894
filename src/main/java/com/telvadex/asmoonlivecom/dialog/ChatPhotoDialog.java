/*
 * Shows a photo-viewing confirmation with a present icon and a count, and reports the user's
 * choice through IActionClickListener. onCreate inflates the layout, and initViews looks up the
 * views and routes both buttons to one shared click listener. The fluent setters fill the icon and
 * count, so they need the views to exist. That is only true once onCreate has run, typically after
 * show().
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;

public class ChatPhotoDialog extends Dialog  {
    private TextView cancelButton;
    private TextView confirmButton;
    private ImageView presentIconView;
    private TextView presentNumView;
    private IActionClickListener actionClickListener;

    public ChatPhotoDialog(@NonNull Context context) {
        super(context);
    }

    public ChatPhotoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChatPhotoDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailog_watch_photo);
        initViews();
    }

    private void initViews() {
        // Lets the back key cancel the dialog; that path closes it without reaching the action
        // listener.
        setCancelable(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        presentIconView = (ImageView) findViewById(R.id.imgv_dialog_left_image);
        presentNumView = (TextView) findViewById(R.id.tv_imgv_dialog_left_image_left_number);

        cancelButton = (TextView) findViewById(R.id.tv_dialog_watch_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dialog_watch_confirm);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * With no action listener registered, taps do nothing at all, not even dismiss. Otherwise the
     * listener is told first (0 for confirm, 1 for cancel) and the dialog is dismissed after.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionClickListener != null) {
                switch (v.getId()) {
                    case R.id.tv_dialog_watch_confirm:
                        actionClickListener.onActionClick(0);
                        dismiss();
                        break;
                    case R.id.tv_dialog_watch_cancel:
                        actionClickListener.onActionClick(1);
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    public interface IActionClickListener {
        /**
         * 点击回调
         *
         * @param type 0点击确认 1取消
         */
        void onActionClick(int type);
    }

    /**
     * Returns this so calls can be chained, for example with setPresentIcon and setPresentNum.
     */
    public ChatPhotoDialog setActionClickListener(IActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public ChatPhotoDialog setPresentIcon(String url) {
        // Passes the url and a placeholder drawable to ImageHelper. presentIconView is only
        // assigned after onCreate, so call this after the dialog is created.
        ImageHelper.loadImage(url, presentIconView, R.drawable.sy_ic_present_placehold);
        return this;
    }

    public ChatPhotoDialog setPresentNum(int num) {
        // A num of 3 is shown as "x3"; like the icon setter, this relies on onCreate having
        // assigned the view.
        presentNumView.setText("x" + num);
        return this;
    }

}
