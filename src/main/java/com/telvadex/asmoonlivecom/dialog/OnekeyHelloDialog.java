/*
 * Shows four recommended users and, when say-hi-all is tapped, records the greeting locally for
 * each user before sending one batched request. For every user in the list it builds an outgoing
 * ChatMessage. That message goes onto the chat target already held by the main activity's chat
 * manager, or onto the passed ChatUser when the manager has none, and the target is saved. The
 * handler then calls sendSayHello, starts the chat manager and dismisses. The list and the message
 * text come only from the three-argument constructor. initViews and sendSayHello read indexes 0 to
 * 3, so the list needs at least four entries.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.config.PayConfig;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnekeyHelloDialog extends Dialog implements View.OnClickListener {

    private ImageView userImage1;
    private ImageView userImage2;
    private ImageView userImage3;
    private ImageView userImage4;
    private TextView sayHiAllView;
    /**
     * Replaced by the constructor's list; the one-argument constructor leaves this empty list and
     * a null content.
     */
    private List<ChatUser> chatUsers = new ArrayList<>();
    private String content;

    private Context context;

    public OnekeyHelloDialog(Context context,List<ChatUser> chatUsers,String content) {
        super(context);
        this.context = context;
        this.chatUsers = chatUsers;
        this.content = content;
    }

    public OnekeyHelloDialog(Context context) {
        super(context);
    }

    /**
     * Stores the target with its latest message under the logged-in user's id. onClick does this
     * before the request is sent, so the local conversation list already holds the greeting.
     */
    private void saveChatTarget(ChatUser chatUser){
        // 首先将消息保存到本地
        DaoUtils.getChatTargetManager().saveTargetLastMessage(AppUser.getInstance().getUser().getId(), chatUser);
    }

    private void initViews(){
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        sayHiAllView = (TextView)findViewById(R.id.tv_say_hi_all);
        userImage1 = (ImageView)findViewById(R.id.iv_user_1);
        userImage2 = (ImageView)findViewById(R.id.iv_user_2);
        userImage3 = (ImageView)findViewById(R.id.iv_user_3);
        userImage4 = (ImageView)findViewById(R.id.iv_user_4);
        sayHiAllView = (TextView)findViewById(R.id.tv_say_hi_all);
        sayHiAllView.setOnClickListener(this);

        // The placeholder head shows the opposite sex: a female user gets the male default, and
        // any other sex value gets the female one.
        int defaultHeadRes;
        if (AppUser.getInstance().getUser().getSex() == User.FEMALE){
            defaultHeadRes = R.drawable.sy_ic_head_male;
        }else {
            defaultHeadRes = R.drawable.sy_ic_head_female;
        }

        ImageHelper.loadCircleImage(chatUsers.get(0).mHeadImageUrl,userImage1,defaultHeadRes);
        ImageHelper.loadCircleImage(chatUsers.get(1).mHeadImageUrl,userImage2,defaultHeadRes);
        ImageHelper.loadCircleImage(chatUsers.get(2).mHeadImageUrl,userImage3,defaultHeadRes);
        ImageHelper.loadCircleImage(chatUsers.get(3).mHeadImageUrl,userImage4,defaultHeadRes);

    }

    private void sendSayHello(){
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid",AppUser.getInstance().getUser().getId() + "");
        params.put("session_id", PayConfig.getSESSION_ID());
        // Joins the ids with commas in list order, so ids 11, 12, 13 and 14 give "11,12,13,14".
        // Only the first four users go into the request, while onClick saves a message for every
        // entry in the list.
        params.put("uid_list", chatUsers.get(0).mId + "," + chatUsers.get(1).mId + "," + chatUsers.get(2).mId + "," + chatUsers.get(3).mId);
        params.put("content", content);

        AppAsyncHttpHelper.httpsGet("/app/mailbox/say_hello.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject obj) {
                new StringBuilder().append("hello:").append(obj);
                // A network failure and a non-200 code both end in a toast. For a non-200 code the
                // toast prefers the server's "desc" text and falls back to the network error
                // string.
                if (!isSuccess){
                    ApplicationUtil.showToast(context,context.getResources().getString(R.string.network_err));
                    return;
                }
                if (obj.optInt("code") != 200){
                    ApplicationUtil.showToast(context,obj.optString("desc", context.getResources().getString(R.string.network_err)));
                    return;
                }
                JSONObject data = obj.optJSONObject("data");
                // On success, the toast shows the "msg" field from the reply's data object.
                ApplicationUtil.showToast(context, data.optString("msg"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_say_hi_all:
                // Local messages are built for every entry before the request starts, so they
                // exist however the request ends.
                for (int i = 0; i < chatUsers.size(); i++){
                    int chatTargetId = chatUsers.get(i).mId;
                    // 构造消息实体
                    ChatMessage message = new ChatMessage(chatTargetId);
                    message.mContent = content;
                    message.mTime = System.currentTimeMillis();
                    message.mIsMine = true; // 对应的该条消息的flag设为true
                    // 添加到消息列表
                    ChatUser chatUser = AppSys.getInstance().getMainActivity().getChatManager().getChatTarget(chatTargetId);
                    if (chatUser == null){
                        chatUser = chatUsers.get(i);
                    }
                    chatUser.mMsgList.add(message);
                    saveChatTarget(chatUser);
                }
                sendSayHello();
                AppSys.getInstance().getMainActivity().getChatManager().start();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_one_key_hello);
        initViews();
    }
}
