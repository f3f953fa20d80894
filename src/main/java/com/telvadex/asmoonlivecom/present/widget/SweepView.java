/*
 * Plays a one-shot light-sweep effect built from layers, each a bitmap with a list of horizontal
 * movement stages. startSweep adds a SubSweepView per layer and runs that layer's stages one after
 * another as an AnimatorSet driving the child's bitmapX offset. Each set reports its start and end
 * to the OnSweepListener. An end recycles the layers' bitmaps and clears all children. Factory
 * builds the two-layer combo effect in dp converted for the current screen.
 */
package com.telvadex.asmoonlivecom.present.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;

import java.util.ArrayList;
import java.util.List;

public class SweepView extends FrameLayout {

    public static final int ROUND_RECT = 1;
    public static final int RECT = 2;

    private Layer[] layers;
    private OnSweepListener listener;

    public SweepView(@NonNull Context context) {
        super(context);
    }

    public SweepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SweepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One movement step: the bitmap offset goes from startX to endX, in pixels, over duration ms.
     */
    public static class Stage {
        String type = "";
        float startX;
        float endX;
        long duration;
        int style = ROUND_RECT;

        public Stage(String type, float startX, float endX, long duration) {
            this.type = type;
            this.startX = startX;
            this.endX = endX;
            this.duration = duration;
        }

        public Stage(String type, float startX, float endX, long duration, int style) {
            this.type = type;
            this.startX = startX;
            this.endX = endX;
            this.duration = duration;
            this.style = style;
        }
    }

    /**
     * When bounds is set, only its right value is used, as extra width for the layer's view.
     */
    public static class Layer {
        String name = "";
        Bitmap bitmap;
        Rect bounds;
        Stage[] stages;

        public Layer(String name, @NonNull Bitmap bitmap, Stage[] stages) {
            this.name = name;
            this.bitmap = bitmap;
            this.stages = stages;
        }

        public Layer(String name, Bitmap bitmap, Stage[] stages, Rect bounds) {
            this.name = name;
            this.bitmap = bitmap;
            this.stages = stages;
            this.bounds = bounds;
        }
    }

    private boolean isEmpty(Object[] objects) {
        return objects == null || objects.length == 0;
    }

    /**
     * Recycles every layer's bitmap after the listener returns, so the same Layer array can't be
     * swept again and the listener must not keep the bitmaps.
     */
    private void finishSweep() {
        if (listener != null) {
            listener.onSweepEnd(this, layers);
        }
        if (isEmpty(layers)) return;
        for (Layer layer : layers) {
            if (layer == null) continue;
            if (layer.bitmap != null && !layer.bitmap.isRecycled()) {
                layer.bitmap.recycle();
            }
        }
    }

    private void notifySweepStart() {
        if (listener != null) listener.onSweepStart(this, layers);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = getDensity(context);
        // Adding 0.5 before the cast rounds positive values: 137 dp at density 1.5 is 205.5,
        // giving 206 px. The cast truncates toward zero, so -206 dp at density 1.5 gives -308
        // rather than -309.
        return (int) (dipValue * scale + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public void setLayers(@NonNull Layer[] layers) {
        this.layers = layers;
    }

    @SuppressLint("AnimatorKeep")
    public void startSweep() {
        // setLayers must come first, and each layer needs non-null stages; listener callbacks fire
        // once per layer, since each layer has its own AnimatorSet.
        for (Layer layer : layers) {
            SubSweepView subView = new SubSweepView(getContext(), layer.bitmap, ROUND_RECT);
            int width;
            if (layer.bounds != null) {
                // The child is widened past this view by bounds.right: a 300 px wide view with
                // bounds.right of 40 px gives 340 px. getWidth is 0 before layout, so call this
                // only after the view has been measured.
                width = getWidth() + layer.bounds.right;
            } else {
                width = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            this.addView(subView, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
            AnimatorSet animator = new AnimatorSet();
            List<Animator> list = new ArrayList<>();
            for (Stage stage : layer.stages) {
                ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(subView, "bitmapX", stage.startX, stage.endX);
                moveAnimator.setDuration(stage.duration);
                // Only "fast move" stages decelerate; "hold" and "disappear" keep ObjectAnimator's
                // default interpolator.
                if (stage.type.equals("fast move")) {
                    moveAnimator.setInterpolator(new DecelerateInterpolator());
                }
                list.add(moveAnimator);
            }
            animator.playSequentially(list);
            animator.setStartDelay(0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    notifySweepStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishSweep();
                    // removeAllViews drops every layer's child, not just this layer's.
                    removeAllViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    public void setOnSweepListener(OnSweepListener listener) {
        this.listener = listener;
    }

    public interface OnSweepListener {
        void onSweepStart(SweepView sweepView, Layer[] layers);

        void onSweepEnd(SweepView sweepView, Layer[] layers);
    }

    public static class Factory {
        public static Layer[] createComboLayers(Context context) {
            Bitmap lightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sy_effect_live2_compose_light);
            Bitmap starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sy_effect_live2_compose_star);

            Layer[] layers = new Layer[2];
            Stage[] lightStages = new Stage[2];
            // The light sweeps from -206 dp to 132 dp in 200 ms, then creeps 5 dp over 240 ms, 440
            // ms in all.
            lightStages[0] = new Stage("fast move", dip2px(context, -206),
                    dip2px(context, 132), 200);
            lightStages[1] = new Stage("disappear", dip2px(context, 132),
                    dip2px(context, 137), 240);
            layers[0] = new Layer("彩带", lightBitmap, lightStages);
            Stage[] starStages = new Stage[3];
            // The star holds at -56 dp for 40 ms, moves to 169 dp in 160 ms and creeps 2 dp over
            // 240 ms, so it also finishes at 440 ms alongside the light.
            starStages[0] = new Stage("hold", dip2px(context, -56), dip2px(
                    context, -56), 40);
            starStages[1] = new Stage("fast move", dip2px(context, -56),
                    dip2px(context, 169), 160);
            starStages[2] = new Stage("disappear", dip2px(context, 169),
                    dip2px(context, 171), 240, RECT);
            // Only right is read, widening the star layer's view by 20 dp beyond the container.
            Rect bounds = new Rect(0, 0, dip2px(context, 20), 0);
            layers[1] = new Layer("星星", starBitmap, starStages, bounds);
            return layers;
        }
    }
}
