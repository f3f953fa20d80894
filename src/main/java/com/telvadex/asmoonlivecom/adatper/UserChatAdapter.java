/*
 * Binds each message of a ChatUser's mMsgList to one recycled chat row, first choosing the
 * outgoing (right) or incoming (left) side and then a per-type binder. Because rows are reused,
 * getView resets the shared views before each binder overrides the ones it needs. Voice playback
 * is one piece of adapter state: playVoice records the playing row, a DownloadTask fetches or
 * reuses the file off the main thread, startVoicePlayback plays it, and stopPlayVoice clears
 * everything. Taps are routed to LdpZChatActivity by casting the context.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alice.widget.ImageWatcher;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZPhotoViewActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.Constants;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dravifen.lib.app.util.AppLog;
import com.dravifen.lib.app.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * Also acts as the click listener for a regular partner's incoming avatar, which getView
 * registers.
 */
public class UserChatAdapter extends BaseAdapter implements OnClickListener {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Package-private so the listener classes in this package can cast it to LdpZChatActivity; the
     * constructor also casts it to Activity for ImageWatcher, so it must be an Activity.
     */
    final Context context;
    /**
     * Source of all rows: getCount and getView read its mMsgList by position, and its mId selects
     * the fixed head images for special accounts.
     */
    private ChatUser chatUser;
    private final LayoutInflater inflater;

    public UserChatAdapter(Context context, ChatUser chatUser) {
        this.context = context;
        this.chatUser = chatUser;
        this.inflater = LayoutInflater.from(context);
        // Casting to Activity means constructing the adapter with a non-Activity context throws
        // ClassCastException.
        mWatcher=ImageWatcher.Helper.with((Activity) context)
                .create();
    }
    /**
     * Caches a row's views once per inflated layout and carries per-row photo state: photoList,
     * photoId, goods, and the index, URL and view lists the watcher uses. getView stores it as the
     * view's tag and reuses it for recycled rows.
     */
    public static class  ViewHolder{
        /**
         * Set from the message's pid by bindPhotoMessage and passed on to showPhotoTipDialog.
         */
        int photoId;
        /**
         * photoViews, photoIndexes and photoUrls are meant to line up, so entry i of each refers
         * to the same photo when they are handed to ImageWatcher.show.
         */
        public List<ImageView> photoViews=new ArrayList<>();
        public List<Integer> photoIndexes=new ArrayList<>();
        public List<String>  photoUrls=new ArrayList<>();
        /**
         * Filled from the g_* keys of a photo message; the same object is overwritten on every
         * photo bind of this holder.
         */
        public Present goods = new Present();
        ArrayList<String> photoList = new ArrayList<>();
        /**
         * Held weakly, so the charge tip's listener does nothing once the context has been
         * collected.
         */
        private final WeakReference<Context> contextRef;
        TextView tvNeedVipTips;
        TextView tvDatetime;
        TextView tvContactChargeTips;
        TextView tvAskContactTips;
        View leftContainer;
        View rightContainer;
        TextView tvLeftMsg;
        TextView tvRightMsg;
        ImageView ivLeftBg;
        ImageView ivRightBg;
        ImageCircleView ivLeftHead;
        View leftNobleCircle;
        ImageView ivLeftCrown;
        ImageCircleView ivRightHead;
        View rightNobleCircle;
        ImageView ivRightCrown;
        ImageView ivRightDukeCircle;
        ImageView ivLeftVoice;
        TextView tvLeftVoiceTime;
        View leftMsgLayout;
        View newsDot;
        ImageView ivRightVoice;
        TextView tvRightVoiceTime;
        View rightMsgFrame;
        RelativeLayout rlLeftPic;
        ImageView ivLeftPic;
        TextView tvLeftPic;
        ImageView ivRightPic;
        RelativeLayout rlRightPic;
        ImageView ivRedPacket;
        View llLeftVoice;
        View llRightVoice;
        TextView tvRightMsgStatus;

        TextView tvCallback;
        View llPresent;
        TextView tvPresentName;
        ImageView ivPresentIcon;
        RelativeLayout rlPresentLeft;
        ImageView ivPresentLeftImage;
        TextView tvPresentLeftNumber;
        TextView tvPresentLeftSend;
        TextView tvPresentLeftTip;
        RelativeLayout rlPresentRight;
        ImageView ivPresentRightImage;
        TextView tvPresentRightNumber;
        TextView tvPresentRightTip;
        ImageView ivSendFault;
        FrameLayout flPhotoLeft;
        TextView tvPhotoLeft;
        LinearLayout llPhotos;
        LinearLayout llAnswerLeft;
        LinearLayout llAnswerRight;
        TextView tvAnswerTopLeft;
        TextView tvAnswerBottomLeft;
        TextView tvAnswerTopRight;
        TextView tvAnswerBottomRight;
        TextView tvQuestionLeft;
        View lastMsgBottom;
        RelativeLayout rlRequestVideo;
        View ivRequestRefuse;
        TextView tvRequestReceive;
        View tvRequestRefuse;
        View ivRequestReceive;




        public ViewHolder(View view, Context context) {
            this.contextRef = new WeakReference<>(context);
            this.tvNeedVipTips = (TextView)view.findViewById(R.id.tv_need_vip_tips);
            this.tvDatetime = (TextView)view.findViewById(R.id.tv_chat_item_datetime);
            this.tvContactChargeTips = (TextView)view.findViewById(R.id.tv_chat_contact_charge_tips);
            // Tapping the charge tip opens LdpZMembershipActivity with orderFromType 31, as long
            // as the context is still reachable.
            this.tvContactChargeTips.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if(ViewHolder.this.contextRef.get() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderFromType", 31);
                        ApplicationUtil.jumpToActivity(ViewHolder.this.contextRef.get(), LdpZMembershipActivity.class, bundle);
                    }

                }
            });
            this.tvAskContactTips = (TextView)view.findViewById(R.id.tv_chat_ask_contact_tips);
            this.leftContainer = view.findViewById(R.id.ll_chat_item_left);
            this.rightContainer = view.findViewById(R.id.ll_chat_item_right);
            this.tvLeftMsg = (TextView)view.findViewById(R.id.tv_chat_item_left_msg);
            this.tvRightMsg = (TextView)view.findViewById(R.id.tv_chat_item_right_msg);
            this.ivLeftBg = (ImageView)view.findViewById(R.id.iv_chat_bg_left);
            this.ivRightBg = (ImageView)view.findViewById(R.id.iv_chat_bg_right);
            this.ivLeftHead = (ImageCircleView)view.findViewById(R.id.iv_chat_item_left_head);
            this.leftNobleCircle = view.findViewById(R.id.v_left_noble_circle);
            this.ivLeftCrown = (ImageView)view.findViewById(R.id.iv_left_crown);
            this.ivRightHead = (ImageCircleView)view.findViewById(R.id.iv_chat_item_right_head);
            this.rightNobleCircle = view.findViewById(R.id.v_right_noble_circle);
            this.ivRightCrown = (ImageView)view.findViewById(R.id.iv_right_crown);
            this.ivRightDukeCircle = (ImageView)view.findViewById(R.id.iv_right_duke_circle);
            this.ivLeftVoice = (ImageView)view.findViewById(R.id.iv_left_voice);
            this.tvLeftVoiceTime = (TextView)view.findViewById(R.id.tv_left_voice_time);
            this.leftMsgLayout = view.findViewById(R.id.rl_chat_item_left_msg);
            this.newsDot = view.findViewById(R.id.v_news_dot);
            this.ivRightVoice = (ImageView)view.findViewById(R.id.iv_right_voice);
            this.tvRightVoiceTime = (TextView)view.findViewById(R.id.tv_right_voice_time);
            this.rightMsgFrame = view.findViewById(R.id.fl_chat_item_right_msg);
            this.rlLeftPic = (RelativeLayout)view.findViewById(R.id.rl_left_pic);
            this.ivLeftPic = (ImageView)view.findViewById(R.id.iv_left_pic);
            this.tvLeftPic = (TextView)view.findViewById(R.id.tv_left_pic);
            this.ivRightPic = (ImageView)view.findViewById(R.id.iv_right_pic);
            this.rlRightPic = (RelativeLayout)view.findViewById(R.id.rl_right_pic);
            this.ivRedPacket = (ImageView)view.findViewById(R.id.iv_hb);
            this.llLeftVoice = view.findViewById(R.id.ll_left_voice);
            this.llRightVoice = view.findViewById(R.id.ll_right_voice);
            this.tvRightMsgStatus = (TextView)view.findViewById(R.id.tv_chat_item_right_msg_status);
            this.tvCallback = (TextView)view.findViewById(R.id.tv_callback);
            this.llPresent = view.findViewById(R.id.ll_present);
            this.tvPresentName = (TextView)view.findViewById(R.id.tv_present_name);
            this.ivPresentIcon = (ImageView)view.findViewById(R.id.iv_present_icon);
            this.rlPresentLeft = (RelativeLayout)view.findViewById(R.id.rl_chat_item_present_left);
            this.ivPresentLeftImage = (ImageView)view.findViewById(R.id.imgv_chat_item_present_left_image);
            this.tvPresentLeftNumber = (TextView)view.findViewById(R.id.tv_chat_item_present_left_number);
            this.tvPresentLeftSend = (TextView)view.findViewById(R.id.tv_chat_item_present_left_send);
            this.tvPresentLeftTip = (TextView)view.findViewById(R.id.tv_chat_item_present_left_tip);
            this.rlPresentRight = (RelativeLayout)view.findViewById(R.id.rl_chat_item_present_right);
            this.ivPresentRightImage = (ImageView)view.findViewById(R.id.imgv_chat_item_present_right_image);
            this.tvPresentRightNumber = (TextView)view.findViewById(R.id.tv_chat_item_present_right_number);
            this.tvPresentRightTip = (TextView)view.findViewById(R.id.tv_chat_item_present_right_tip);
            this.ivSendFault = (ImageView)view.findViewById(R.id.iv_send_fault);

            this.flPhotoLeft = (FrameLayout)view.findViewById(R.id.fl_chat_item_photo_left);
            this.tvPhotoLeft = (TextView)view.findViewById(R.id.tv_chat_item_photo_left);
            this.llPhotos = (LinearLayout)view.findViewById(R.id.ll_user_chat_item_photos);
            this.llAnswerLeft = (LinearLayout)view.findViewById(R.id.ll_anwser_left);
            this.llAnswerRight = (LinearLayout)view.findViewById(R.id.ll_anwser_right);
            this.tvAnswerTopLeft = (TextView)view.findViewById(R.id.tv_anwser_top_left);
            this.tvAnswerBottomLeft = (TextView)view.findViewById(R.id.tv_anwser_bottom_left);
            this.tvAnswerTopRight = (TextView)view.findViewById(R.id.tv_anwser_top_right);
            this.tvAnswerBottomRight = (TextView)view.findViewById(R.id.tv_anwser_bottom_right);
            this.tvQuestionLeft = (TextView)view.findViewById(R.id.tv_question_left);

            this.lastMsgBottom = view.findViewById(R.id.v_last_msg_bottom);

            this.rlRequestVideo = (RelativeLayout)view.findViewById(R.id.rl_request_video);
            this.ivRequestRefuse = view.findViewById(R.id.iv_request_refuse);
            this.tvRequestReceive = (TextView)view.findViewById(R.id.tv_request_receive);
            this.tvRequestRefuse = view.findViewById(R.id.tv_request_refuse);
            this.ivRequestReceive = view.findViewById(R.id.iv_request_receive);
        }
    }

    /**
     * One full-screen viewer shared by all rows; the photo taps set up in bindPhotoItem call show
     * on it.
     */
    public ImageWatcher mWatcher;
    /**
     * Rebuilds photoViews at tap time by looking each recorded index up among llPhotos' children,
     * so the view list passed to the watcher follows the same order as photoUrls; null lookups are
     * skipped.
     */
    private void collectPhotoViews(ViewHolder holder) {

        int size = holder.photoIndexes.size();
        holder.photoViews.clear();
        for(int i =0 ;i<size ;i++){
            ImageView imageView = getPhotoImageView(holder.photoIndexes.get(i).intValue() ,holder);
            if (null != imageView ){
                holder.photoViews.add(imageView);
            }
        }
    }

    /**
     * Rewrites the stored conversation on ApplicationUtil.executorService by deleting the target
     * and its messages and then saving all of target's messages again. Both steps run in one task,
     * so the save always follows the delete.
     */
    private void resetChatTarget(final int userId ,final ChatUser target) {
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().deleteChatTargetAndMessages(target);
                DaoUtils.getChatTargetManager().saveTargetAllMessages(userId, target);
            }
        });
    }

    /**
     * Marks a message read once, and later calls return at the first check. It sets the in-memory
     * flag first, persists it asynchronously through ChatManager, and tells the main activity's
     * ChatManager when both the activity and its manager exist.
     */
    final void markMessageRead(final ChatMessage message) {
        if (message.mIsRead == 1) {
            return;
        }

        message.mIsRead = 1;
        ChatManager.asyncUpdateMessageStatus(message);
        if (AppSys.getInstance().getMainActivity() != null &&
                AppSys.getInstance().getMainActivity().getChatManager() != null) {
            AppSys.getInstance().getMainActivity().getChatManager().setMessageHasReded(message);
        }
    }

    /**
     * Builds the cache path as LOCAL_VOICE_PREFIX followed by the MD5 of the URL, so the same URL
     * always maps to the same file; the directory named by the prefix is created if it is missing.
     */
    private String getVoiceCachePath(String url) {
        String voiceFileName = Constants.LOCAL_VOICE_PREFIX + AppUtil.md5(url);
        File fileDir = new File(Constants.LOCAL_VOICE_PREFIX);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return voiceFileName;
    }

    /**
     * Uses the same once-only rule as markMessageRead, but only persists the gift status and does
     * not notify the main activity.
     */
    final void markPresentRead(final ChatMessage message) {
        if (message.mIsRead == 1) {
            return;
        }

        message.mIsRead = 1;
        ChatManager.asyncUpdatePresentMegStatus(message);

    }

    /**
     * Wraps the whole text in one colour span; empty text gives a zero-length span.
     */
    private SpannableString highlightText(String content) {
        SpannableString ss = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#5cc9ff"));
        ss.setSpan(span, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Replaces the [contact] placeholder with the contact type, which defaults to QQ when no type
     * matches. The charge tip shows for any filtered message, and the ask tip shows only when the
     * message is filtered and the current user is VIP. Both texts pass through Html.fromHtml, so
     * markup in the string resources is rendered.
     */
    private void bindContactTips(ChatMessage chatMessage, UserChatAdapter.ViewHolder holder) {
        String chargeText = context.getResources().getString(R.string.chat_msg_charge_tips);
        String askText = context.getResources().getString(R.string.chat_msg_ask_contact_tips);
        String contactType= "QQ";
        if(chatMessage.isContactQQ()){
            contactType="QQ";
        }else if(chatMessage.isContactWX()){
            contactType="微信";
        }else if(chatMessage.isContactPhone()){
            contactType="电话";
        }
        chargeText = chargeText.replace("[contact]",contactType);
        holder.tvContactChargeTips.setText(Html.fromHtml(chargeText));
        holder.tvContactChargeTips.setVisibility(chatMessage.isContactFiltered() ? VISIBLE : GONE);
        holder.tvAskContactTips.setText(Html.fromHtml(askText));
        holder.tvAskContactTips.setVisibility(chatMessage.isContactFiltered()
                && AppUser.getInstance().getUser().isVip() ? VISIBLE : GONE);
    }

    /**
     * Parses the photo message JSON into the holder: the photos array into photoList, pid into
     * photoId, and the g_* keys into goods. The opt calls give 0 or an empty string for missing
     * keys, a missing photos array gives an empty list, and invalid JSON is only logged.
     */
    private void bindPhotoMessage(ViewHolder holder, ChatMessage msg) {
        try {
            JSONObject object = new JSONObject(msg.mContent);
            JSONArray photos = object.optJSONArray("photos");
            int count = photos == null ? 0 : photos.length();
            // Cleared here because the holder carries entries from whichever row it showed before.
            holder.photoList.clear();
            for (int i = 0 ; i < count ; ++i) {
                holder.photoList.add(photos.getString(i));
            }
            holder.photoId=object.optInt("pid");
            holder.goods.setId(object.optInt("gid"));
            holder.goods.setImg(object.optString("g_img"));
            holder.goods.setCount(object.optInt("g_num"));
            holder.goods.setPrice(object.optInt("g_price"));
            holder.goods.setName(object.optString("g_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * index is a child position of llPhotos as recorded in photoIndexes; the method returns null
     * when the holder has no photo container.
     */
    private ImageView getPhotoImageView(int index ,ViewHolder holder){
        LinearLayout llPhotos = holder.llPhotos;
        if (null != llPhotos){
            return (ImageView) llPhotos.getChildAt(index).findViewById(R.id.iv_chat_photo);
        } else {
            return null;
        }
    }

    /**
     * Once the image loader finishes, replaces the loaded bitmap with a resized copy, which is
     * blurred when blurEnabled is set.
     */
    private static class ImageLoadListener extends SimpleImageLoadingListener {

        private boolean blurEnabled = false;
        public ImageLoadListener() {
        }
        public ImageLoadListener(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
        }

        /**
         * Draws the source into a new ARGB_8888 bitmap and keeps its aspect ratio. Landscape or
         * square images get a third of the screen width, and portrait ones get a quarter of the
         * screen height. Two examples: 800x600 on a 1080-wide screen gives ratio 1.333 and a
         * 360x270 result, while 600x800 on a 1920-high screen gives 480 high and 360 wide. A zero
         * height falls back to 100x100.
         */
        private Bitmap processBitmap(Bitmap bitmap) {
            int targetWidth;
            int targetHeight;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (height != 0L) {
                double ratio = width * 1.0D / height;
                if (width >= height) {
                    targetWidth = ApplicationUtil.getScreenWidth(AppSys.getInstance()) / 3;;
                    targetHeight = (int)(targetWidth / ratio);
                } else {
                    targetHeight = ApplicationUtil.getScreenHeight(AppSys.getInstance()) / 4;;
                    targetWidth = (int)(targetHeight * ratio);
                }
            } else {
                targetHeight = targetWidth = 100;
            }

            Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect dstRect = new Rect(0, 0, targetWidth, targetHeight);
            final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            // With blur enabled, the scaled copy, not the original, is passed to
            // ImageHelper.getBlurBitmap with 40.
            if (blurEnabled) {
                return ImageHelper.getBlurBitmap(output, 40);
            }
            else {
                return output;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only ImageViews with a non-null bitmap are updated; otherwise the placeholder given
            // to loadImage stays in place.
            if (view instanceof ImageView) {
                if (loadedImage != null) {
                    ((ImageView) view).setImageBitmap(processBitmap(loadedImage));
                }
            }
        }
    }

    /**
     * Parses gift JSON into a new Present and, as a side effect, stores the tip in the presentTip
     * field, so callers must read presentTip right after this call and before parsing another
     * message. presentTip is reset to null first. tip is read last with getString, so a missing
     * tip throws after every other field is set and leaves presentTip null.
     */
    private Present parsePresent(ChatMessage chatMessage) {
        String content = chatMessage.mContent;
        AppLog.i("present", content);
        Present present = new Present();
        presentTip = null;
        try {
            JSONObject object = new JSONObject(content);
            present.setCount(object.optInt("count"));
            present.setName(object.optString("name"));
            present.setPrice(object.optInt("price"));
            present.setHits(object.optInt("hits"));
            present.setImg(object.optString("img"));
            present.setId(object.optInt("id"));
            present.setEffect_url(object.optString("effect_url"));
            presentTip = object.getString("tip");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return present;
    }

    /**
     * Scratch output of parsePresent, shared by all rows.
     */
    private String presentTip;
    /**
     * Maps duration to bubble width, growing linearly up to 60 seconds, where it reaches three
     * fifths of the screen width, with a floor of 70dp. On a 1080px screen the maximum is 648px,
     * so 30s gives 324px and 90s is capped to 60 and gives 648px. Short or negative durations get
     * the 70dp minimum.
     */
    private int calcVoiceWidth(int voiceTime) {
        // 最短宽度为70dp，其余宽度随着时间增长而逐渐增大
        int minWidthDip = 70;
        int minWidth = ApplicationUtil.dip2px(minWidthDip);
        if (voiceTime > 60) {
            voiceTime = 60;
        }
        float maxWidth = ApplicationUtil.getScreenWidth(context) * 3.0f / 5.0f;
        int curWidth = (int) (maxWidth * (voiceTime * 1.0f / 60.0f));
        if (curWidth < minWidth) {
            curWidth = minWidth;
        }

        return curWidth;
    }

    private boolean isLlzsTarget() {
        return chatUser.mId == ChatUser.ASISTAN_ID;
    }

    /**
     * playingPosition is set in playVoice before the download finishes, so this is already true
     * while a file is still downloading.
     */
    final boolean isVoicePlaying() {
        return playingPosition != -1;
    }

    final boolean isPlayingAt(int position) {
        return isVoicePlaying() && playingPosition == position;
    }

    private boolean isMatchmakerTarget() {
        return chatUser.mId == ChatUser.MATCHMAKER_ID;
    }

    private boolean isAssistantTarget() {
        // Compares against the literal -3 rather than a ChatUser constant.
        return chatUser.mId == -3;
    }

    private boolean isSecretaryTarget() {
        return chatUser.mId == ChatUser.SECRETARY_ID;
    }

    /**
     * Registered as the MediaPlayer completion listener; it ends playback and puts the row back to
     * its idle icon.
     */
    private void onVoiceCompletion(MediaPlayer mp) {
        AppLog.e("***","download onCompletion");
        stopPlayVoice();
    }

    /**
     * Shows the video request panel in place of the text and voice views; tapping the panel asks
     * the chat activity for anchor info.
     */
    private void bindRequestVideo(ViewHolder holder,ChatMessage chatMessage){
        holder.ivLeftVoice.setVisibility(INVISIBLE);
        holder.tvLeftVoiceTime.setVisibility(GONE);
        holder.newsDot.setVisibility(INVISIBLE);
        holder.tvLeftMsg.setVisibility(GONE);
        holder.tvCallback.setVisibility(GONE);
        holder.rlRequestVideo.setVisibility(VISIBLE);
        holder.rlRequestVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LdpZChatActivity) context).getAnchorInfo();
            }
        });
    }
    /**
     * These three fields record the views and side of the row that is playing, so stopPlayVoice
     * can restore the correct idle icon and time label even after that row has been rebound.
     */
    private TextView playingVoiceTime;
    private ImageView playingVoiceIcon;
    private boolean playingIsLeft;
    /**
     * Starts playback for one row: it records the row's icon, time label and side, sets
     * playingPosition, starts the animated drawable, hides the duration, and launches a
     * DownloadTask on msg.mContent. Audio starts only in DownloadTask.onPostExecute. Callers stop
     * any current playback first, as the voice actions do.
     */
    final void playVoice(ViewHolder holder, int position, ChatMessage msg) {
        if (!msg.mIsMine) {
            playingVoiceIcon = holder.ivLeftVoice;
            playingVoiceTime = holder.tvLeftVoiceTime;
            playingVoiceIcon.setImageResource(R.drawable.sy_left_voice_msg_playing);
            playingIsLeft = true;
        } else {
            playingVoiceIcon = holder.ivRightVoice;
            playingVoiceTime = holder.tvRightVoiceTime;
            playingVoiceIcon.setImageResource(R.drawable.sy_right_voice_msg_playing);
            playingIsLeft = false;
        }
        playingPosition = position;
        playingVoiceTime.setVisibility(INVISIBLE);
        // The playing drawables set above must be AnimationDrawables for this cast to succeed.
        voiceAnimation = (AnimationDrawable) playingVoiceIcon.getDrawable();
        voiceAnimation.start();

        downloadTask = new DownloadTask();
        downloadTask.execute(msg.mContent);
    }

    /**
     * Stops playback on any player error; returning false tells MediaPlayer the error was not
     * handled.
     */
    private boolean onVoiceError(MediaPlayer mp, int what, int extra) {
        AppLog.e("***", "download onError what:" + what);
        stopPlayVoice();
        return false;
    }

    /**
     * Applies a read update requested through notifyProgress, and only while binding the last row.
     * It looks the status views up on convertView and switches to the reached background and label
     * for the matchmaker target, or to the readed background and label for any other target. The
     * flag is then cleared, so one bind consumes it.
     */
    private void updateReadStatus(View convertView, int position) {
        if (hasPendingReadUpdate && position + 1 == getCount()) {
            TextView tvRightMessageStatus = (TextView) convertView.findViewById(R.id.tv_chat_item_right_msg_status);
            View pbLoad = convertView.findViewById(R.id.pb_chat_item_right_msg_load);

            if (isMatchmakerTarget()) {
                tvRightMessageStatus.setBackgroundResource(R.drawable.sy_bg_mail_status_reached);
                tvRightMessageStatus.setText("送达");
            } else {
                tvRightMessageStatus.setBackgroundResource(R.drawable.sy_bg_mail_status_readed);
                tvRightMessageStatus.setText("已读");
            }

            hasPendingReadUpdate = false;
        }
    }

    /**
     * Shows a photo set. When the message is read or has no photos, every photo is shown.
     * Otherwise only the first photo is shown, loaded with loadRobotImage and wired to
     * PhotoClickListener. In the first case each child records its URL and index, so a tap can
     * open mWatcher over the whole set; with 3 photos, photoIndexes becomes [0, 1, 2].
     */
    private void bindPhotoItem(final ViewHolder holder, final ChatMessage chatMessage){
        bindPhotoMessage(holder, chatMessage);
        holder.photoUrls.clear();
        holder.photoIndexes.clear();
        holder.rlRequestVideo.setVisibility(GONE);
        holder.flPhotoLeft.setVisibility(VISIBLE);
        holder.tvPhotoLeft.setText(Html.fromHtml(context.getString(R.string.text_chat_photo_item_desc, holder.photoList.size())));
        int photoSize = holder.photoList.size();
        // Old children are removed first because the container comes from a recycled row.
        holder.llPhotos.removeAllViews();
        if (chatMessage.mIsRead != 0 || photoSize <= 0){
            for(int photoIndex = 0 ;photoIndex<photoSize;photoIndex++){
                View itemView = LayoutInflater.from(context).inflate(R.layout.activity_chat_photo_item,holder.llPhotos,false);
                ImageView ivPhoto = itemView.findViewById(R.id.iv_chat_photo);
                ImageHelper.loadRoundImage(holder.photoList.get(photoIndex),ivPhoto,10,0);
                holder.photoUrls.add(holder.photoList.get(photoIndex));
                holder.photoIndexes.add(photoIndex);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Views are gathered at tap time, when all children of the set exist.
                        collectPhotoViews(holder);
                        mWatcher.show((ImageView) view.findViewById(R.id.iv_chat_photo), holder.photoViews, holder.photoUrls);
                    }
                });
                holder.llPhotos.addView(itemView,holder.llPhotos.getChildCount());
            }
        } else {
            // This branch is reached only when the message is unread and has at least one photo,
            // so index 0 exists.
            View itemView = LayoutInflater.from(context).inflate(R.layout.activity_chat_photo_item,holder.llPhotos,false);
            ImageView ivPhoto = itemView.findViewById(R.id.iv_chat_photo);
            ImageHelper.loadRobotImage(holder.photoList.get(0),ivPhoto,10);
            itemView.setOnClickListener(new PhotoClickListener(this ,holder,chatMessage));
            holder.llPhotos.addView(itemView,holder.llPhotos.getChildCount());
        }
    }

    /**
     * Shows an incoming audio entry as highlighted text, and tapping it opens the activity's
     * audio/video dialog. The voice views and the callback label are hidden because the row may be
     * recycled.
     */
    private void bindAudioMessage(ViewHolder holder, ChatMessage msg, int position) {
        holder.ivLeftVoice.setVisibility(View.INVISIBLE);
        holder.tvLeftVoiceTime.setVisibility(View.GONE);
        holder.rlRequestVideo.setVisibility(View.GONE);
        holder.newsDot.setVisibility(View.INVISIBLE);
        holder.tvLeftMsg.setText(highlightText(msg.mContent));
        // Clearing the movement method drops any link handling left over from another row.
        holder.tvLeftMsg.setMovementMethod(null);
        holder.tvCallback.setVisibility(View.GONE);
        holder.tvCallback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sy_ic_audio_small, 0, 0, 0);

        holder.tvLeftMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LdpZChatActivity)context).showAVItemDialog();
            }
        });
    }

    /**
     * Shows a single picture instead of the text bubble. Incoming pictures with mPhotoType 1 load
     * blurred and show a hint label, and outgoing ones of that type show the red packet icon.
     * Tapping any other picture opens LdpZPhotoViewActivity.
     */
    private void bindPictureMessage(ViewHolder holder, ChatMessage chatMessage) {
        ImageView ivPhoto;
        RelativeLayout rlPic;
        if (!chatMessage.mIsMine) {
            holder.ivLeftBg.setVisibility(View.GONE);
            holder.rlLeftPic.setVisibility(View.VISIBLE);
            holder.llLeftVoice.setVisibility(View.GONE);
            holder.tvLeftMsg.setVisibility(View.GONE);
            holder.rlRequestVideo.setVisibility(GONE);
            ivPhoto = holder.ivLeftPic;
            rlPic = holder.rlLeftPic;
            if (chatMessage.mPhotoType == 1) {
                ImageHelper.loadImage(chatMessage.mContent, ivPhoto, R.drawable.sy_photo_loading2, new ImageLoadListener(true));
                holder.tvLeftPic.setVisibility(View.VISIBLE);
            } else {
                ImageHelper.loadImage(chatMessage.mContent, ivPhoto, R.drawable.sy_photo_loading2, new ImageLoadListener());
                holder.tvLeftPic.setVisibility(View.GONE);
            }
        } else {
            holder.ivRightBg.setVisibility(View.GONE);
            holder.rlRightPic.setVisibility(View.VISIBLE);
            holder.llRightVoice.setVisibility(View.GONE);
            holder.tvRightMsg.setVisibility(View.GONE);
            ivPhoto = holder.ivRightPic;
            rlPic = holder.rlRightPic;
            holder.ivRedPacket.setVisibility(View.VISIBLE);
            if (chatMessage.mPhotoType == 1) {
                holder.ivRedPacket.setVisibility(View.VISIBLE);
            }else {
                holder.ivRedPacket.setVisibility(View.GONE);
            }
            ImageHelper.loadImage(chatMessage.mContent, ivPhoto, R.drawable.sy_photo_loading2, new ImageLoadListener());
        }

        // The listener uses the chatMessage and ivPhoto captured from this bind.
        rlPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an incoming type 1 picture, a user with noble 0 gets the recharge dialog
                // instead. Any other user unlocks the picture: mPhotoType becomes 0 in memory, the
                // stored conversation is rewritten through resetChatTarget, and the picture
                // reloads without blur, so later taps open the viewer.
                if (!chatMessage.mIsMine && chatMessage.mPhotoType == 1) {
                    if (AppUser.getInstance().getUser().getNoble() == 0){
                        RechargeDialogFragment dialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, context.getString
                                (R.string.watch_pic_need_vip), context.getString(R.string.buy_vip), 2, 20);
                        DialogFragmentHelper.showDialogFragment(((LdpZChatActivity)context).getSupportFragmentManager(), dialog);
                    } else {
                        chatMessage.mPhotoType = 0;
                        // indexOf and set put the same object back into its slot; the change
                        // itself already lives in chatMessage.
                        int index = chatUser.mMsgList.indexOf(chatMessage);
                        chatUser.mMsgList.set(index, chatMessage);
                        int userId = AppUser.getInstance().getUser().getId();
                        resetChatTarget(userId, chatUser);
                        ImageHelper.loadImage(chatMessage.mContent, ivPhoto, R.drawable.sy_photo_loading2, new ImageLoadListener());
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("picUrl", chatMessage.mContent);
                    ApplicationUtil.jumpToActivity(context, LdpZPhotoViewActivity.class, bundle);
                }
            }
        });
    }

    /**
     * Shows a gift request card. Incoming cards show the parsed image, count and tip, plus a send
     * button that is disabled once mIsRead is 1; tapping the button goes through
     * GiftClickListener. Outgoing cards show the same data with no button. presentTip is read
     * right after parsePresent because that call sets it.
     */
    private void bindPresentMessage(ViewHolder holder, final ChatMessage chatMessage) {
        if (!chatMessage.mIsMine) {
            holder.llLeftVoice.setVisibility(View.GONE);
            holder.tvLeftMsg.setVisibility(View.GONE);
            holder.rlPresentLeft.setVisibility(VISIBLE);
            holder.rlRequestVideo.setVisibility(View.GONE);

            Present present = parsePresent(chatMessage);
            ImageHelper.loadImage(present.getImg(), holder.ivPresentLeftImage, R.drawable.sy_ic_present_placehold);
            holder.tvPresentLeftNumber.setText("x" + present.getCount());
            holder.tvPresentLeftTip.setText(presentTip);
            if (chatMessage.mIsRead == 1) {
                holder.tvPresentLeftSend.setEnabled(false);
                holder.tvPresentLeftSend.setText("已赠送");
            } else {
                holder.tvPresentLeftSend.setEnabled(true);
                holder.tvPresentLeftSend.setText("赠送");
            }
            holder.tvPresentLeftSend.setOnClickListener(new GiftClickListener(this, present, holder, chatMessage));
        } else {
            holder.llRightVoice.setVisibility(View.GONE);
            holder.tvRightMsg.setVisibility(View.GONE);
            holder.rlPresentRight.setVisibility(VISIBLE);
            holder.tvRightVoiceTime.setVisibility(View.GONE);
            Present present = parsePresent(chatMessage);
            holder.tvPresentRightNumber.setText("x" + present.getCount());
            holder.tvPresentRightTip.setText(presentTip);
            ImageHelper.loadImage(present.getImg(), holder.ivPresentRightImage, R.drawable.sy_ic_present_placehold);
        }
    }

    /**
     * Shows a centred gift notice instead of either bubble. mContent holds the gift name and the
     * icon URL joined by <nu>, so Rose<nu>rose.png shows Rose with the icon rose.png. The giver is
     * the current user for own messages and the partner's nickname otherwise.
     */
    private void bindPresentNotice(ViewHolder holder, ChatMessage chatMessage) {
        holder.leftContainer.setVisibility(View.GONE);
        holder.rightContainer.setVisibility(View.GONE);
        holder.rlRequestVideo.setVisibility(View.GONE);
        holder.llPresent.setVisibility(VISIBLE);
        String arr[] = chatMessage.mContent.split("<nu>");

        String giverName = chatMessage.mIsMine ? "我" : chatUser.mNickname;
        holder.tvPresentName.setText(Html.fromHtml(context.getString(R.string.text_chat_present_msg, giverName, arr[0])));
        ImageHelper.loadImage(arr[1], holder.ivPresentIcon, R.drawable.sy_ic_present_placehold);
    }

    /**
     * Outgoing version of bindAudioMessage: the text is plain, and tapping it opens the same
     * dialog.
     */
    private void bindAudioMessageRight(ViewHolder holder, ChatMessage msg, int position) {
        holder.ivRightVoice.setVisibility(View.INVISIBLE);
        holder.tvRightVoiceTime.setVisibility(View.GONE);
        holder.newsDot.setVisibility(View.INVISIBLE);
        holder.tvRightMsg.setText(msg.mContent);
        holder.tvRightMsg.setMovementMethod(null);
        holder.tvCallback.setVisibility(View.GONE);
        holder.tvCallback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sy_ic_audio_small, 0, 0, 0);

        holder.tvRightMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LdpZChatActivity)context).showAVItemDialog();
            }
        });
    }

    /**
     * Works like bindAudioMessage but puts the video icon on the callback label; tapping the text
     * opens the audio/video dialog.
     */
    private void bindVideoMessage(ViewHolder holder, final ChatMessage msg, int position) {
        holder.ivLeftVoice.setVisibility(View.INVISIBLE);
        holder.tvLeftVoiceTime.setVisibility(View.GONE);
        holder.rlRequestVideo.setVisibility(View.GONE);
        holder.newsDot.setVisibility(View.INVISIBLE);
        holder.tvLeftMsg.setText(highlightText(msg.mContent));
        holder.tvLeftMsg.setMovementMethod(null);
        holder.tvCallback.setVisibility(View.GONE);
        holder.tvCallback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sy_ic_video_small, 0, 0, 0);
        holder.tvCallback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder().append("onClick: v.id=").append(v.getId())
                        .append(",msg.type=").append(msg.mContentType);
            }
        });

        holder.tvLeftMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LdpZChatActivity)context).showAVItemDialog();
            }
        });
    }
    /**
     * Shows a scripted question with two answers, only for incoming messages of chat type 10001.
     * Tapping the top answer passes 1 and the bottom answer 2 to updateScriptAnswerStatus, and
     * taps are ignored once getHasAnwser is true.
     */
    private void bindScriptAnswers(ViewHolder holder, final ChatMessage chatMessage) {

        holder.llAnswerLeft.setVisibility(chatMessage.mIsMine || chatMessage.getChatType() != 10001
                ? View.GONE : VISIBLE);
        //回答问题
        if (!chatMessage.mIsMine){
            holder.tvQuestionLeft.setText(chatMessage.mContent);
            holder.tvAnswerTopLeft.setText(chatMessage.getAnswer_one());
            holder.tvAnswerBottomLeft.setText(chatMessage.getAnswer_two());
            holder.tvAnswerTopLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatMessage.getHasAnwser()){
                        return;
                    }
                    ((LdpZChatActivity)context).updateScriptAnswerStatus(chatMessage ,1);
                }
            });
            holder.tvAnswerBottomLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatMessage.getHasAnwser()){
                        return;
                    }
                    ((LdpZChatActivity)context).updateScriptAnswerStatus(chatMessage ,2);
                }
            });
        }

    }

    /**
     * Clears the text and restores WRAP_CONTENT width, because bindVoiceMessage sets a fixed width
     * that a recycled row would otherwise keep.
     */
    private void resetTextWidth(TextView tv) {
        tv.setText("");
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv.setLayoutParams(params);
    }

    /**
     * Sizes the bubble with calcVoiceWidth, shows the duration as seconds followed by two quotes
     * (12 gives 12''), and shows the unread dot for unread incoming voices. If this position is
     * the one playing, the playing references move to this row's views and the animation restarts,
     * so stopPlayVoice resets the views actually on screen. Taps go through VoiceClickListener.
     */
    private void bindVoiceMessage(ViewHolder holder, final ChatMessage msg, final int position) {
        final TextView tv;
        final ImageView iconView;
        final TextView tvTime;
        final View bubbleView;
        final int width;

        // 计算宽度
        width = calcVoiceWidth(msg.mVoiceTime);

        if (!msg.mIsMine) {
            tv = holder.tvLeftMsg;
            iconView = holder.ivLeftVoice;
            tvTime = holder.tvLeftVoiceTime;
            bubbleView = holder.leftMsgLayout;

            if (msg.mIsRead == 0) {
                holder.newsDot.setVisibility(View.VISIBLE);
            } else {
                holder.newsDot.setVisibility(View.GONE);
            }
        } else {
            tv = holder.tvRightMsg;
            iconView = holder.ivRightVoice;
            tvTime = holder.tvRightVoiceTime;
            bubbleView = holder.rightMsgFrame;
        }

        // The width is changed on the existing params object; resetTextWidth undoes it on the next
        // bind.
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        params.width = width;
        tv.setMovementMethod(null);
        tv.setClickable(false);
        iconView.setVisibility(View.VISIBLE);
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(msg.mVoiceTime + "''");
        if (isPlayingAt(position)) {
            iconView.setImageResource(msg.mIsMine ? R.drawable.sy_right_voice_msg_playing : R.drawable.sy_left_voice_msg_playing);
            playingVoiceIcon = iconView;
            playingVoiceTime = tvTime;
            playingIsLeft = !msg.mIsMine;
            tvTime.setVisibility(INVISIBLE);
            voiceAnimation = (AnimationDrawable) iconView.getDrawable();
            voiceAnimation.start();
        } else {
            iconView.setImageResource(msg.mIsMine ? R.drawable.cjk_img_right_voice_normal : R.drawable.sy_img_left_voice_normal);
        }

        bubbleView.setOnClickListener(new VoiceClickListener(this, holder, msg ,position));
    }
    /**
     * Shows plain text in the bubble for the message's side. Own messages get a listener that only
     * logs, and incoming ones drop any listener left from an audio or video row.
     */
    private void bindTextMessage(boolean isSender, ViewHolder holder, final ChatMessage msg) {
        TextView tv;
        if (msg.mIsMine) {
            tv = holder.tvRightMsg;

            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.d("aaa", "onClick=============>msg:" + msg.toString());
                }
            });
        } else {
            tv = holder.tvLeftMsg;
            tv.setOnClickListener(null);
        }
        tv.setText(msg.mContent);
    }

    /**
     * -1 means idle; any other value is the adapter position whose voice is downloading or
     * playing.
     */
    private int playingPosition = -1;
    /**
     * One player for the whole adapter; stopPlayVoice releases it and sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation;
    /**
     * The task most recently started by playVoice; stopPlayVoice cancels it.
     */
    private DownloadTask downloadTask;
    /**
     * Called from onPostExecute on the main thread. prepare() is synchronous, and an exception
     * here stops playback.
     */
    private void startVoicePlayback(String filePath) {

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Completion and error both go to stopPlayVoice, so the icon and playingPosition reset
            // whenever playback ends.
            mediaPlayer.setOnCompletionListener(this::onVoiceCompletion);
            mediaPlayer.setOnErrorListener(this::onVoiceError);
        } catch (Exception e) {
            stopPlayVoice();
        }
    }

    /**
     * Zero when there is no chat user, so getView is not called in that case.
     */
    @Override
    public int getCount() {
        return chatUser == null ? 0 : chatUser.mMsgList.size();
    }

    /**
     * getView reads rows straight from chatUser.mMsgList; this method returns null for every
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses the holder stored as the view's tag, resets the shared views, then dispatches on
     * direction and message type. The order of the checks matters: isPresent is tested first, and
     * anything unmatched falls back to text. The VIP tip shows only at position 0, and
     * lastMsgBottom shows only on the last position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_chat_item, parent, false);
            holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ChatMessage chatMessage = chatUser.mMsgList.get(position);
        holder.tvNeedVipTips.setVisibility(position != 0 ? View.GONE : VISIBLE);
        holder.tvDatetime.setText(chatMessage.getShowTime());

        bindContactTips(chatMessage, holder);
        // Hidden on every bind so that only bindPresentNotice shows it.
        holder.llPresent.setVisibility(View.GONE);

        if (chatMessage.mIsMine) {
            holder.leftContainer.setVisibility(View.GONE);
            holder.rightContainer.setVisibility(View.VISIBLE);

            // Undoes any fixed width that a previous voice bind left on this recycled row.
            resetTextWidth(holder.tvRightMsg);

            int imageId;
            int sex = AppUser.getInstance().getUser().getSex();
            // The current user's default avatar is the female icon only for sex 2.
            imageId = sex != 2 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
            ImageHelper.loadImage(AppUser.getInstance().getUser().getAvatarUrl(), holder.ivRightHead, imageId);
            // A super-noble user gets the duke circle and no noble circle or crown. Otherwise
            // noble 0 hides both, and any other value shows both.
            if (AppUser.getInstance().getUser().getSuperNoble() == 1) {
                holder.ivRightDukeCircle.setVisibility(View.VISIBLE);
                holder.rightNobleCircle.setVisibility(GONE);
                holder.ivRightCrown.setVisibility(GONE);
            } else {
                if (AppUser.getInstance().getUser().getNoble() == 0) {
                    holder.rightNobleCircle.setVisibility(View.GONE);
                    holder.ivRightCrown.setVisibility(View.GONE);
                } else {
                    holder.rightNobleCircle.setVisibility(View.VISIBLE);
                    holder.ivRightCrown.setVisibility(View.VISIBLE);
                }
            }


            // Default label first; updateReadStatus may replace it on the last row.
            holder.tvRightMsgStatus.setBackgroundResource(R.drawable.sy_bg_mail_status_readed);
            holder.tvRightMsgStatus.setText("已接收");
            updateReadStatus(convertView, position);

            // Resets the right-side views to the text layout; the type binders below override what
            // they need.
            holder.ivRightBg.setVisibility(View.VISIBLE);
            holder.rlRightPic.setVisibility(View.GONE);
            holder.ivRedPacket.setVisibility(View.GONE);
            holder.llRightVoice.setVisibility(View.VISIBLE);
            holder.tvRightMsg.setVisibility(View.VISIBLE);
            holder.rlPresentRight.setVisibility(GONE);
            holder.ivSendFault.setVisibility(chatMessage.getIsFault() ? View.VISIBLE : GONE);
            // Resend is routed by type: voice, then picture, then text for everything else.
            if (chatMessage.getIsFault()) {
                holder.ivSendFault.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chatMessage.isVoice()) {
                            ((LdpZChatActivity) context).resendVoiceMsg(chatMessage);
                        } else if (chatMessage.isPicture()) {
                            ((LdpZChatActivity) context).resendPicMsg(chatMessage);
                        } else {
                            ((LdpZChatActivity) context).resendTextMsg(chatMessage);
                        }
                    }
                });
            }

            // Outgoing types are tested in this order, and any type not tested here falls back to
            // text.
            if (chatMessage.isPresent()) {
                bindPresentNotice(holder, chatMessage);
            } else if (chatMessage.isVoice()) {
                bindVoiceMessage(holder, chatMessage, position);
            } else if (chatMessage.isPicture()) {
                bindPictureMessage(holder, chatMessage);
                holder.tvRightVoiceTime.setVisibility(View.GONE);
            } else if (chatMessage.isRequestPresent()) {
                bindPresentMessage(holder, chatMessage);
            } else if (chatMessage.isAudio()) {
                bindAudioMessageRight(holder, chatMessage, position);
            } else {
                // The text fallback also clears the voice bubble's listener left by a recycled
                // voice row.
                holder.ivRightVoice.setVisibility(View.INVISIBLE);
                holder.tvRightVoiceTime.setVisibility(View.GONE);
                holder.rightMsgFrame.setOnClickListener(null);
                bindTextMessage(true, holder, chatMessage);
            }

            if (position == (chatUser.mMsgList.size() - 1)) {
                holder.lastMsgBottom.setVisibility(VISIBLE);
            } else {
                holder.lastMsgBottom.setVisibility(GONE);
            }
        } else {
            holder.leftContainer.setVisibility(View.VISIBLE);
            holder.rightContainer.setVisibility(View.GONE);
            // Same width reset, applied to the left text view.
            resetTextWidth(holder.tvLeftMsg);
            holder.rlPresentLeft.setVisibility(GONE);
            holder.rlRequestVideo.setVisibility(GONE);
            // Special accounts get fixed head images. Every other partner loads mHeadImageUrl and
            // opens the user's profile when the avatar is tapped.
            if (isMatchmakerTarget()) {
                holder.ivLeftHead.setImageResource(R.drawable.sy_img_matchmaker_head);
            } else if (isSecretaryTarget()) {
                holder.ivLeftHead.setImageResource(R.drawable.sy_ic_secretary);
            } else if (isAssistantTarget()) {
                holder.ivLeftHead.setImageResource(R.drawable.sy_ic_secretary);
            } else if (isLlzsTarget()) {
                holder.ivLeftHead.setImageResource(R.drawable.sy_ico_llzs);
            } else {
                // The placeholder follows the current user's sex, not the partner's: sex 2 gives
                // the male icon.
                int ico = AppUser.getInstance().getUser().getSex() == 2 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;

                ImageHelper.loadImage(chatUser.mHeadImageUrl,
                        holder.ivLeftHead, ico);

                holder.ivLeftHead.setOnClickListener(this);
                // The noble marks follow the partner's mNoble, and 0 hides them.
                if (chatUser.mNoble == 0) {
                    holder.leftNobleCircle.setVisibility(View.GONE);
                    holder.ivLeftCrown.setVisibility(View.GONE);
                } else {
                    holder.leftNobleCircle.setVisibility(View.VISIBLE);
                    holder.ivLeftCrown.setVisibility(View.VISIBLE);
                }
            }

            // Resets the left-side views before the type binders run.
            holder.ivLeftBg.setVisibility(View.VISIBLE);
            holder.rlLeftPic.setVisibility(View.GONE);
            holder.llLeftVoice.setVisibility(View.VISIBLE);
            holder.tvLeftMsg.setVisibility(View.VISIBLE);
            holder.tvCallback.setVisibility(View.GONE);
            holder.flPhotoLeft.setVisibility(View.GONE);
            holder.llAnswerLeft.setVisibility(View.GONE);
            if (chatMessage.isPresent()) {
                bindPresentNotice(holder, chatMessage);
            } else if (chatMessage.isVideo()) {
                bindVideoMessage(holder, chatMessage, position);
            } else if (chatMessage.isAudio()) {
                bindAudioMessage(holder, chatMessage, position);
            } else if (chatMessage.isVoice()) {
                bindVoiceMessage(holder, chatMessage, position);
            } else if (chatMessage.isPicture()) {
                bindPictureMessage(holder, chatMessage);
                holder.tvLeftVoiceTime.setVisibility(View.GONE);
                // 4 is the value of View.INVISIBLE.
                holder.newsDot.setVisibility(4);
            } else if (chatMessage.isRequestPresent() || chatMessage.isSysRequestPresent()) {
                bindPresentMessage(holder, chatMessage);
            } else if (chatMessage.isPhoto()) {
                bindPhotoItem(holder,chatMessage);
            } else if (chatMessage.isVideoNotReceiveRequest() || chatMessage.isVideoRequestHasRefuse()){
                bindRequestVideo(holder,chatMessage);
            } else {
                // Chat type 10001 shows the scripted question layout, and any other type shows
                // plain text.
                if (chatMessage.getChatType() == 10001){
                    holder.ivLeftVoice.setVisibility(View.INVISIBLE);
                    holder.tvLeftVoiceTime.setVisibility(View.GONE);
                    holder.newsDot.setVisibility(4);
                    holder.rlRequestVideo.setVisibility(View.GONE);
                    bindScriptAnswers(holder ,chatMessage);
                } else {
                    holder.ivLeftVoice.setVisibility(View.INVISIBLE);
                    holder.tvLeftVoiceTime.setVisibility(View.GONE);
                    holder.newsDot.setVisibility(4);
                    holder.rlRequestVideo.setVisibility(View.GONE);
                    bindTextMessage(false, holder, chatMessage);
                }
            }

            if (position == (chatUser.mMsgList.size() - 1)) {
                holder.lastMsgBottom.setVisibility(View.VISIBLE);
            } else {
                holder.lastMsgBottom.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        sendPicListener.sendPicCallBack();
    }

    private boolean hasPendingReadUpdate;
    /**
     * Only sets the flag; the label changes the next time the last row is bound, for example after
     * notifyDataSetChanged.
     */
    public void notifyProgress() {
        hasPendingReadUpdate = true;
    }

    /**
     * Registered only on regular partners' incoming avatars; it opens LdpZUserDetailsActivity with
     * the partner id as a string under USER_ID.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat_item_left_head) {
            Bundle bundle = new Bundle();
            bundle.putString("USER_ID", chatUser.mId + "");
            ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
        }
    }

    /**
     * Resolves a voice message's content to a local file on a worker thread and starts playback on
     * the main thread. If stopPlayVoice cancels the task first, AsyncTask calls onCancelled
     * instead of onPostExecute, so a stopped row does not start playing.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        private boolean isLocalVoicePath(String url) {
            return url.startsWith(Constants.LOCAL_VOICE_PREFIX);
        }

        /**
         * Returns a playable path or null. Paths under LOCAL_VOICE_PREFIX are returned unchanged,
         * and a non-empty cached file for the URL is reused. Otherwise the URL is streamed into
         * the cache file in 10 KB chunks; on any exception the partial file is deleted and null is
         * returned.
         */
        private String downloadFile(String audioUrl) {
            if(isLocalVoicePath(audioUrl)) {
                return audioUrl;
            }

           String fileName = getVoiceCachePath(audioUrl);
           File checkFile = new File(fileName);
           if (checkFile.exists() && checkFile.length() > 0) {
                return fileName;
           }
           InputStream input = null;
           OutputStream output = null;
           HttpURLConnection connection = null;
            try {
                URL url = new URL(audioUrl);
                connection = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 200000 ms is 200 s to connect, and 1000000 ms is
                // 1000 s per read.
                connection.setConnectTimeout(200000);
                connection.setReadTimeout(1000000);
                connection.setAllowUserInteraction(true);
                input = connection.getInputStream();
                output = new FileOutputStream(fileName);

                byte data[] = new byte[10 * 1024];
                int read = 0;
                int totalRead = 0;
                while ((read = input.read(data)) != -1) {
                    output.write(data, 0, read);
                    totalRead += read;
                }
                AppLog.e("***", "download totalRead: " + totalRead);
                // The finally block closes the streams and the connection before this return
                // completes.
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    new StringBuilder().append("DownloadTaskIOException: ").append(e.getMessage());
                    e.printStackTrace();
                }
            }
            // Reached only after an exception; deleting the file keeps a partial download from
            // passing the cache check next time.
            AppLog.e("***", "download Exception checkFile.delete(): " + checkFile.delete());
            return null;
        }


        @Override
        protected String doInBackground(String... params) {
           return downloadFile(params[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            // A null or empty path means the download failed, so the row goes back to its idle
            // icon.
            if (TextUtils.isEmpty(filePath)) {
                stopPlayVoice();
            } else {
                startVoicePlayback(filePath);
            }
        }
    }

    /**
     * Returns the adapter to idle. It clears playingPosition, releases the player, stops the
     * animation, restores the idle icon for the recorded side, shows the time label again and
     * cancels any pending download. Each step is checked first, so calling it when nothing is
     * playing only clears state.
     */
    public void stopPlayVoice() {
        playingPosition = -1;
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (voiceAnimation != null && voiceAnimation.isRunning()) {
            voiceAnimation.stop();
        }

        if (null != playingVoiceIcon) {
            playingVoiceIcon.setImageResource(playingIsLeft ? R.drawable.sy_img_left_voice_normal : R.drawable.cjk_img_right_voice_normal);
        }

        if (null != playingVoiceTime) {
            playingVoiceTime.setVisibility(VISIBLE);
        }

        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Success callback handed to the activity's gift and photo flows; GiftSendCallback and
     * PhotoSendCallback implement it.
     */
    public interface ISendResentSuccess {
        void onSuccess();
    }

    /**
     * Called after every notifyDataSetChanged.
     */
    private SendPicListener sendPicListener;
    public void setOnSendPicListener(SendPicListener sendPicListener){
        this.sendPicListener = sendPicListener;
    }
    public interface SendPicListener {
        void sendPicCallBack();
    }
}
