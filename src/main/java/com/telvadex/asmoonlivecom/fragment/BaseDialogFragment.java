/*
 * Base for dialogs that set up their window from overridable hooks before inflating their content.
 * onCreateView removes the title and applies animations, translucent status, dim amount, gravity,
 * optional full width, a transparent background and outside-touch cancelling. It then inflates
 * getLayoutId(), or falls back to getCustomView. onViewCreated calls initView, where subclasses
 * can find views with $.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * <p>描述：DialogFragment基类</p>
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must happen before content is created; getDialog() is non-null only while the fragment
        // is shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getDialog().getWindow();

        // 设置窗口动画
        final int animationId = getWindowAnimations();
        // 0 from getWindowAnimations keeps the window's default animations.
        if (animationId != 0) {
            window.setWindowAnimations(animationId);
        }

        // 沉浸式状态栏适配
        // FLAG_TRANSLUCENT_STATUS exists only from API 19.
        if (isTranslucentStatus() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // 去掉背景的遮罩
        float dialogDim = -1;
        // A translucent background forces dim 0, otherwise getDimAmount decides; the default -1
        // falls outside 0..1 and skips setDimAmount, keeping the theme's dim, while 0.5f sets half
        // dimming.
        if (isTranslucentBackground()){
            dialogDim = 0f;
        } else {
            dialogDim = getDimAmount();
        }

        // 设置窗口背景变暗的程度。
        if (dialogDim >=0 && dialogDim <= 1) {
            window.setDimAmount(dialogDim);
        }

        /** 调整窗口的宽高等属性 **/
        // 设置显示窗口的位置(top ,bottom ,center)
        window.setGravity(getGravity());
        // Decor padding is cleared first so the content spans the full width; height comes from
        // getHeight.
        if (isMatchParent()) {
            // 使 DecorView 不内留空白边
            window.getDecorView().setPadding(0, 0, 0, 0);

            // 设置宽度为全屏宽度
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = getHeight();
            window.setAttributes(params);
        }

        // 使背景圆角生效, 并去掉遮罩
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击区域外是否可以取消弹窗
        getDialog().setCanceledOnTouchOutside(isOutsideTouchable());

        // 设置layout 及 内容初始化
        int layoutId = getLayoutId();
        // A non-positive layout id selects getCustomView, whose default null gives the dialog no
        // content view.
        if (layoutId > 0) {
            return inflater.inflate(layoutId, container, false);
        } else {
            return getCustomView(inflater.getContext());
        }
    }

    protected View getCustomView(Context context) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
    }

    // 返回DialogFragment布局Id。 如果需要采用自定View之类, 可重写getCustomView
    protected abstract @LayoutRes int getLayoutId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    /**
     * Works only after onCreateView has returned a view, so from initView onward; before that
     * getView() is null.
     */
    protected <T extends View> T $(int id) {
        return getView().findViewById(id);
    }

    /**
     * 是否设置窗体沉浸式
     *
     * @return true be immersive mode
     */
    protected boolean isTranslucentStatus(){
        return true;
    }

    /**
     * 是否设置窗体背景透明
     *
     * @return true be transparenced mode
     */
    protected boolean isTranslucentBackground(){
        return false;
    }

    /**
     * 显示时候是否可以通过屏幕其他地方取消
     *
     * @return true if can be canceled
     */
    protected boolean isOutsideTouchable() {
        return true;
    }

    /**
     * 获取背景变暗 /模糊 的程度。
     *
     * @return 0.0f 完全透明，1.0f 完全不透明
     */
    protected float getDimAmount() {
        // -1 is out of range, which tells onCreateView to leave the dim amount as it is.
        return -1;
    }

    /**
     * 获取 显示窗口的位置
     *
     * @return top ,bottom ,center
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 是否宽度为全屏宽度
     *
     * @return if true match parent
     */
    protected boolean isMatchParent() {
        return false;
    }

    /**
     * 如果有设置宽度为全屏，记得在 {@link #isMatchParent()} 返回true。
     *
     * @return 返回Dialog高度的layoutParams
     */
    protected int getHeight() {
        // Applied only when isMatchParent returns true.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getWindowAnimations() {
        return 0;
    }
}
