/*
 * Bottom sheet that shows per-minute prices for a video call and a voice call with the given
 * AVideo and reports which one was chosen. newInstance puts the AVideo into the arguments and sets
 * the listener directly. onCreate reads the AVideo back, onCreateView wires the two rows and the
 * close icon, and onViewCreated fills in the prices and marks a switched-off channel. onStart then
 * stretches the window across the bottom of the screen. A tap always dismisses first, then calls
 * the listener with type 1 for video or 2 for audio, and only if that channel is on.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.util.AppUser;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 音视频价格选择
 */
public class AVItemDialog extends DialogFragment implements View.OnClickListener {
    private OnItemSelected itemSelectedListener;
    private AVideo video;
    private TextView videoPriceView;
    private TextView audioPriceView;
    private View videoLayout;
    private View audioLayout;

    /**
     * The text depends on the current user's sex value. For 1 the raw price is shown with a
     * per-minute unit. Otherwise the price is divided by the configured ratio and rounded half-up
     * to two places: 25 with ratio 3 gives 8.333… → 8.33, and 30 with ratio 10 gives 3.0, because
     * doubleValue drops the trailing zero.
     */
    private String formatPrice(int price) {
        String content;
        if (AppUser.getInstance().getUser().getSex() == 1) {
            content = price + "金币/分钟";
        } else {
            BigDecimal money = BigDecimal.valueOf((double) price / AppSys.getInstance().getUserConfigManager().getRatio());
            content = "可赚" + money.setScale(2, RoundingMode.HALF_UP).doubleValue() + "元/分钟";
        }
        return content;
    }

    /**
     * Runs from onStart, when the dialog window exists: full screen width, current height kept,
     * pinned to the bottom.
     */
    private void applyWindowLayout() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = window.getAttributes().height;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Only the AVideo goes into the arguments; the listener lives in a field. A fragment recreated
     * by the system therefore has a null listener, which onClick checks for.
     */
    public static AVItemDialog newInstance(AVideo user, OnItemSelected itemSelected) {
        AVItemDialog dialog = new AVItemDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER", user);
        dialog.setArguments(bundle);
        dialog.setOnItemSelected(itemSelected);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses on every tap, so the close icon, which has no case below, just closes the
        // dialog.
        dismiss();
        switch (v.getId()) {
            case R.id.layout_audio:
                // The row stays clickable when the channel is off; this check keeps that tap from
                // being reported as a selection.
                if (!video.getAudioOn()) return;
                if (itemSelectedListener != null) {
                    itemSelectedListener.onSelected(video, 2);
                }
                break;

            case R.id.layout_video:
                if (!video.getVideoOn()) return;
                if (itemSelectedListener != null) {
                    itemSelectedListener.onSelected(video, 1);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        video = (AVideo) getArguments().getSerializable("USER");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialog_fast_pay);
        View rootView = inflater.inflate(R.layout.dialog_av_item, container, false);

        videoPriceView = rootView.findViewById(R.id.tv_video_price);
        audioPriceView = rootView.findViewById(R.id.tv_audio_price);

        videoLayout = rootView.findViewById(R.id.layout_video);
        audioLayout = rootView.findViewById(R.id.layout_audio);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowLayout();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no AVideo the rows keep their layout defaults.
        if (null == video) return;
        videoPriceView.setText(formatPrice(video.getVideoPrice()));
        // A switched-off channel shows its refuse label and disables its icon, but its price is
        // still shown.
        if (!video.getVideoOn()) {
            view.findViewById(R.id.tv_video_refuse).setVisibility(View.VISIBLE);
            videoLayout.findViewById(R.id.iv_video).setEnabled(false);
        }

        audioPriceView.setText(formatPrice(video.getAudioPrice()));
        if (!video.getAudioOn()) {
            view.findViewById(R.id.tv_audio_refuse).setVisibility(View.VISIBLE);
            audioLayout.findViewById(R.id.iv_audio).setEnabled(false);
        }
    }

    public void setOnItemSelected(OnItemSelected itemSelected) {
        this.itemSelectedListener = itemSelected;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when there is no manager or the manager is already destroyed. Any
        // exception from super.show is printed and swallowed, so a failed show never reaches the
        // caller.
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (manager.isDestroyed()) {
                return;
            }
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemSelected {
        void onSelected(AVideo user, int type);
    }
}
