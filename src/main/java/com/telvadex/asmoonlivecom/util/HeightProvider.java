/*
 * Measures the soft keyboard's height with an invisible popup that has zero width and full height.
 * The popup resizes with the input method, and on each global layout its visible frame's bottom is
 * compared with the largest bottom seen. The difference is reported to the listener. Call init to
 * show the popup, and set the listener to receive heights.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

public class HeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
	
	private Activity mActivity;
	private View mContentView;
	private HeightListener mListener;
	/**
	 * The largest visible bottom seen so far, taken as the bottom with the keyboard hidden; it
	 * starts at 0.
	 */
	private int mMaxHeight;

	public HeightProvider(Activity activity){
		super(activity);
		mActivity = activity;
		mContentView = new View(activity);
		setContentView(mContentView);
		// Registering on the popup's own view means its resizes trigger a new measurement.
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		setBackgroundDrawable(new ColorDrawable(0));
		setWidth(0);
		setHeight(LayoutParams.MATCH_PARENT);

		//调整遮挡问题
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}
	
	public HeightProvider init(){
		if(!isShowing()){
			final View decor = mActivity.getWindow().getDecorView();
			// Posting defers showing until the decor view has been attached and laid out.
			decor.post(new Runnable() {
				@Override
				public void run() {
					showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
				}
			});
		}
		return this;
	}
	
	@Override
	public void onGlobalLayout() {
		//监听键盘变化
		Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        int bottom = r.bottom;
        if (bottom > mMaxHeight) {
            mMaxHeight = bottom;
        }
        // For example, with a largest bottom of 1920 and a visible bottom of 1100, the height is
        // 820; when the keyboard hides, the height is 0.
        int keyboardHeight = mMaxHeight - bottom;
        if(null != mListener){
        	mListener.onHeightChanged(keyboardHeight);
        }
	}
	
	public HeightProvider setHeightListener(HeightListener Listener){
		mListener = Listener;
		return this;
	}
	
	public interface HeightListener{
		public void onHeightChanged(int height);
	}
}
