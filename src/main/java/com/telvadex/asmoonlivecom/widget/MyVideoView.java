/*
 * Sizes a video view to the video's aspect ratio, using a width and height stored through setSizeW
 * and setSizeH rather than read from the player. onMeasure fits that size into the parent's
 * measure specs, then swaps the measured box when the view is rotated by a multiple of 90 degrees.
 * The setters only store values, so a new size takes effect at the next measure pass.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	/**
	 * While either stored size is 0, the fitting step is skipped and the view takes the plain
	 * default sizes from the specs.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getSizeH() {
		return videoHeight;
	}

	public int getSizeW() {
		return videoWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = videoWidth;
		int height = videoHeight;

		// getDefaultSize gives the spec size for EXACTLY and AT_MOST and the stored size for
		// UNSPECIFIED. The video* copies keep this unfitted box for the rotation step.
		int finalWidth = getDefaultSize(width, widthMeasureSpec);
		int finalHeight = getDefaultSize(height, heightMeasureSpec);
		int videoFinalWidth = getDefaultSize(width, widthMeasureSpec);
		int videoFinalHeight = getDefaultSize(height, heightMeasureSpec);
		if (width > 0 && height > 0) {
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

			if (widthSpecMode == MeasureSpec.EXACTLY
					&& heightSpecMode == MeasureSpec.EXACTLY) {
				finalWidth = widthSpecSize;
				finalHeight = heightSpecSize;
				// Cross-multiplying compares the two ratios without division. A 1920x1080 video in
				// an exact 1080x1920 box gives 1920*1920 > 1080*1080, so the height shrinks to
				// 1080*1080/1920 = 607 and the width stays 1080.
				if (width * finalHeight < finalWidth * height) {
					finalWidth = finalHeight * width / height;
				} else if (width * finalHeight > finalWidth * height) {
					finalHeight = finalWidth * height / width;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				finalWidth = widthSpecSize;
				finalHeight = finalWidth * height / width;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& finalHeight > heightSpecSize) {
					finalHeight = heightSpecSize;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				finalHeight = heightSpecSize;
				finalWidth = finalHeight * width / height;
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& finalWidth > widthSpecSize) {
					finalWidth = widthSpecSize;
				}
			} else {
				finalWidth = width;
				finalHeight = height;
				if (heightSpecMode == MeasureSpec.AT_MOST
						&& finalHeight > heightSpecSize) {
					finalHeight = heightSpecSize;
					finalWidth = finalHeight * width / height;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST
						&& finalWidth > widthSpecSize) {
					finalWidth = widthSpecSize;
					finalHeight = finalWidth * height / width;
				}
			}
		}
		// 旋转角度为90度的倍数时，重新计算测量宽高
		int measuredHeight;
		// Any nonzero multiple of 90, including 180, takes this path. Continuing the example, the
		// box is narrower than tall but the fitted 1080x607 is wider than tall, so the else branch
		// gives height 1080 and width 1080*1080/607 = 1921.
		if (getRotation() != 0.0F && getRotation() % 90.0F == 0.0F) {
			if (videoFinalWidth < videoFinalHeight ? finalWidth <= finalHeight : finalWidth > finalHeight) {
				measuredHeight = (int) ((float) finalHeight * finalWidth / videoFinalWidth);
			} else {
				measuredHeight = videoFinalWidth;
				videoFinalWidth = (int) ((float) finalWidth * videoFinalWidth / finalHeight);
			}
		} else {
			videoFinalWidth = finalWidth;
			measuredHeight = finalHeight;
		}

		setMeasuredDimension(videoFinalWidth, measuredHeight);
	}

	public void setSizeH(int h) {
		videoHeight = h;
	}

	public void setSizeW(int w) {
		videoWidth = w;
	}
}
