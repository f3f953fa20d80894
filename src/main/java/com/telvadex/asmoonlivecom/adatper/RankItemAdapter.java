/*
 * Shows a ranking list backed by a JSONArray of user objects, one row per object, reusing row
 * views through a holder stored as the view tag. Each row shows avatar, nickname and ID, and
 * rankType decides whether a support text, a video button, or neither appears. Taps on avatar or
 * nickname go to openUserDetails, taps on support are handed to the listener set with
 * setOnPopupPanelListener, and taps on the video button go to startVideoChat. startVideoChat
 * checks the current user's sex, phone binding and identity before opening the video chat screen.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBindPhoneActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.activity.LdpZVideoChatViewActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankItemAdapter extends BaseAdapter
{
    /**
     * Rows are read by index straight from this array, and getCount calls length on it, so the
     * array must not be null.
     */
    private JSONArray array;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnPopupPanelListener is called; while it is null, taps on the support
     * text do nothing.
     */
    private OnPopupPanelListener popupListener;
    
    /**
     * 2：显示支持按钮，3：显示视频按钮，其他：都不显示
     */
    private int rankType;
    
    /**
     * rankType is stored as given; only 2 and 3 change anything in getView, and any other value
     * hides both action views.
     */
    public RankItemAdapter(Context context, JSONArray array, int rankType)
    {
        this.context = context;
        this.array = array;
        inflater = LayoutInflater.from(context);
        this.rankType = rankType;
    }
    
    @Override
    public int getCount()
    {
        return array.length();
    }
    
    @Override
    public Object getItem(int i)
    {
        return array.optJSONObject(i);
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        final JSONObject item = array.optJSONObject(i);
        RankItemViewHolder viewHolder;
        // With no recycled view the layout is inflated and its children are looked up once and
        // kept in the holder through setTag; a recycled view gets its holder back from getTag.
        if (view == null)
        {
            view = inflater.inflate(R.layout.item_rank, viewGroup, false);
            viewHolder = new RankItemViewHolder();
            viewHolder.itemLayout = view.findViewById(R.id.rl_rank_item);
            viewHolder.numText = view.findViewById(R.id.tv_num);
            viewHolder.headerImage = view.findViewById(R.id.iv_header_photo);
            viewHolder.circleView = view.findViewById(R.id.view_circle);
            viewHolder.nicknameText = view.findViewById(R.id.tv_nickname);
            viewHolder.idText = view.findViewById(R.id.tv_id);
            viewHolder.scoreText = view.findViewById(R.id.tv_score);
            viewHolder.unitText = view.findViewById(R.id.tv_unit);
            viewHolder.supportText = view.findViewById(R.id.tv_support);
            viewHolder.videoImage = view.findViewById(R.id.iv_rank_video);
            view.setTag(viewHolder);
        } else
        {
            viewHolder = (RankItemViewHolder) view.getTag();
        }
        // The shown number is offset by four, so the row at position 0 reads "4" and the row at
        // position 5 reads "9".
        viewHolder.numText.setText((i + 4) + "");
        int defaultAvatarId;
        // Only the string "1" picks the male placeholder; any other value, including a missing
        // sex, falls back to the female one.
        if ("1".equals(item.optString("sex", "")))
            defaultAvatarId = R.drawable.sy_ic_head_male;
        else
            defaultAvatarId = R.drawable.sy_ic_head_female;
        ImageHelper.loadCircleImage(item.optString("head_image"), viewHolder.headerImage, defaultAvatarId);
        String nickname = item.optString("nickname");
        viewHolder.nicknameText.setText(nickname);
        String userId = item.optString("user_id");
        viewHolder.idText.setText("ID：" + userId);
        // Both action views get an explicit visibility in every branch because a recycled row
        // keeps whatever visibility it had for its previous item.
        if(rankType == 2)
        {
            viewHolder.supportText.setVisibility(View.VISIBLE);
            viewHolder.videoImage.setVisibility(View.GONE);
        }else if(rankType == 3)
        {
            viewHolder.supportText.setVisibility(View.GONE);
            viewHolder.videoImage.setVisibility(View.VISIBLE);
        }else
        {
            viewHolder.supportText.setVisibility(View.GONE);
            viewHolder.videoImage.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so that the captured item is the row's current
        // one, not the item it was first inflated for.
        viewHolder.headerImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openUserDetails(item);
            }
        });
        viewHolder.nicknameText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openUserDetails(item);
            }
        });
        viewHolder.supportText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (popupListener != null)
                {
                    // Passes user ID, head image and nickname, in that order, read from the item
                    // at tap time.
                    popupListener.popupPanel(item.optString("user_id"), item.optString("head_image"), item.optString("nickname"));
                }
            }
        });
        viewHolder.videoImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startVideoChat(item);
            }
        });
        return view;
    }
    
    /**
     * 打开用户详情
     */
    private void openUserDetails(JSONObject item)
    {
        // Details open only when the item's sex differs from the current user's. A missing or
        // non-numeric sex reads as 0.
        if (AppUser.getInstance().getUser().getSex() != item.optInt("sex"))
        {
            Bundle b = new Bundle();
            b.putString("USER_ID", item.optString("user_id"));
            ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, b);
        }
    }
    
    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    private class RankItemViewHolder
    {
        private RelativeLayout itemLayout;
        private TextView numText;
        private ImageView headerImage;
        private View circleView;
        private TextView nicknameText;
        private TextView idText;
        private TextView scoreText;
        private TextView unitText;
        private TextView supportText;
        private ImageView videoImage;
    }
    
    /**
     * Replaces any earlier listener; passing null turns support taps back into no-ops.
     */
    public void setOnPopupPanelListener(OnPopupPanelListener listener)
    {
        this.popupListener = listener;
    }
    
    public interface OnPopupPanelListener
    {
        
        void popupPanel(String userId, String userHead, String userName);
    }
    
    // 用于创建视频聊天的对象
    private Call buildCall(JSONObject item, int type)
    {
        // 添加视聊所需要的元素;
        AVideo aVideo = new AVideo();
        String nickname = item.optString("nickname");
        String userId = item.optString("user_id");
        String userIcon = item.optString("head_image");
        aVideo.setName(nickname);
        aVideo.setId(userId);
        aVideo.setAvatar(userIcon);
        // The level is read as a string, defaulting to "10" when absent, then parsed; a value that
        // is not an integer makes Integer.parseInt throw NumberFormatException.
        aVideo.setLevel(Integer.parseInt(item.optString("level", "10")));
        // The sex is fixed at 2 here instead of being taken from the item.
        aVideo.setSex(2);
        // 附加视频和语音的价格信息
        aVideo.setVideoPrice(item.optInt("video_price"));
        aVideo.setAudioPrice(item.optInt("audio_price"));
        Call aCall = new Call();
        // Calls built here always have callId -1, mass 0 and the receiver flag false.
        aCall.setCallId(-1);
        aCall.setCallMass(0);
        aCall.setAVideo(aVideo);
        aCall.setReceiver(false);
        // Both callers in this adapter pass Call.VIDEO.
        aCall.setType(type);
        return aCall;
    }
    
    /**
     * 提醒认证
     */
    private void showVerifyDialog(String message)
    {
        ThemeDialog verifyDialog = new ThemeDialog(context);
        verifyDialog.setMessageTips(message).setItems(new String[]{"取消", "我要认证"});
        verifyDialog.setOnActionClickListener(new ThemeDialog.OnActionClickListener()
        {
            @Override
            public void onActionClick(int i)
            {
                // Index 1 is the second item, "我要认证", which opens the membership screen with an
                // empty bundle; any other index does nothing here.
                if (i == 1)
                {
                    Bundle b = new Bundle();
                    ApplicationUtil.jumpToActivity(context, LdpZMembershipActivity.class, b);
                }
            }
        });
        verifyDialog.show();
    }
    
    /**
     * 与对方视频聊天
     */
    private void startVideoChat(JSONObject item)
    {
        // 用户性别为男性
        if (AppUser.getInstance().getUser().getSex() == User.MALE)
        {
            // Male users start the call screen for a result with request code 50, which casts
            // context to Activity, so any other Context type throws ClassCastException.
            Bundle bundle = new Bundle();
            bundle.putSerializable("CALL", buildCall(item, Call.VIDEO));
            Intent intent = new Intent(context, LdpZVideoChatViewActivity.class);
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 50);
        } else
        {
            // Other users need isBinding "1" and then identity 1; failing the first check sends
            // them to phone binding, failing the second shows the verify dialog.
            if (AppUser.getInstance().getUser().getIsBinding()
                    .equals("1"))
            {
                if (AppUser.getInstance().getUser().getIdentity() == 1)
                {
                    // When dynamic so loading is enabled and the ABI directory check fails, the
                    // patch dialog is shown and no call is started.
                    if (SoPatchManager.soDynamicLoadEnable())
                    {
                        if (!SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir()))
                        {
                            // 显示前台补丁提示
                            SoPatchManager.showForePatchSoDialog((Activity) context);
                            return;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", buildCall(item, Call.VIDEO));
                    // Unlike the male branch, this path opens the call screen through
                    // jumpToActivity with no request code.
                    ApplicationUtil.jumpToActivity(context, LdpZVideoChatViewActivity.class, bundle);
                } else
                {
                    showVerifyDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else
            {
                ApplicationUtil.jumpToActivity(context, LdpZBindPhoneActivity.class, null);
            }
        }
    }
}
