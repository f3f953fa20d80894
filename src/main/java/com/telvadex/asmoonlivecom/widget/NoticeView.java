/*
 * Shows queued notices one at a time as a banner that slides in from the right, stays on screen,
 * then slides out to the left. startAnim takes the next NoticeModel from NotifyManager, fills the
 * child views through bindModel and starts the enter animator. The end of the enter animation
 * schedules the exit, and the end of the exit clears animating and calls startAnim again, so the
 * loop runs until the queue returns null. The animating flag stops a second startAnim from
 * overlapping a running cycle. Taps on the avatars or the text act on the notice held in model,
 * opening a user profile or a web page.
 */
package com.telvadex.asmoonlivecom.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseWebActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.NoticeModel;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AnimatorUtil;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.NotifyManager;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.dravifen.lib.app.util.AppLog;

/**
 * 通知的弹窗View
 */
public class NoticeView extends RelativeLayout implements View.OnClickListener {
    /**
     * 消息的类型图标
     */
    private ImageView notifyIcon;
    /**
     * 左边的头像
     */
    private ImageView leftHeadImage;
    /**
     * 右边的头像
     */
    private ImageView rightHeadImage;
    /**
     * 礼物的图片
     */
    private ImageView giftIcon;
    /**
     * Shown and hidden together with giftIcon and giftNumText. It is visible only for gift notices
     * (sub_type 1).
     */
    private ImageView giftIconX;
    /**
     * 消息的文字说明
     */
    private TextView contentText;

    /**
     * Right-hand text, visible only for sub_type 7, where it shows the only_guard string.
     */
    private TextView rightContentText;
    /**
     * 礼物数量
     */
    private TextView giftNumText;
    /**
     * 贵族标识
     */
    private ImageView nobleIcon;

    /**
     * Slides the view in from off-screen right to its resting place. It is created lazily in
     * initAnimators on the first startAnim.
     */
    private Animator enterAnim;

    /**
     * Slides the view off to the left after a start delay. Its end callback triggers the next
     * notice.
     */
    private Animator exitAnim;
    /**
     * 内容区域
     */
    private LinearLayout contentLayout;
    /**
     * 是否正在执行通知动画
     */
    private boolean animating;
    /**
     * 当前正在展示的通知model
     */
    private NoticeModel model;

    /**
     * Every constructor inflates the layout and binds the child fields, so they are set before any
     * startAnim call.
     */
    public NoticeView(Context context) {
        super(context);
        initViews();
    }

    public NoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * 根据不同的类型，绑定消息内容
     *
     * @param model
     */
    private void bindModel(NoticeModel model) {
        // Fallback avatar chosen by the sender's sex. Only the sub_type 4 and 6 branches use it;
        // the others pass a fixed male or female placeholder.
        int defaultImage;
        if (model.getSex() == User.MALE) {
            defaultImage = R.drawable.sy_ic_head_male;
        } else {
            defaultImage = R.drawable.sy_ic_head_female;
        }
        // The same view is reused for every notice, so each branch sets the visibility of the
        // child views itself instead of relying on the previous state. A sub_type with no case
        // leaves the views and text of the previous notice in place, and startAnim still plays the
        // animation.
        switch (model.getSub_type()) {
            case 1: {
                //送礼物的消息
                notifyIcon.setVisibility(View.GONE);
                nobleIcon.setVisibility(View.GONE);
                giftIcon.setVisibility(View.VISIBLE);
                giftIconX.setVisibility(View.VISIBLE);
                giftNumText.setVisibility(View.VISIBLE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightHeadImage.setVisibility(View.VISIBLE);
                rightContentText.setVisibility(View.GONE);
                // The content's right padding depends on the type: 80dp where the gift image, its
                // x mark and the count are shown, 40dp for the two VIP types, and 0 for most
                // others.
                contentLayout.setPadding(0,0,ApplicationUtil.dip2px(80),0);
                // Names are truncated before the text is built: the sender to 7 characters and the
                // receiver to 5. The "\n" puts the receiver on a second line.
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append("\n送给").append(truncateText(model.getUser_nickname(),5)).setForegroundColor(getContext().getResources().getColor(R.color.f8e)).create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),R.drawable.sy_ic_head_male);
                GlideUtil.loadCircleImage(rightHeadImage, model.getUser_head_image(),R.drawable.sy_ic_head_female);

                GlideUtil.loadImage(giftIcon, model.getImg());
				// The count font is loaded from assets/cp.ttf each time a gift notice is bound. If
				// loading fails, the exception is printed and the count keeps its current
				// typeface.
				try{
					Typeface face = Typeface.createFromAsset(getContext().getAssets(),  
							"cp.ttf"); // 字体名字对应:assets/cp.ttf。    
					giftNumText.setTypeface(face);  
				}catch(Exception e){
					e.printStackTrace();
				}
                // Concatenating with an empty string turns the count into a String before it is
                // passed to setText.
                giftNumText.setText("" + model.getNum());
                break;
            }
            case 2: {
                //开通贵族
                notifyIcon.setVisibility(View.VISIBLE);
                nobleIcon.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightHeadImage.setVisibility(View.GONE);
                rightContentText.setVisibility(View.GONE);
                // Sub_types 2 and 8 share this layout and differ only in the noble icon drawable
                // and the congratulation text.
                nobleIcon.setImageResource(R.drawable.vnmk_gzhg);
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append("恭喜成为VIP")
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),R.drawable.sy_ic_head_male);
                contentLayout.setPadding(0,0,ApplicationUtil.dip2px(40),0);
                break;
            }
            case 3: {
                //成功充值
                notifyIcon.setVisibility(View.VISIBLE);
                rightHeadImage.setVisibility(View.GONE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                nobleIcon.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightContentText.setVisibility(View.GONE);
                contentLayout.setPadding(0,0,0,0);
                // The recharge text reads the name, then the gold amount, then the coin unit. The
                // avatar uses the fixed male placeholder whatever the sender's sex.
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append("成功充值").append("" + model.getGold()).append("金币")
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),R.drawable.sy_ic_head_male);
                break;
            }
            case 4: {
                rightHeadImage.setVisibility(View.GONE);
                notifyIcon.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                nobleIcon.setVisibility(View.GONE);
                rightContentText.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightHeadImage.setVisibility(View.GONE);
                contentLayout.setPadding(0,0,0,0);
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append(model.getContent())
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),defaultImage);
                break;
            }
            case 5: {
                //广播消息
                notifyIcon.setVisibility(View.VISIBLE);
                nobleIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                giftIcon.setVisibility(View.GONE);
                rightHeadImage.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.GONE);
                rightContentText.setVisibility(View.GONE);
                contentLayout.setPadding(0,0,0,0);
                // Broadcast notices have no avatar or name. The plain content string is shown
                // unchanged, with both avatars hidden.
                contentText.setText(model.getContent());
                break;
            }
            case 6: {
                //游戏
                notifyIcon.setVisibility(View.GONE);
                nobleIcon.setVisibility(View.GONE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                rightHeadImage.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightContentText.setVisibility(View.GONE);
                contentLayout.setPadding(0,0,0,0);
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append(" [" + model.getGame_name() + "] 获得" + model.getGold() + "金币")
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),defaultImage);
                break;
            }
            case 7: {
                notifyIcon.setVisibility(View.GONE);
                rightHeadImage.setVisibility(View.VISIBLE);
                leftHeadImage.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                nobleIcon.setVisibility(View.GONE);
                // Type 7 is the only type that shows both avatars together with the right-hand
                // text. Here the second name is cut to 7 characters, not 5 as for gifts.
                rightContentText.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append("\n成为").append(truncateText(model.getUser_nickname(),7)).setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),R.drawable.sy_ic_head_male);
                GlideUtil.loadCircleImage(rightHeadImage, model.getUser_head_image(),R.drawable.sy_ic_head_female);

                SpannableStringBuilder rightContent = SpannableStringUtils.getBuilder(getContext().getResources().getString(R.string.only_guard))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .create();
                rightContentText.setText(rightContent);
                break;
            }
            case 8:{
                //开通超级vip
                notifyIcon.setVisibility(View.VISIBLE);
                nobleIcon.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.GONE);
                giftIconX.setVisibility(View.GONE);
                giftNumText.setVisibility(View.GONE);
                leftHeadImage.setVisibility(View.VISIBLE);
                rightHeadImage.setVisibility(View.GONE);
                rightContentText.setVisibility(View.GONE);
                nobleIcon.setImageResource(R.drawable.vnmk_ic_all_msg_duke);
                SpannableStringBuilder spannableStringBuilder = SpannableStringUtils.getBuilder(truncateText(model.getNickname(),7))
                        .setForegroundColor(getContext().getResources().getColor(R.color.f8e))
                        .append("恭喜成为超级VIP")
                        .create();
                contentText.setText(spannableStringBuilder);
                GlideUtil.loadCircleImage(leftHeadImage, model.getHead_image(),R.drawable.sy_ic_head_male);
                contentLayout.setPadding(0,0,ApplicationUtil.dip2px(40),0);
                break;
            }
        }
    }

    /**
     * Returns the name unchanged when it has at most maxLength characters; otherwise it returns
     * the first maxLength characters plus "...". For example, "abcdefghij" with 7 gives
     * "abcdefg...". Length counts UTF-16 code units, and the name must be non-null because
     * length() is called on it.
     */
    private String truncateText(String nickname, int maxLength) {
        if (nickname.length() > maxLength) {
            StringBuffer sb = new StringBuffer();
            sb.append(nickname,0,maxLength);
            sb.append("...");
            return sb.toString();
        }else {
            return nickname;
        }
    }

    private void initViews() {
        // Inflates view_notice into this layout and caches the children. Only the two avatars and
        // the main text receive clicks.
        inflate(getContext(), R.layout.view_notice, this);
        notifyIcon = (ImageView) findViewById(R.id.iv_notify);
        leftHeadImage = (ImageView) findViewById(R.id.iv_left_headimg);
        rightHeadImage = (ImageView) findViewById(R.id.iv_right_headimg);
        giftIcon = (ImageView) findViewById(R.id.iv_gift);
        giftIconX = (ImageView) findViewById(R.id.iv_gift_x);
        contentText = (TextView) findViewById(R.id.tv_content);
        giftNumText = (TextView) findViewById(R.id.tv_gift_num);
        nobleIcon = (ImageView) findViewById(R.id.iv_noble);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        rightContentText = (TextView) findViewById(R.id.tv_content_right);
        leftHeadImage.setOnClickListener(this);
        rightHeadImage.setOnClickListener(this);
        contentText.setOnClickListener(this);
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        // The start offset is the view's width plus the screen width. It is read once, when the
        // animators are built, so it uses whatever width the view had at the first startAnim. Both
        // animators run for 1000 ms.
        enterAnim = AnimatorUtil.createTranslationXAnim(this, getWidth() + ApplicationUtil.getScreenWidth(getContext()), 0, 1000, new DecelerateInterpolator());
        enterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A view left INVISIBLE is shown when the slide begins; a GONE view is not
                // changed.
                if (getVisibility() == View.INVISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // animating is raised here, at animation start, and stays true until the exit
                // animation ends.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (exitAnim != null) {
                    // The exit delay is how long the notice stays on screen: 2000 ms when more
                    // than 10 messages are queued, otherwise 4000 ms. For example, 11 queued gives
                    // 2000 ms and exactly 10 gives 4000 ms.
                    if (NotifyManager.getInstance().getMessageSize() > 10) {
                        exitAnim.setStartDelay(2000);
                    } else {
                        exitAnim.setStartDelay(4000);
                    }
                    exitAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        exitAnim = AnimatorUtil.createTranslationXAnim(this, 0, -ApplicationUtil.getScreenWidth(getContext()), 1000, new AnticipateOvershootInterpolator());
        exitAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag must be cleared before startAnim is called; otherwise the guard in
                // startAnim would return at once and the queue would stop being drained.
                animating = false;
                startAnim();
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_headimg:
                // model is null once the queue has run dry, so avatar taps then do nothing.
                if (model == null) {
                    return;
                }
                // A profile opens only when the current user's sex differs from the tapped user's;
                // same-sex taps are ignored. The left avatar uses the sender's uid and sex, and
                // the right avatar uses the receiver's user_id and user_sex.
                if (AppUser.getInstance().getUser().getSex() != model.getSex()) {
	                Bundle bundle = new Bundle();
	                bundle.putString("USER_ID", model.getUid());
	                ApplicationUtil.jumpToActivity(getContext(), LdpZUserDetailsActivity.class, bundle);
                }
                break;
            case R.id.iv_right_headimg:
                if (model == null) {
                    return;
                }
                if (AppUser.getInstance().getUser().getSex() != model.getUser_sex()) {
                    Bundle bund = new Bundle();
                    bund.putString("USER_ID", model.getUser_id());
                    ApplicationUtil.jumpToActivity(getContext(), LdpZUserDetailsActivity.class, bund);
                }
                break;
            case R.id.tv_content:
                // Taps are ignored while the current activity is already LdpZBaseWebActivity, so a
                // notice link does not open a second web page on top of it.
                Activity activity = AppSys.getInstance().currentActivity();

                if (activity instanceof LdpZBaseWebActivity){
                    break;
                }
                Bundle bundle = new Bundle();
                AppLog.e("aaa","getNotice_url:" + model.getNotice_url());
                // notice_url takes precedence over game_url. Notice links open through
                // jumpToActivity and game links through LdpZBaseWebActivity.start with the value
                // 1; both pass isHide false. If neither URL is set, the tap does nothing.
                if (!TextUtils.isEmpty(model.getNotice_url())){
                    bundle.putString("LINK",model.getNotice_url());
                    bundle.putBoolean("isHide", false);
                    ApplicationUtil.jumpToActivity(activity, LdpZBaseWebActivity.class,bundle);
                }else if (!TextUtils.isEmpty(model.getGame_url())){
                    bundle.putString("LINK",model.getGame_url());
                    bundle.putBoolean("isHide", false);
                    LdpZBaseWebActivity.start(activity,1,bundle);
                }
                break;
        }
    }

    public void startAnim() {
        // The animators are built once, on the first call, and reused for every later notice.
        if (enterAnim == null) {
            initAnimators();
        }
        // A call made during a running cycle is dropped. That cycle calls startAnim itself when
        // its exit animation ends, so queued messages are still shown.
        if (animating) {
            return;
        }
        NoticeModel model = NotifyManager.getInstance().getNextMessage();
        // The field is overwritten even with null. When the queue is empty, no animation starts
        // and the loop stops until startAnim is called again from outside.
        this.model = model;
        if (model != null) {
            bindModel(model);
            enterAnim.start();
        }
    }

}
