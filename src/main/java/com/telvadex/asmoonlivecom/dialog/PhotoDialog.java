/*
 * Shows a two-choice image-source dialog. onCreate inflates dialog_photo, and initViews then binds
 * the title and two option labels from fields that the chainable setters fill beforehand. A tap on
 * either option dismisses the dialog and then reports index 0 or 1 to the registered
 * OnActionClickListener. Title and items are read only in initViews, so the setters must run
 * before the first show for their values to appear.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;

public class PhotoDialog extends Dialog {
    private TextView titleView;
    private TextView takePhotoView;
    private TextView pickPhotoView;

    private OnActionClickListener actionClickListener;
    private String title = "选择图片";
    /**
     * Default option labels. initViews reads only indices 0 and 1, so a replacement array needs at
     * least two entries.
     */
    private String[] items = new String[]{"拍照", "相册"};

    public PhotoDialog(Context context) {
        super(context);
    }

    public PhotoDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PhotoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        setCancelable(true);
        // An empty BitmapDrawable replaces the window's default background, so only the layout's
        // own background is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        titleView = findViewById(R.id.tv_dialog_title);
        takePhotoView = findViewById(R.id.tv_take_photo);
        pickPhotoView = findViewById(R.id.tv_pick_photo);

        titleView.setText(title);
        takePhotoView.setText(items[0]);
        pickPhotoView.setText(items[1]);

        takePhotoView.setOnClickListener(clickHandler);
        pickPhotoView.setOnClickListener(clickHandler);
    }

    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the listener is notified, and a tap still closes it
            // when no listener is set.
            dismiss();
            if (actionClickListener != null) {
                // tv_take_photo maps to 0 and tv_pick_photo to 1, matching the order of items[0]
                // and items[1].
                switch (view.getId()) {
                    case R.id.tv_take_photo:
                        actionClickListener.onActionClick(0);
                        break;
                    case R.id.tv_pick_photo:
                        actionClickListener.onActionClick(1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        initViews();
    }

    /**
     * Returns this for chaining. It takes effect only if called before onCreate, because initViews
     * is the only reader of items.
     */
    public PhotoDialog setItems(String[] items) {
        this.items = items;
        return this;
    }

    public PhotoDialog setOnActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    public PhotoDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public interface OnActionClickListener {
        void onActionClick(int index);
    }
}
