/*
 * Shows the private-message inbox: a pull-to-refresh list built on the ChatManager taken from the
 * hosting main activity, a customer-service or complaint entry, a privilege button and, for users
 * whose sex value is 2, an auto-reply trusteeship switch. onCreateView finds the views, queries
 * the trusteeship state for sex-2 users, then builds the adapter over the manager's unread and
 * read lists. Tapping a row marks it read and opens the chat screen with request code 1. Its
 * result reloads that target's messages on a background executor and hands them back through
 * MailHandler. Auto-reply content is polled through postAutoReply, loadAutoReplyContent and
 * handleAutoReplyResponse, which schedules itself again while the server returns a positive timer.
 * Deletions change the in-memory lists and unread totals at once and delete from the database
 * asynchronously.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZChatActivity;
import com.telvadex.asmoonlivecom.activity.LdpZComplaintActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZWebActivity;
import com.telvadex.asmoonlivecom.adatper.UserMailAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.bean.Customer;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ChatManager;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.telvadex.asmoonlivecom.widget.swipelayout.util.Attributes;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravifen.lib.app.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the fragment; lists loaded in asyncLoadTargetAllMessages are applied on that
     * thread.
     */
    private MailHandler mHandler  = new MailHandler(MailFragment.this);
    /**
     * Holds the last value passed to onHiddenChanged.
     */
    private boolean    hidden;
    /**
     * The ChatUser serialized by the last row tap and passed to the chat screen.
     */
    private String     chatUserJson;
    private boolean    loaded     = false;
    //收件箱的名单聊天人参数体，分未读及已读分别携带。
    private UserMailAdapter mailAdapter;
    private ListView        listView;
    private View            statusBarView;
    private PullToRefreshListView mailListView;
    private RelativeLayout trusteeshipLayout;
    private TextView       trusteeshipText;
    private ImageView      ignoreUnreadView;
    private Switch         trusteeshipSwitch;//自动回复托管开关
    /**
     * Server value "0" (off) or "1" (on); it stays null until the first successful auto_reply
     * response, and isAutoTrusteeship treats null as off.
     */
    private String         autoReplyStatus;//是否开启了自动回复托管
    /**
     * True while a delayed re-fetch of auto-reply content is scheduled, so postAutoReply does not
     * start a second polling chain.
     */
    private boolean        waitingAutoReply;//是否正在等待自动回复内容
    private ChatManager             chatManager;
    private PopupWindow             managerPopup;//消息管理PopupWindow


    private ImageView privilegeImage;

    private TextView  descText;
    private RelativeLayout complaintLayout;
    private TextView       customerText;
    private TextView       customerUnreadText;


    private ImageView questionImage;//说明图标
    private TextView reportQuestionText;//说明

    /**
     * Keeps only a weak reference, so a queued message does not keep a destroyed fragment alive;
     * handleMessage returns at once once the fragment has been collected.
     */
    static class MailHandler extends Handler {
        private WeakReference<MailFragment> fragmentRef;//持有一个弱引用的fragment对象

        public MailHandler(MailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MailFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                // what 1 comes from asyncLoadTargetAllMessages: arg1 is the chat target id and obj
                // is the list of messages loaded from the database.
                case 1: {
                    //设置全部消息聊天列表
                    fragment.setTargetMessages(msg.arg1, (ArrayList<ChatMessage>) msg.obj);
                    break;
                }
            }
        }
    }

    //刷新红娘消息
    public void refreshMatchMakerMsgNum() {
    }

    //绑定客服入口的文案及点击事件
    private void bindCustomerEntries() {
        // When customer JSON is stored, both entry texts and their highlights come from it;
        // otherwise built-in text and the stored contact string are used.
        String customerJson = PreferenceHelper.getInstance().getCustomerInfo();
        if (customerJson != null) {
            Customer customer = new Gson().fromJson(customerJson, Customer.class);
            SpannableStringBuilder contactBuilder = new SpannableStringBuilder();
            // Each highlight colours only the first place its match text occurs. For example, with
            // content "Call us now" and match "us", indexOf gives 5 and the span covers [5, 7).
            contactBuilder.append(customer.getAndroid_1().getContent());
            for (Customer.CustomerTxt.Highlight highlight : customer.getAndroid_1().getHighlight()) {
                // The try sits inside the loop, so a bad colour string (Color.parseColor throws on
                // one) skips only that highlight and leaves the others applied.
                try {
                    int index = customer.getAndroid_1().getContent().indexOf(highlight.getMatch());
                    // indexOf returns -1 when the match text is not in the content, and the
                    // highlight is then skipped.
                    if (index > -1) {
                        contactBuilder
                                .setSpan(new ForegroundColorSpan(Color.parseColor(highlight.getColor())), index, index +
                                        highlight.getMatch().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            customerText.setText(contactBuilder);

            // The second text block gets the same highlight treatment and goes into the
            // description view.
            SpannableStringBuilder descBuilder = new SpannableStringBuilder();
            descBuilder.append(customer.getAndroid_2().getContent());
            for (Customer.CustomerTxt.Highlight highlight : customer.getAndroid_2().getHighlight()) {
                try {
                    int index = customer.getAndroid_2().getContent().indexOf(highlight.getMatch());
                    if (index > -1) {
                        descBuilder
                                .setSpan(new ForegroundColorSpan(Color.parseColor(highlight.getColor())), index, index +
                                        highlight.getMatch().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            descText.setText(descBuilder);
            // With server customer data, tapping the entry opens the customer URL in the web
            // activity instead of the complaint screen.
            complaintLayout.setOnClickListener(view -> openCustomerLink(customer, view));
        } else {
            //充值、消费及联系方式
            SpannableStringBuilder contactBuilder = SpannableStringUtils
                    .getBuilder("充值、消费 ")
                    .append(PreferenceHelper.getInstance().getCustomerContact())
                    .create();
            customerText.setText(contactBuilder);
            //投诉咨询
            SpannableStringBuilder descBuilder = SpannableStringUtils.getBuilder("投诉与咨询 ")
                    .setForegroundColor(ContextCompat.getColor(mActivity, R.color.light_red))
                    .append("方面问题可以来这里咨询哦")
                    .create();
            descText.setText(descBuilder);
            // Fallback click target is the complaint activity.
            complaintLayout.setOnClickListener(view -> openComplaint(view));
        }
    }

    private void initManagerPopup() {//初始化消息管理PopupWindow
        // Both menu items route to this fragment's onClick, where tv_ignore and tv_clear_all
        // dismiss the popup after acting.
        View managerContent = getLayoutInflater().inflate(R.layout.view_mail_manager, null);
        managerPopup = new PopupWindow(managerContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        managerContent.findViewById(R.id.tv_ignore).setOnClickListener(this);
        managerContent.findViewById(R.id.tv_clear_all).setOnClickListener(this);
        managerPopup.setOutsideTouchable(true);//点击popupWindow之外的地方时dismiss
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup dismiss it.
        managerPopup.setBackgroundDrawable(new BitmapDrawable());
    }


    private void initListView() {
        // Only the top pull is enabled. The refresh loads nothing: it just closes the header after
        // 1000 ms.
        mailListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mailListView.postDelayed(new Runnable() {
                    public void run() {
                        mailListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        // The inner ListView is kept so onItemClick can subtract header rows from the clicked
        // position.
        listView = mailListView.getRefreshableView();
        ILoadingLayout start = mailListView.getLoadingLayoutProxy(true, false);
        start.setPullLabel(mActivity.getResources().getString(R.string.list_start_pull_label));
        start.setRefreshingLabel(mActivity.getResources().getString(R.string.list_start_refreshing_label));
        start.setReleaseLabel(mActivity.getResources().getString(R.string.list_start_release_label));
        // The adapter is handed the manager's own unread and read lists, so removals made
        // elsewhere show after notifyDataSetChanged. chatManager must already be set, which
        // onCreateView does before calling this method.
        mailAdapter = new UserMailAdapter(chatManager.getUnreadList(), chatManager.getReadList(), this);
        mailAdapter.setAssistantIndex();
        mailListView.setAdapter(mailAdapter);
        mailAdapter.setMode(Attributes.Mode.Multiple);
        mailListView.setOnItemClickListener(this);
        refreshMatchMakerMsgNum();
    }


    private void initViews(View root) {
        //状态栏
        statusBarView = root.findViewById(R.id.status_bar_view);
        mailListView = (PullToRefreshListView) root.findViewById(R.id.ptr_mail_list);
        privilegeImage = (ImageView) root.findViewById(R.id.img_header_privilege);
        customerText = (TextView) root.findViewById(R.id.tv_cnc);
        privilegeImage.setOnClickListener(this);
        //说明
        descText = (TextView) root.findViewById(R.id.tv_fgm_mail_desc);
        questionImage = (ImageView) root.findViewById(R.id.imgv_fra_mail_question);
        reportQuestionText = (TextView) root.findViewById(R.id.tv_fra_mail_report_question);
        trusteeshipLayout = (RelativeLayout) root.findViewById(R.id.rl_fra_mail_trusteeship);
        trusteeshipText = (TextView) root.findViewById(R.id.tv_trusteeship);

        ignoreUnreadView = (ImageView) root.findViewById(R.id.tv_ignore_unread);
        trusteeshipSwitch = (Switch) root.findViewById(R.id.sw_trusteeship);
        complaintLayout = (RelativeLayout) root.findViewById(R.id.rl_mail_complaint);
        customerUnreadText = (TextView) root.findViewById(R.id.tv_customer_unread_num);

        // Sex value 2 shows the trusteeship row and hides the complaint entry; any other value
        // does the opposite.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            complaintLayout.setVisibility(View.GONE);
            trusteeshipLayout.setVisibility(View.VISIBLE);
        } else {
            complaintLayout.setVisibility(View.VISIBLE);
            trusteeshipLayout.setVisibility(View.GONE);
            //特权按钮缩放动画
            trusteeshipLayout.setVisibility(View.GONE);
            // The pulse scales from 1.0 to 0.9 around the view centre over 500 ms and reverses
            // forever, so one full in-and-out cycle takes 1 s.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            root.findViewById(R.id.img_header_privilege).startAnimation(scaleAnimation);
        }
        ignoreUnreadView.setOnClickListener(this);
        questionImage.setOnClickListener(this);
        trusteeshipSwitch.setOnClickListener(this);
        // For sex value 2 the privilege button gets another drawable and no pulse; for other
        // values it pulses with the same 1.0 to 0.9 animation.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            privilegeImage.setImageResource(R.drawable.sy_btn_main_header_left);
            privilegeImage.setVisibility(View.VISIBLE);
        } else {
            privilegeImage.setVisibility(View.VISIBLE);
            //特权按钮缩放动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            privilegeImage.startAnimation(scaleAnimation);
        }
        // initStatusBarColor returns 0 in this class, so setCustomStatusBar runs unless a subclass
        // overrides it with a colour.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(mActivity, initStatusBarColor());//使用沉浸式设置
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(mActivity);//设置状态栏黑色文字
        // These run last because bindCustomerEntries writes to customerText, descText and
        // complaintLayout, which are found above.
        initManagerPopup();
        bindCustomerEntries();
    }

    private void openCustomerLink(Customer customer, View v) {
        LdpZWebActivity.startCustomerPage(mActivity, customer.getCustomer_url());
    }

    // 投诉入口的点击跳转
    private void openComplaint(View v) {
        ApplicationUtil.jumpToActivity(this.getActivity(), LdpZComplaintActivity.class, null);
    }

    /**
     * Target id -1 stands for the matchmaker, the same convention used in onActivityResult. Each
     * list is cleared and refilled in place, so any other holder of mMsgList sees the new
     * messages.
     */
    private void setTargetMessages(int targetId, ArrayList<ChatMessage> messages) {
        if (targetId == -1) {
            ChatUser matchmaker = chatManager.getMatchmaker();
            matchmaker.mMsgList.clear();
            matchmaker.mMsgList.addAll(messages);
        } else {
            ChatUser target = chatManager.getChatTarget(targetId);
            // A target deleted while its messages were loading is ignored.
            if (target == null) return;
            target.mMsgList.clear();
            target.mMsgList.addAll(messages);
            if (mailAdapter != null) {
                mailAdapter.notifyDataSetChanged();
            }
        }
    }

    // 根据已保存的自动回复状态刷新开关的展示效果
    private void updateTrusteeshipSwitch() {
        // A null or unknown status leaves the switch as it is.
        if ("0".equals(autoReplyStatus)) {
            trusteeshipSwitch.setChecked(false);
        } else if ("1".equals(autoReplyStatus)) {
            trusteeshipSwitch.setChecked(true);
        }
    }

    //解析自动回复托管状态，失败时提示
    private void handleAutoReplyStatus(JSONObject object) {
        // Success needs two checks: the outer code must be 200 and data.result must be 1. msg is
        // read before the result check, so a missing msg object also ends in the toast.
        if (object.optInt("code") != 200) {
            ApplicationUtil.showToast(mActivity, R.string.network_err);
            return;
        }
        try {
            JSONObject dataObject = object.getJSONObject("data");
            JSONObject msgObject = dataObject.getJSONObject("msg");
            if (dataObject.optInt("result") != 1) {
                ApplicationUtil.showToast(mActivity, R.string.network_err);
                return;
            }
            // Only the field is stored here; the caller refreshes the switch afterwards.
            autoReplyStatus = msgObject.getString("auto_reply_status");
        } catch (Exception e) {
            ApplicationUtil.showToast(mActivity, R.string.network_err);
        }
    }

    //查询或更新自动回复托管状态
    private void postAutoReply(final String action, final String status) {
        // action "select" only queries the state and "update" sets it. The status parameter is
        // sent in both cases, and onCreateView passes "0" with select.
        AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
        requestParams.put("action", action);
        requestParams.put("auto_reply_status", status);
        AppAsyncHttpHelper.httpsPost("/app/im/auto_reply.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                String msg = obj.toString();
                if (!success) {
                    ApplicationUtil.showToast(mActivity, R.string.network_err);
                    return;
                }
                handleAutoReplyStatus(obj);
                updateTrusteeshipSwitch();//更新自动回复开关状态
                // The toast reflects the status the server returned, not the one requested: if an
                // update to "1" comes back as "0", the "off" text is shown.
                if ("update".equals(action)) {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, "0".equals(autoReplyStatus) ? R.string.trusteeship_off : R
                                .string.trusteeship_on,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Each successful response may start content polling; loadAutoReplyContent stops
                // at once when trusteeship is off.
                if (!waitingAutoReply) loadAutoReplyContent();
            }
        });
    }

    private void loadAutoReplyContent() {
        // Clearing the flag when trusteeship is off lets a later switch to "1" start polling
        // again.
        if (!isAutoTrusteeship()) {
            waitingAutoReply = false;
            return;
        }
        AppAsyncHttpHelper.httpsGet("/app/mailbox/auto_reply_content.php", null, new AsyncHttpHelper
                .OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                handleAutoReplyResponse(success, obj);
                String msg = "obj" + obj.toString();
            }
        });
    }

    //解析托管功能是否开放，失败时提示
    private void handleShowAutoResponse(JSONObject obj) {
        // Same two-level check as handleAutoReplyStatus; the dialog offering trusteeship appears
        // only when msg.show is 1.
        if (obj.optInt("code") != 200) {
            ApplicationUtil.showToast(mActivity, R.string.network_err);
            return;
        }
        try {
            JSONObject dataObject = obj.getJSONObject("data");
            JSONObject msgObj = dataObject.getJSONObject("msg");
            if (dataObject.optInt("result") != 1) {
                ApplicationUtil.showToast(mActivity, R.string.network_err);
                return;
            }
            //如果开放了托管权限
            if (msgObj.getInt("show") == 1) {
                showTrusteeshipDialog();
            }
        } catch (Exception e) {
            ApplicationUtil.showToast(mActivity, R.string.network_err);
        }
    }

    //检验是否开放托管功能
    private void loadShowAuto() {
        // Sent with no parameters and only used for sex-2 users.
        AppAsyncHttpHelper.httpsPost("/app/im/show_auto.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>
                () {
            @Override
            public void onHttpListener(boolean success, JSONObject obj) {
                String msg = obj.toString();
                if (!success) {
                    ApplicationUtil.showToast(mActivity, R.string.network_err);
                    return;
                }
                handleShowAutoResponse(obj);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        pageName = "私信";
        // The host must be LdpZMainActivity, or this cast throws; the shared ChatManager comes
        // from it.
        chatManager = ((LdpZMainActivity) mActivity).getChatManager();
        View root = inflater.inflate(R.layout.fragment_mail, container, false);
        initViews(root);
        // The status query and the show-auto check are both asynchronous, so their callbacks can
        // arrive in either order.
        if (AppUser.getInstance().getUser().getSex() == 2) {
            postAutoReply("select", "0");
            loadShowAuto();//检查托管功能的信息
        }
        // Needs mailListView and chatManager, so it runs after initViews and the ChatManager
        // lookup.
        initListView();
        return root;
    }

    private void updateUnreadBadge(int unread) {
        // Counts above 0 show the text from ChatManager.getUnreadText. Zero or less hides the
        // badge as INVISIBLE, which keeps its layout space.
        if (unread > 0) {
            customerUnreadText.setVisibility(View.VISIBLE);
            customerUnreadText.setText(ChatManager.getUnreadText(unread));
        } else {
            customerUnreadText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's isDoubleClick check drops repeated taps before the position is adjusted.
        if (mailAdapter.isDoubleClick(position)) return;
        // With one header row, tapped position 3 becomes adapter index 2; tapping the header gives
        // -1 and returns.
        position = position - listView.getHeaderViewsCount();//计算AdapterView的真实position
        if (position < 0) return;
        ChatUser clickUser = (ChatUser) mailAdapter.getItem(position);//获取在适配器中的对象
        // The live object is looked up by id in the manager's map, so the unread totals and read
        // state change on the manager's copy rather than on the adapter item.
        ChatUser chatUser = chatManager.getChatTargets().get(clickUser.mId);//获取该点击条目的内存数据
        if (chatUser == null) return;
        //清除消息栏通知
        cancelNotification(chatUser.mId);
        // The user's unread count is read and subtracted from the total here, before readThisMail
        // is called.
        chatManager.updateTotalUnreadNumBy(-chatUser.mUnreadNum);//更新未读消息总数，扣除该人的未读消息数
        chatManager.readThisMail(chatUser);//将该聊天人的未读消息置为已读
        Bundle bundle = new Bundle();
        // Passed as "jsonChatUser"; the result comes back to onActivityResult with request code 1.
        chatUserJson = new Gson().toJson(chatUser);
        bundle.putString("jsonChatUser", chatUserJson);
        Intent intent = new Intent(mActivity, LdpZChatActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    public void refreshRechargeBtn() {
        User user = AppUser.getInstance().getUser();
        // Only sex value 1 with already_buy_gold equal to 1 hides the privilege button, and its
        // pulse animation is cleared first.
        if (user.getSex() == 1 && user.getAlready_buy_gold() == 1) {
            privilegeImage.clearAnimation();
            privilegeImage.setVisibility(View.GONE);
        }
    }

    // 从内存及数据库删除聊天人及其消息，数据库操作异步进行
    public ChatUser removeChatTarget(final int userId, final int targetId) {
        // Removed from the id-keyed map first; an id not in the map returns null and nothing else
        // changes.
        final ChatUser target = chatManager.getChatTargets().remove(targetId);//从内存名单中删除
        if (target == null) {
            return null;
        }
        cancelNotification(targetId);
        chatManager.getUnreadList().remove(target);
        //从磁盘删除数据
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().deleteChatTargetAndMessages(target);
            }
        });
        return target;
    }

    //删除全部消息
    public void removeAll() {
        // chatManager is null before onCreateView; notifications and database rows are cleared
        // anyway.
        if (chatManager != null) {
            chatManager.getChatTargets().clear();//清空全部聊天人名单
            chatManager.getUnreadList().clear();//清空全部未读人名单
            chatManager.updateTotalUnreadNumTo(0);//指定未读数量为0
        }
        cancelAllNotifications();
        // notifyMailList posts the adapter refresh to the UI thread.
        notifyMailList();//通知私信界面刷新
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                DaoUtils.getChatTargetManager().deleteAllSafe();
            }
        });
    }

    // 删除选中的邮件
    public void removeMails() {
        int userId = AppUser.getInstance().getUser().getId();//用户本人
        int unread = 0;
        HashSet<Integer> speakerIds = new HashSet<>();//被删除的发言人id
        HashSet<Integer> msgGroupIds = new HashSet<>();//被删除的消息群组id
        // Ids from the adapter's selection that are no longer in the map give null and add nothing
        // to the totals.
        for (Integer targetId : mailAdapter.getSelectedChatTargetIdSet()) {//遍历全部选中的人id
            ChatUser target = removeChatTarget(userId, targetId);
            if (target != null) {
                // Deleting two targets with 3 and 2 unread lowers the total by 5 in one
                // updateTotalUnreadNumBy call below.
                unread += target.mUnreadNum;//计算删除掉的未读数，要从消息总量中扣除
                speakerIds.add(target.mSpeakerId);
                msgGroupIds.add(target.getMsgGroupId());
            }
        }
        //重置消息总计数
        chatManager.updateTotalUnreadNumBy(-unread);//扣除掉被删除的未读消息数
        closeEditMode();//关闭选择和管理界面
        // Ids 0 and -1 are dropped from the speaker set, and id 0 from the group set, before the
        // sets are saved.
        speakerIds.remove(0);//不记录ID为0的发言人
        speakerIds.remove(-1);//不记录ID为-1的发言人
        msgGroupIds.remove(0);//不记录ID为0的群组
        chatManager.saveDeletedSpeakerIdsInPreference(speakerIds);//记录被删除的发言人
        chatManager.saveDeletedGroupIdsInPreference(msgGroupIds);//记录被删除的群组
    }

    //女性用户已开启托管时解除自动回复
    public void autoCancleTrusteeship() {
        // Only acts when the server last reported "1"; the switch and toast then follow from the
        // postAutoReply callback.
        if (AppUser.getInstance().getUser().getSex() == 2 && "1".equals(autoReplyStatus)) {
            postAutoReply("update", "0");
        }
    }

    //兼容沉浸式代码
    public void setCustomStatusBar() {
        // The placeholder view takes the status bar's height. Its layout params must be
        // LinearLayout.LayoutParams, or the cast throws.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(mActivity);
        statusBarView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.requestLayout();
        StatusBarUtil.immersiveStatusBar(mActivity, (float) 0.0);//使用沉浸式设置
    }

    //返回非0时使用该颜色着色状态栏
    public int initStatusBarColor() {
        // Returning 0 selects setCustomStatusBar in initViews; a non-zero colour tints the bar
        // instead.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list on every resume, so changes made on the chat screen or by background
        // saves show up.
        notifyMailList();
        refreshCustomerUnread();
    }

    //获取客服未读消息数量
    private void refreshCustomerUnread() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The user id is sent as a string parameter.
        params.put("id", AppUser.getInstance().getUser().getId() + "");
        AsyncHttpHelper.getInstance().requestCustomerService(params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject json) {
                new StringBuilder().append("requestCustomerService:").append(json);
                // A null body or non-200 code leaves the badge unchanged; a missing has_message
                // reads as 0 and hides it.
                if (json != null && json.optInt("code") == 200) {
                    updateUnreadBadge(json.optInt("has_message", 0));
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean b) {
        super.onHiddenChanged(b);
        // Only the change to visible does work: it restores dark status-bar text and re-fetches
        // the customer unread count.
        hidden = b;
        if (!b) {
            StatusBarUtil.setStatusBarDarkMode(mActivity);
            refreshCustomerUnread();
        }
    }

    private void showTrusteeshipDialog() {
        Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_trusteeship);
        dialog.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirming sends an update to "1"; the switch state and content polling then
                // follow from the postAutoReply callback.
                postAutoReply("update", "1");
            }
        });
        dialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            // A missing extra gives 0. For -1 (matchmaker) the unread total is not changed and
            // nothing is marked read; other ids are first marked read.
            int chatTargetId = data.getIntExtra("chatTargetId", 0);
            ChatUser chatUser;
            if (chatTargetId == -1) {
                chatUser = chatManager.getMatchmaker();
            } else {
                chatUser = chatManager.getChatTargets().get(chatTargetId);
                if (chatUser != null) {
                    chatManager.updateTotalUnreadNumBy(-chatUser.mUnreadNum);
                    chatManager.readThisMail(chatUser);
                }
            }
            if (chatUser != null) {
                // Reloads all stored messages for the user, so the list shows what the chat screen
                // saved.
                asyncLoadTargetAllMessages(AppUser.getInstance().getUser().getId(), chatUser);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_header_privilege:
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type", 9);
                ApplicationUtil.jumpToActivity(mActivity, LdpZMembershipActivity.class, bundle);//特权
                break;
            case R.id.tv_ignore_unread:
                // The popup drops below the ignore icon, 1 dp lower than its bottom edge.
                PopupWindowCompat.showAsDropDown(managerPopup, ignoreUnreadView, 0, ApplicationUtil.dip2px(1f), 0);
                break;
            case R.id.sw_trusteeship:
                // Status "0" sends "1"; "1" or null sends "0". The switch is then set from the
                // server's answer in updateTrusteeshipSwitch.
                postAutoReply("update", "0".equals(autoReplyStatus) ? "1" : "0");
                break;
            case R.id.imgv_fra_mail_question:
                // Each tap on the question icon toggles the explanation text between GONE and
                // VISIBLE.
                int questionVisibility = reportQuestionText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                reportQuestionText.setVisibility(questionVisibility);
                break;
            case R.id.tv_ignore://忽略未读消息
                if (chatManager != null) {//全部未读消息设置为已读状态
                    chatManager.ignoreUnread(mActivity);
                }
                managerPopup.dismiss();
                break;
            case R.id.tv_clear_all://清空
                removeAll();
                managerPopup.dismiss();
                break;
        }
    }

    /**
     * Returns false for null and any value other than "1".
     */
    public boolean isAutoTrusteeship() {
        return "1".equals(autoReplyStatus);
    }

    public void closeEditMode() {//关闭编辑模式
        // Closing clears the edit state and every selection, then hides the edit button through
        // the manager.
        mailAdapter.setEditMailState(false);
        mailAdapter.setAllSelected(false);
        chatManager.showMailEditBtn(false);
    }

    public void openEditMode() {//开启编辑模式
        mailAdapter.setEditMailState(true);
        mailAdapter.setAllSelected(false);
        chatManager.showMailEditBtn(true);
    }

    private void cancelAllNotifications() {
        // cancelAll removes every notification this app has posted, not just chat ones.
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void cancelNotification(final int speakerId) {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by int id; callers pass the chat target id.
        notificationManager.cancel(speakerId);
    }

    public void asyncLoadTargetAllMessages(final int userId, final ChatUser chatTarget) {
        ApplicationUtil.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A null target ends the task with no handler message.
                if (chatTarget == null) return;//验证聊天人是否存在
                // The user id and target id are ints concatenated into the WHERE clause.
                List<ChatMessage> list = DaoUtils.getChatMessageManager().queryObject(ChatMessage.class,
                        "WHERE M_USER_ID=" + userId + " AND M_TARGET_ID=" + chatTarget.mId);//请求全部消息记录
                ArrayList<ChatMessage> messages = new ArrayList<>();
                // A null result still sends an empty list, so setTargetMessages then clears that
                // target's messages.
                if (list != null) {
                    messages.clear();
                    messages.addAll(list);
                }
                // what 1, arg1 the target id, arg2 unused (0), obj the list; MailHandler applies
                // it on its thread.
                mHandler.sendMessage(mHandler.obtainMessage(1, chatTarget.mId, 0, messages));
            }
        });
    }

    public void notifyMailList() {
        // Safe to call from background threads because the work is posted to the UI thread; with
        // no activity attached nothing happens.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {//刷新私信列表
                    if (mailAdapter != null) {
                        // The assistant index is recomputed before the redraw so row positions
                        // match the current lists.
                        mailAdapter.setAssistantIndex();
                        mailAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * 自动回复内容处理
     */
    private void handleAutoReplyResponse(boolean success, JSONObject object) {
        try {
            // optJSONObject gives null for a missing data object, and the following call then
            // throws into the catch below, ending the poll with no retry.
            if (!success || object.optInt("code") != 200) return;
            JSONObject jsonObject = object.optJSONObject("data");
            if (jsonObject.optInt("result") != 1) return;
            // timer is in seconds: 30 schedules the next fetch after 30000 ms. The 1000L
            // multiplier keeps the product a long.
            int timer = jsonObject.optInt("timer");
            JSONArray array = jsonObject.optJSONArray("msg");
            AppLog.d("aaa", "targets:" + array);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject msgObj = array.optJSONObject(i);
                    int id = msgObj.optInt("id");
                    // Each entry becomes an outgoing, already-read message; time is in seconds and
                    // becomes milliseconds, so 60 becomes 60000.
                    ChatMessage message = new ChatMessage(id);
                    message.mContent = msgObj.optString("message");
                    message.mTime = msgObj.optLong("time") * 1000;
                    message.mIsMine = true;
                    message.mIsRead = 1;
                    message.mContentType = msgObj.optInt("content_type");
                    message.mVoiceTime = msgObj.optInt("audio_time");//语音消息播放时长
                    // With no main activity this returns from the whole method, so the remaining
                    // entries, the list refresh and the next scheduled fetch are all skipped.
                    if (AppSys.getInstance().getMainActivity() == null) {
                        return;
                    }
                    // This manager is used only to look up the target; the writes below go through
                    // the fragment's chatManager.
                    ChatManager chatTargetManager = AppSys.getInstance().getMainActivity()
                            .getChatManager();
                    //检查被回复人是否已存在于名单，不存在则添加
                    ChatUser target = chatTargetManager.getChatTarget(id);
                    // A new target is created from the entry's profile fields and all its messages
                    // are saved; an existing one gets the message appended and only its last
                    // message saved.
                    if (target == null) {//聊天人为空
                        target = new ChatUser();//添加新名单
                        target.mId = msgObj.optInt("id");
                        target.mNickname = msgObj.optString("nickname");
                        target.mHeadImageUrl = msgObj.optString("head_image");
                        target.mLevel = msgObj.optInt("level");
                        target.mMsgList.add(message);
                        chatManager.upsertChatTarget(target);
                        chatManager.asyncSaveTargetAllMessage(target);
                    } else {
                        target.mMsgList.add(message);
                        chatManager.upsertChatTarget(target);
                        chatManager.asyncSaveTargetLastMessage(target);
                    }
                }
                // The flag is cleared and the list redrawn only when a msg array came back.
                waitingAutoReply = false;
                notifyMailList();
            }
            if (timer > 0) {//如果返回的时间>0,延时再次获取
                waitingAutoReply = true;
                // Posting on a view runs the next fetch on the UI thread; polling continues as
                // long as each response carries a positive timer.
                ignoreUnreadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAutoReplyContent();
                    }
                }, timer * 1000L);
            }
        } catch (Exception e) {
            // Any parse or runtime failure only prints its stack trace; no toast is shown and no
            // retry is scheduled.
            e.printStackTrace();
        }
    }
}
