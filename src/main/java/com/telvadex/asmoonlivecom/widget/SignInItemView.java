/*
 * Shows one day of a sign-in calendar: a day number, a gift name and gift image taken from an
 * EverSign, plus a signed mark. The constructor taking a position and sign inflates and fills the
 * layout at once; callers then set the signed state with setSignInStatus, which depends on the
 * views found during that inflation.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.EverSign;
import com.telvadex.asmoonlivecom.util.ImageHelper;

public class SignInItemView extends LinearLayout{
    private TextView dayText;
    private TextView giftNameText;
    private ImageView signedImage;
    private ImageView giftImage;
    private RelativeLayout signInLayout;

    /**
     * Source of the gift name and photo URL; it is read only during initViews.
     */
    private EverSign sign;
    private int position;

    public SignInItemView(Context context) {
        super(context);
    }

    public SignInItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SignInItemView(Context context, int position, EverSign sign) {
        super(context);
        this.sign = sign;
        this.position = position;
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.view_sign_in_item,this);
        signInLayout = findViewById(R.id.rl_sign_in_item);
        dayText = findViewById(R.id.tv_day);
        giftImage = findViewById(R.id.iv_gift_content);
        signedImage = findViewById(R.id.iv_signed);
        giftNameText = findViewById(R.id.tv_gift_name);
        // Shown as the plain number, so position 3 displays "3".
        dayText.setText(position+"");
        giftNameText.setText(sign.getName());
        ImageHelper.loadImage(sign.getPhoto_url(),giftImage,R.drawable.sy_ic_album_default_small);
    }

    /**
     * Signed shows the tick image and the signed background; unsigned hides the image with GONE
     * and restores the default item background.
     */
    public void setSignInStatus(boolean isSigned){
        signedImage.setVisibility(isSigned ? VISIBLE : GONE);
        signInLayout.setBackgroundResource(isSigned ? R.drawable.sy_shape_signed_item : R.drawable.sy_shape_sign_in_item);
    }
}
