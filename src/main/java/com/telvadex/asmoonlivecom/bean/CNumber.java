/*
 * Holds a number string for display, a signed flag, and Android color resource ids for its text
 * and background.
 */
package com.telvadex.asmoonlivecom.bean;

import com.telvadex.asmoonlivecom.R;

import java.io.Serializable;

public class CNumber implements Serializable {
    private String mCNumber = "";
    private boolean mSigned = false;
    private int mTextColorRes = R.color.color_3d3d3d;
    /**
     * 0 is not a valid Android resource id, so a new object has no background color, while the
     * text color starts at color_3d3d3d.
     */
    private int mBackgroundColorRes = 0;

    public int getBackgroundColorRes() {
        return mBackgroundColorRes;
    }

    public String getCNumber() {
        return mCNumber;
    }

    public int getTextColorRes() {
        return mTextColorRes;
    }

    public boolean isSigned() {
        return mSigned;
    }

    public void setBackgroundColorRes(int mBackgroundColorRes) {
        this.mBackgroundColorRes = mBackgroundColorRes;
    }

    public void setCNumber(String mCNumber) {
        this.mCNumber = mCNumber;
    }

    /**
     * Only the exact string "1" sets the flag; null, "0" and "true" all clear it.
     */
    public void setSigned(String mSigned) {
        if ("1".equals(mSigned)) {
            this.mSigned = true;
        } else {
            this.mSigned = false;
        }
    }

    public void setTextColorRes(int mTextColorRes) {
        this.mTextColorRes = mTextColorRes;
    }
}
