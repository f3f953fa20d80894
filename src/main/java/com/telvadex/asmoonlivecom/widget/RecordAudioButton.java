/*
 * A press-and-hold text button that reports recording start, stop, cancel tip and cancel to a
 * listener, switching background, text and color among normal, pressed and cancel looks. A press
 * starts a session through startCountDown; moving left of the press point by more than dip2px(30)
 * shows the cancel look and the tip, and the release either cancels or stops by the same
 * horizontal distance. The recordStopped flag, cleared by startCountDown and set by stopRecord,
 * lets onRecordStop fire at most once per press. setEnTouch turns all of this off while keeping
 * the view's default touch handling.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

/**
 * 语音录制的按钮
 */
public class RecordAudioButton extends AppCompatTextView {
    private Drawable normalBackground;
    private Drawable pressedBackground;
    private Drawable cancelBackground;
    private String normalText;
    private String pressedText;
    private String cancelText;
    private int normalTextColor = Color.parseColor("#D7D7D7");
    private int pressedTextColor = Color.parseColor("#AEAEAE");
    private int cancelTextColor = Color.parseColor("#AEAEAE");

    /**
     * Cleared on each press and set once onRecordStop is sent, so a release followed by a
     * cancelled gesture reports only one stop.
     */
    private boolean recordStopped;
    private float downY;
    /**
     * Press x position; leftward travel is downX minus the current x, so moving right gives a
     * negative value and never reaches the cancel look.
     */
    private float downX;

    private OnRecordListener recordListener;
    private boolean touchEnabled = true;

    public interface OnRecordListener {
        /**
         * 开始录音
         */
        void onRecordStart();

        /**
         * 停止录音
         */
        void onRecordStop();

        /**
         * 取消提示，左滑到某位置，提示用户再不松手就会取消录音
         */
        void onRecordCancelTip(boolean cancelable);

        /**
         * 取消录音
         */
        void onRecordCancel();
    }

    public RecordAudioButton(Context context) {
        this(context, null);
    }

    public RecordAudioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAudioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the RecordRectButton styleable, the attribute set RecordRectButton also uses;
        // unset colors keep the field defaults above, while unset drawables and strings come back
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordRectButton, defStyleAttr, 0);

        normalBackground = a.getDrawable(R.styleable.RecordRectButton_btn_normal_background);
        pressedBackground = a.getDrawable(R.styleable.RecordRectButton_btn_pressed_background);
        cancelBackground = a.getDrawable(R.styleable.RecordRectButton_btn_cancel_background);
        normalText = a.getString(R.styleable.RecordRectButton_btn_normal_text);
        pressedText = a.getString(R.styleable.RecordRectButton_btn_pressed_text);
        cancelText = a.getString(R.styleable.RecordRectButton_btn_cancel_text);
        normalTextColor = a.getColor(R.styleable.RecordRectButton_btn_normal_text_color, normalTextColor);
        pressedTextColor = a.getColor(R.styleable.RecordRectButton_btn_pressed_text_color, pressedTextColor);
        cancelTextColor = a.getColor(R.styleable.RecordRectButton_btn_cancel_text_color, cancelTextColor);

        // The initial look is applied only when a normal background is given; otherwise the view
        // keeps what the plain TextView attributes set.
        if (normalBackground != null) {
            setViewBackground(normalBackground);
            setText(normalText);
            setTextColor(normalTextColor);
        }
        a.recycle();
    }

    /**
     * 按钮是否响应触摸
     */
    public void setEnTouch(boolean touch) {
        // When false, onTouchEvent skips all recording logic and only hands the event to the
        // superclass.
        touchEnabled = touch;
    }

    /**
     * 停止录音，还原按钮背景图，文档文字等
     */
    private void stopRecord() {
        setViewBackground(normalBackground);
        setText(normalText);
        setTextColor(normalTextColor);
        // The look is restored in every case, but the stop is reported only with a listener set
        // and only once since the last startCountDown.
        if (recordListener != null && !recordStopped) {
            recordListener.onRecordStop();
            recordStopped = true;
        }
    }

    private void setViewBackground(Drawable background) {
        // setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    setViewBackground(pressedBackground);
                    setText(pressedText);
                    setTextColor(pressedTextColor);
                    startCountDown();
                    if (recordListener != null) {
                        recordListener.onRecordStart();
                    }
                    // Returning true claims the gesture so the MOVE, UP and CANCEL events of this
                    // press reach this method.
                    return true;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    // All release handling, including restoring the normal look, runs only when a
                    // listener is set.
                    if (recordListener != null) {
                        // Only horizontal travel counts: pressing at x 400 and releasing at x 250
                        // is 150 to the left, which cancels when it exceeds dip2px(30).
                        if (downX - upX > ApplicationUtil.dip2px(30.0F)) {
                            setViewBackground(cancelBackground);
                            setText(cancelText);
                            setTextColor(cancelTextColor);
                            // The tip is withdrawn before onRecordCancel; this branch does not go
                            // through stopRecord, so a cancelled press ends showing the cancel
                            // look and without onRecordStop.
                            recordListener.onRecordCancelTip(false);
                            recordListener.onRecordCancel();
                        } else {
                            stopRecord();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currX = event.getX();

                    if (recordListener != null) {
                        // Same threshold as the release, checked on every move so the look and the
                        // tip follow the finger back and forth across it.
                        if (downX - currX > ApplicationUtil.dip2px(30.0F)) {
                            setViewBackground(cancelBackground);
                            setText(cancelText);
                            setTextColor(cancelTextColor);
                            recordListener.onRecordCancelTip(true);
                        } else {
                            setViewBackground(pressedBackground);
                            setText(pressedText);
                            setTextColor(pressedTextColor);
                            recordListener.onRecordCancelTip(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A gesture cancelled by the system is treated as a normal stop, not as a user
                    // cancel.
                    stopRecord();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 开始录制，不限时间
     */
    public void startCountDown() {
        // Only disables the view and rearms the stop flag; no timer is started here.
        setEnabled(false);
        recordStopped = false;
    }
}
