package com.telvadex.asmoonlivecom.adatper;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.fragment.MailFragment;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.swipelayout.SimpleSwipeListener;
import com.telvadex.asmoonlivecom.widget.swipelayout.SwipeLayout;
import com.telvadex.asmoonlivecom.widget.swipelayout.adapters.BaseSwipeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 用户信息列表Adapter
 */
public class UserMailAdapter extends BaseSwipeAdapter {

    /**
     * Rows for chatUsers come first, followed by rows for secondaryChatUsers.
     */
    private ArrayList<ChatUser> chatUsers; // 与用户对话的对象的集合
    private ArrayList<ChatUser> secondaryChatUsers; // 与用户对话的对象的集合
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private MailFragment mailFragment;
    private Map<Integer, Long> clickTimes = new HashMap<>();
    private Set<Integer> selectedChatTargetIds = new HashSet<>(); // 选中的targetId
    private boolean allSelected; // 编辑状态下全选还是反选
    private boolean editingMail; // 是否处于编辑状态

    public UserMailAdapter(ArrayList<ChatUser> chatUsers ,ArrayList<ChatUser> secondaryChatUsers, MailFragment mailFragment){
        this.chatUsers = chatUsers;
        this.secondaryChatUsers = secondaryChatUsers;
        this.mailFragment = mailFragment;
    }

    /**
     * 格式化时间
     * @param time
     */
    private String formatTime(long time){

        if (isToday(time)){
            return timeFormat.format(new Date(time));
        }else {
            return dateFormat.format(new Date(time));
        }

    }

    /**
     * Both times are formatted as MM-dd, so a time counts as today whenever its month and day
     * match the current date.
     */
    private boolean isToday(long time){

        String today = dateFormat.format(new Date());
        String todayToCompared = dateFormat.format(new Date(time));

        return today.equals(todayToCompared);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        UserMailViewHolder holder = (UserMailViewHolder) convertView.getTag();

        final ChatUser chatUser = (ChatUser) getItem(position);
        if (chatUser == null) {
            return;
        }

        // The assistant row cannot be swiped, so it cannot be deleted.
        holder.swipeLayout.setSwipeEnabled(!isAssistant(chatUser.mId));
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartClose(SwipeLayout layout) {
                super.onStartClose(layout);
                mailFragment.closeEditMode();
            }
        });

        // In edit mode every row is opened to the left edge without animation; otherwise rows are
        // closed and the right-side delete view is attached.
        if (editingMail) {
            // 编辑状态下swipe layout往右滑
            holder.swipeLayout.open(false, SwipeLayout.DragEdge.Left);

        } else {
            holder.swipeLayout.close(false);
            holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeRight);
        }

        // Read once per bind and captured by the delete click listener below.
        final int userId = AppUser.getInstance().getUser().getId();
        
        holder.swipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 删除该对话目标
                ChatUser deletedChatUser = mailFragment.removeChatTarget(userId, chatUser.mId);
                // This assumes the fragment is attached to an LdpZMainActivity; otherwise the cast
                // fails.
                LdpZMainActivity mainActivity = (LdpZMainActivity) mailFragment.getActivity();
                mainActivity.getChatManager().saveDeletedIdInPreference(deletedChatUser);
                notifyDataSetChanged();

                // 减去相应的unreadNum
                ((LdpZMainActivity)(mailFragment.getActivity())).getChatManager().updateTotalUnreadNumBy(-chatUser.mUnreadNum);
            }
        });

        if(isAssistant(chatUser.mId)) {
            ImageHelper.loadCircleImage("", holder.headImage, R.drawable.sy_ico_llzs);  //小助手头像
        } else {
            // 对方的性别与当前用户相反
            int sex = -1;
            // The other user's sex is taken as the opposite of the current user's: a current user
            // with sex 2 gets 1, and any other value gets 2.
            if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
                sex = 1;

            }else{
                sex = 2;
            }
            // Rows shown as female never show the noble badges, but do show the distance when one
            // is set. Rows shown as male show the badges whenever mNoble is non-zero.
            if (sex == 2) {
                ImageHelper.loadCircleImage(chatUser.mHeadImageUrl, holder.headImage, R.drawable.sy_ic_head_female);

                holder.crownIcon.setVisibility(View.GONE);
                holder.nobleCircle.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(chatUser.distance)) {
                    holder.locationText.setText(chatUser.distance);
                    holder.locationText.setVisibility(View.VISIBLE);
                } else {
                    holder.locationText.setVisibility(View.GONE);
                }
            } else {
                ImageHelper.loadCircleImage(chatUser.mHeadImageUrl, holder.headImage, R.drawable.sy_ic_head_male);

                if (chatUser.mNoble == 0) {
                    holder.crownIcon.setVisibility(View.GONE);
                    holder.nobleCircle.setVisibility(View.GONE);
                } else {
                    holder.crownIcon.setVisibility(View.VISIBLE);
                    holder.nobleCircle.setVisibility(View.VISIBLE);
                }
            }
        }

        if (chatUser.mUnreadNum > 0){
            holder.unreadNumText.setVisibility(View.VISIBLE);
            holder.unreadNumText.setText(ChatManager.getUnreadText(chatUser.mUnreadNum));
        }else {
            // INVISIBLE rather than GONE, so the badge keeps its space and the row layout stays
            // the same.
            holder.unreadNumText.setVisibility(View.INVISIBLE);
        }

        holder.nicknameText.setText(chatUser.mNickname);

        // This is reset on every bind so that a recycled row does not keep the icon; only a
        // video-request message turns it back on below.
        holder.videoRequestIcon.setVisibility(View.GONE);

        if (chatUser.mMsgList.size() == 0){
            holder.lastMsgText.setText("异常");
            holder.timeText.setText("异常");
        }else {
            ArrayList<ChatMessage> msgList = chatUser.mMsgList;
            // The last element of mMsgList is treated as the latest message.
            ChatMessage lastMsg = msgList.get(msgList.size() - 1);
            String content = lastMsg.mContent;
            if (lastMsg.isVoice()){
                content = "[语音]";
            }else if (lastMsg.isPicture()){
                content = "[图片]";
            }else if (lastMsg.isPresent()){
                content = "[礼物]";
            }
            else if (lastMsg.isRequestPresent() || lastMsg.isSysRequestPresent()){
                content = "[悄悄话]";
            }else if (lastMsg.isPhoto()){
                content = "[私密消息]";
            }else if(lastMsg.isVideoNotReceiveRequest() || lastMsg.isVideoRequestHasRefuse() ){
                holder.videoRequestIcon.setVisibility(View.VISIBLE);
                content = "[视频邀请]";
            }
            // Plain text content is parsed as HTML, so markup in a message is rendered.
            holder.lastMsgText.setText(Html.fromHtml(content));
            holder.timeText.setText(formatTime(lastMsg.mTime));
        }
    }

    @Override
    public View generateView(int position, ViewGroup parent) {

        View v = LayoutInflater.from(AppSys.getInstance()).inflate(R.layout.fragment_mail_list_item, parent, false);
        UserMailViewHolder holder = new UserMailViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public int getCount() {
        // The total is the sum of both lists; positions at or past chatUsers.size() map into
        // secondaryChatUsers.
        return chatUsers.size() + secondaryChatUsers.size();
    }

    @Override
    public Object getItem(int position) {

        // For example, with 3 chatUsers and 2 secondary users, position 4 returns
        // secondaryChatUsers.get(1).
        if (position >= chatUsers.size()) {
            // 若大于chatUsers的总大小，则subPosition为secondaryChatUsers中的index
            int subPosition = position - chatUsers.size();
            return secondaryChatUsers.get(subPosition);
        }else {
            return chatUsers.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Set<Integer> getSelectedChatTargetIdSet() {
        return selectedChatTargetIds;
    }

    /**
     * True when the same position is clicked again within 0 to 500 ms. Every click is recorded, so
     * a first click always returns false (it is compared with 0), and for clicks at 1000 and 1400
     * the second returns true.
     */
    public boolean isDoubleClick(int position) {
        long clickTime=0;
        long time = System.currentTimeMillis();
        clickTime = clickTimes.get(position) == null ? 0 : clickTimes.get(position);
        clickTimes.put(position,time);
        long d = time - clickTime;
        if(d >= 0 && d <= 500) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEditingMail() {
        return editingMail;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only swaps the lists; the caller has to call notifyDataSetChanged to refresh the rows.
     */
    public void refreshDate(ArrayList<ChatUser> chatUsers ,ArrayList<ChatUser> secondaryChatUsers){
        this.chatUsers = chatUsers;
        this.secondaryChatUsers = secondaryChatUsers;
    }

    /**
     * When selecting all, the ids come from the chat manager's chat targets, not from the two
     * lists shown here. Always returns true.
     */
    public boolean setAllSelected(boolean isSelected) {
        allSelected = isSelected;
        selectedChatTargetIds.clear();
        if(allSelected) {
            selectedChatTargetIds.addAll(((LdpZMainActivity)(mailFragment.getActivity())).getChatManager().getChatTargets().keySet());
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Moves the assistant to position 0 of chatUsers. If it is only in secondaryChatUsers, it is
     * moved out of that list into chatUsers, so getCount stays the same.
     */
    public void setAssistantIndex(){
        if(chatUsers==null) return;
        int index = -1;
        for (int i=0,size=chatUsers.size();i< size;i++) {
            if (chatUsers.get(i) != null && isAssistant(chatUsers.get(i).mId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            ChatUser user = chatUsers.get(index);
            chatUsers.remove(index);
            chatUsers.add(0, user);
        } else {
            for (int i=0,size=secondaryChatUsers.size();i<size;i++){
                if(secondaryChatUsers.get(i) != null && isAssistant(secondaryChatUsers.get(i).mId)){
                    chatUsers.add(0,secondaryChatUsers.get(i));
                    secondaryChatUsers.remove(i);
                    return;
                }
            }
        }

    }
    public void setEditMailState(boolean isEditing) {
        this.editingMail = isEditing;
        notifyDataSetChanged();
    }

    // 小助手的id为-4
    private boolean  isAssistant(int targetId) {
        return ChatUser.ASISTAN_ID == targetId;
    }

    private static class UserMailViewHolder {

        ImageView headImage;
        TextView nicknameText;
        TextView timeText;
        TextView lastMsgText;
        TextView unreadNumText;
        ImageView videoRequestIcon;
        View swipeRight;
        TextView locationText;
        View nobleCircle;
        ImageView crownIcon;
        SwipeLayout swipeLayout;

        public UserMailViewHolder(View view){
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            timeText = (TextView) view.findViewById(R.id.tv_usermail_time);
            lastMsgText = (TextView) view.findViewById(R.id.tv_usermail_last_msg);
            nicknameText = (TextView) view.findViewById(R.id.tv_usermail_nickname);
            unreadNumText = (TextView) view.findViewById(R.id.tv_usermail_unread_num);
            headImage = (ImageView) view.findViewById(R.id.img_usermail_head);
            videoRequestIcon = (ImageView)view.findViewById(R.id.iv_video_request);
            swipeRight = view.findViewById(R.id.swipe_right);
            nobleCircle = view.findViewById(R.id.v_noble_circle);
            crownIcon = (ImageView) view.findViewById(R.id.iv_crown);
            locationText=(TextView)view.findViewById(R.id.tv_location);
        }
    }
}
