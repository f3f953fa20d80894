/*
 * Shows a red-envelope progress counter as numerator over denominator next to an image inflated
 * from layout_red_envelope into this layout. Callers set the denominator first and then push
 * numerator updates. Each single-step increase shakes the image once. Reaching the denominator
 * caps the shown count, makes the view clickable and starts a repeating shake. The repeat runs on
 * a static Handler that reposts message 1 every 3000 ms until stopAnimation removes it.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.ShakeAnimationUtil;

import java.lang.ref.WeakReference;

public class RedEnvelopeLayout extends RelativeLayout {

    private RedEnvelopeHandler animationHandler;
    private TextView numeratorText;
    private TextView denominatorText;
    private ImageView envelopeImage;
    /**
     * Both counts start at 0, so isComplete returns true until setDenominator gives a positive
     * target.
     */
    private int numerator;
    private int denominator;

    public RedEnvelopeLayout(Context context) {
        super(context);
        initView(context);
    }

    public RedEnvelopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RedEnvelopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RedEnvelopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_red_envelope, this, true);
        numeratorText = (TextView) findViewById(R.id.tv_red_envelope_numerator);
        denominatorText = (TextView) findViewById(R.id.tv_red_envelope_denominator);
        envelopeImage = (ImageView) findViewById(R.id.imgv_red_envelope);
    }

    public boolean isComplete() {
        return numerator >= denominator;
    }

    @SuppressLint("SetTextI18n")
    public void setDenominator(int denominator) {
        this.denominator = denominator;
        denominatorText.setText(String.valueOf(denominator));
    }

    public void setNumerator(int numerator) {
        // Only an increase of exactly one shakes the image: going from 3 to 4 shakes, while 3 to 5
        // or setting 3 again does not.
        if (numerator == this.numerator + 1) {
            ShakeAnimationUtil.tada(envelopeImage).start();
        }
        // The stored numerator is not capped; only the shown text is clamped below, so 7 of 5 is
        // kept as 7 but displayed as 5.
        this.numerator = numerator;
        numeratorText.setText(String.valueOf(numerator));
        if (numerator >= denominator) {
            numeratorText.setText(String.valueOf(denominator));
            startAnimation();
            ImageHelper.loadImage("", envelopeImage, R.drawable.sy_ic_red_envelope);
            this.setClickable(true);
        }
    }

    public void startAnimation() {
        if (animationHandler == null) {
            animationHandler = new RedEnvelopeHandler(this);
        }
        // This is called again on every update once complete; the pending-message check keeps the
        // single repeat loop from being doubled.
        if (!animationHandler.hasMessages(1)) {
            animationHandler.sendEmptyMessage(1);
        }
    }

    public void stopAnimation() {
        if (animationHandler != null) {
            animationHandler.removeMessages(1);
        }
    }

    private static class RedEnvelopeHandler extends Handler {
        /**
         * The layout is held weakly so queued delayed messages don't keep a detached layout alive;
         * handleMessage returns without reposting once it has been collected.
         */
        WeakReference<RedEnvelopeLayout> layoutRef;

        RedEnvelopeHandler(RedEnvelopeLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RedEnvelopeLayout layout = layoutRef.get();
            if (layout == null) return;
            switch (msg.what) {
                case 1: {
                    // The message is reposted before shaking, so the loop keeps running every 3000
                    // ms until stopAnimation removes the pending message.
                    sendEmptyMessageDelayed(1, 3000);
                    ShakeAnimationUtil.tada(layout.envelopeImage).start();
                }
                break;
                default:
                    break;
            }
        }
    }
}
