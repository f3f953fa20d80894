/*
 * Shows a ranking screen whose top three entries fill a list header and whose remaining entries
 * fill a ListView, and lets the user send presents to ranked users through a sliding present
 * panel. The rank is fetched once the fragment is both visible and has its views, and the day or
 * month tab only selects which array of the response is read. For rank type 2, avatars open user
 * details, while support buttons and list-row callbacks set a shared target user, and a broadcast
 * receiver plays gift animations sent by that target. Sending fetches the gift list on first use,
 * toggles the panel, posts the send request, then updates the local balance and stores a chat
 * message.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMainActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.RankItem2Adapter;
import com.telvadex.asmoonlivecom.adatper.UserChatAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatMessage;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;
import com.telvadex.asmoonlivecom.present.adapter.PresentAdapter;
import com.telvadex.asmoonlivecom.present.bean.Present;
import com.telvadex.asmoonlivecom.present.widget.PresentPanel;
import com.telvadex.asmoonlivecom.receiver.PresentReceiver;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.SVGAUtils;
import com.opensource.svgaplayer.SVGAImageView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header and tabs, the present panel's action listener and the
 * row adapter's popup listener, so all three routes converge on the same target fields and on
 * switchPanel.
 */
public class RankInfo2Fragment extends BaseFragment implements View.OnClickListener,
        PresentPanel.onActionListener, RankItem2Adapter.OnPopupPanelListener {
    private TextView monthView, dayView, noRankView;
    private ListView rankListView;
    private RelativeLayout rankLayout1, rankLayout2, rankLayout3;
    private LinearLayout emptyLayout;
    private TextView userName1, userName2, userName3, userIdText1, userIdText2, userIdText3;
    private ImageView headImage1, headImage2, headImage3;
    private TextView supportView1, supportView2, supportView3;
    /**
     * Key of the response array to read, either day_rank or month_rank; it is not sent to the
     * server, so switching tabs repeats the same request and reads a different array.
     */
    private String rankPeriod = "day_rank";
    /**
     * Recipient of the next present: set by the support buttons or popupPanel, and read by
     * sendPresent, saveGiftChatMessage, the membership redirects and the broadcast listener. It is
     * parsed as an int in several of these places.
     */
    private String targetUserId, targetNickname;
    private String targetHeadUrl;
    /**
     * Values of the three header entries, kept so header clicks can target them after the views
     * are filled; each is overwritten only when the response contains that position.
     */
    private String rank1UserId, rank2UserId, rank3UserId;
    private String rank1HeadImage, rank2HeadImage, rank3HeadImage;
    private String rank1Nickname, rank2Nickname, rank3Nickname;

    /**
     * Value passed to getInstance and sent as sub_type; it stays 0 when no arguments exist. Only 2
     * enables avatar clicks, support buttons, row popups and the present receiver.
     */
    private int rankType;
    /**
     * userVisible and viewCreated together decide when requestRank runs: onCreateView fetches if
     * the fragment was already visible, and setUserVisibleHint fetches on each later visible
     * transition once views exist.
     */
    private boolean userVisible;
    private boolean viewCreated;

    private SVGAImageView giftSvgaView;
    private PresentReceiver presentReceiver; //广播监听超级送礼
    private PresentAdapter presentAdapter;
    private PresentPanel presentPanel;
    /**
     * Follows the panel's own onShowStart and onHideEnd callbacks rather than switchPanel, so the
     * toggle acts on what the panel reports.
     */
    private boolean panelShowing;
    /**
     * Set while a send request is in flight so repeated taps are dropped; the response handler
     * clears it as its first step, whatever the outcome.
     */
    private boolean sendingGift = false;

    /**
     * Plays a broadcast present's animation only when its sender uid equals the current target;
     * with no target set nothing plays. Example: with target 1024, a present from uid 1024 plays
     * and one from uid 7 is ignored.
     */
    private PresentReceiver.OnReceiveListener presentListener = new PresentReceiver.OnReceiveListener() {
        @Override
        public void onReceive(int callId, Present present) {
            if (present != null && !TextUtils.isEmpty(targetUserId)) {
                if (present.getSenderUid() == Integer.parseInt(targetUserId)) {
                    SVGAUtils.getInstance().addGiftData(present, giftSvgaView, getActivity());
                }
            }
        }
    };

    /**
     * Stores the rank type under the type key, which onCreateView reads back into rankType.
     */
    public static RankInfo2Fragment getInstance(int type) {
        RankInfo2Fragment fragment = new RankInfo2Fragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guard_rank2, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt("type");
        }
        // initViews sets viewCreated so a later setUserVisibleHint can fetch; if visibility came
        // first, the fetch happens here instead.
        initViews(view);
        if (userVisible)
            requestRank();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that handleRankResponse registers for rank type 2 and clears
        // the field.
        if (presentReceiver != null) {
            getActivity().unregisterReceiver(presentReceiver);
            presentReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Avatar taps open profiles only for rank type 2; openUserDetails ignores an empty id,
            // such as a position that has not been filled.
            case R.id.iv_user1:
                if (rankType == 2)
                    openUserDetails(rank1UserId);
                break;
            case R.id.iv_user2:
                if (rankType == 2)
                    openUserDetails(rank2UserId);
                break;
            case R.id.iv_user3:
                if (rankType == 2)
                    openUserDetails(rank3UserId);
                break;
            // Tab switches dim the other tab to half alpha, change the array key and refetch.
            case R.id.tv_day:
                dayView.setAlpha(1);
                monthView.setAlpha(0.5f);
                rankPeriod = "day_rank";
                requestRank();
                break;
            case R.id.tv_month:
                monthView.setAlpha(1);
                dayView.setAlpha(0.5f);
                rankPeriod = "month_rank";
                requestRank();
                break;
            // Each support button copies its header entry into the target fields before the panel
            // opens, so the send goes to that entry. The first tap loads the present list, which
            // opens the panel itself; later taps only toggle it.
            case R.id.tv_support_1:
                targetUserId = rank1UserId;
                targetHeadUrl = rank1HeadImage;
                targetNickname = rank1Nickname;
                if (presentAdapter == null) {
                    requestPresentList();
                } else {
                    switchPanel();
                }
                break;
            case R.id.tv_support_2:
                targetUserId = rank2UserId;
                targetHeadUrl = rank2HeadImage;
                targetNickname = rank2Nickname;
                if (presentAdapter == null) {
                    requestPresentList();
                } else {
                    switchPanel();
                }
                break;
            case R.id.tv_support_3:
                targetUserId = rank3UserId;
                targetHeadUrl = rank3HeadImage;
                targetNickname = rank3Nickname;
                if (presentAdapter == null) {
                    requestPresentList();
                } else {
                    switchPanel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Needs viewCreated because requestRank's response writes into the views that initViews
        // assigns.
        if (viewCreated && isVisibleToUser) {
            requestRank();
        }
    }

    /**
     * 处理天梯响应数据
     */
    private void handleRankResponse(boolean isSuccess, JSONObject jsonObject) {
        AppLog.e("aaa", "rank--->" + jsonObject);
        // Dismisses the loading dialog that requestRank opened, before any outcome branch.
        ApplicationUtil.dismissLoadingDialog();
        if (!isSuccess) {
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        } else {
            // Only code 200 with data.result 1 fills the screen and returns early; any other
            // server reply falls through to a toast with the server's desc text.
            if (jsonObject.optInt("code") == 200) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null && dataObj.optInt("result") == 1) {
                    JSONArray array = dataObj.optJSONArray(rankPeriod);
                    // rankArray collects what goes into the list adapter, while the header takes
                    // positions 0 to 2 directly from array.
                    JSONArray rankArray = new JSONArray();
                    if (array.length() > 0) {
                        AppLog.e("aaa", "array:" + array);
                        emptyLayout.setVisibility(View.GONE);
                        JSONObject object = array.optJSONObject(0);
                        // A missing sex field defaults to 1 and picks the male placeholder; any
                        // other value picks the female one, passed as the placeholder resource for
                        // the head image.
                        int headImageId1 = object.optInt("sex", 1) == 1 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
                        rank1HeadImage = object.optString("head_image");
                        ImageHelper.loadCircleImage(rank1HeadImage, headImage1, headImageId1);
                        rank1Nickname = object.optString("nickname");
                        userName1.setText(rank1Nickname);
                        rank1UserId = object.optString("user_id");
                        userIdText1.setText("ID：" + rank1UserId);
                        if (rankType == 2) {
                            supportView1.setVisibility(View.VISIBLE);
                        }
                        rankLayout1.setVisibility(View.VISIBLE);
                        // Nested length checks fill the second and third header slots only when
                        // those positions exist, and otherwise mark them INVISIBLE so the header
                        // keeps its layout. Example: two entries show slots 1 and 2 and hide slot
                        // 3.
                        if (array.length() > 1) {
                            object = array.optJSONObject(1);
                            int headImageId2 = object.optInt("sex", 1) == 1 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
                            rank2HeadImage = object.optString("head_image");
                            ImageHelper.loadCircleImage(rank2HeadImage, headImage2, headImageId2);
                            rank2Nickname = object.optString("nickname");
                            userName2.setText(rank2Nickname);
                            rank2UserId = object.optString("user_id");
                            userIdText2.setText("ID：" + rank2UserId);
                            if (rankType == 2) {
                                supportView2.setVisibility(View.VISIBLE);
                            }
                            rankLayout2.setVisibility(View.VISIBLE);
                            if (array.length() > 2) {
                                object = array.optJSONObject(2);
                                int headImageId3 = object.optInt("sex", 1) == 1 ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
                                rank3HeadImage = object.optString("head_image");
                                ImageHelper.loadCircleImage(rank3HeadImage, headImage3, headImageId3);
                                rank3Nickname = object.optString("nickname");
                                userName3.setText(rank3Nickname);
                                rank3UserId = object.optString("user_id");
                                userIdText3.setText("ID：" + rank3UserId);
                                if (rankType == 2) {
                                    supportView3.setVisibility(View.VISIBLE);
                                }
                                rankLayout3.setVisibility(View.VISIBLE);
                            } else {
                                rankLayout3.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            rankLayout2.setVisibility(View.INVISIBLE);
                            rankLayout3.setVisibility(View.INVISIBLE);
                        }
                        // With one to three entries everything fits in the header, so the adapter
                        // gets only the first entry with the flag true; with more than three it
                        // gets the entries from index 3 on with the flag false. Example: five
                        // entries put indexes 0 to 2 in the header and 3 and 4 in the list.
                        if (array.length() > 0 && array.length() <= 3) {
                            rankArray.put(array.optJSONObject(0));
                            RankItem2Adapter itemAdapter = new RankItem2Adapter(getContext(), rankArray, true, rankType);
                            rankListView.setAdapter(itemAdapter);
                            if (rankType == 2) {
                                itemAdapter.setOnPopupPanelListener(this);
                                // The receiver is registered on the first successful type 2
                                // response and kept until onDestroy; later refreshes reuse it.
                                if (presentReceiver == null) {
                                    presentReceiver = new PresentReceiver();
                                    presentReceiver.setOnReceiveListener(presentListener);
                                    IntentFilter filter = new IntentFilter("com.sercet.chat.present");
                                    getActivity().registerReceiver(presentReceiver, filter);
                                }
                            }

                        } else if (array.length() > 3) {
                            for (int i = 3; i < array.length(); i++) {
                                rankArray.put(array.optJSONObject(i));
                            }
                            RankItem2Adapter itemAdapter = new RankItem2Adapter(getContext(), rankArray, false, rankType);
                            rankListView.setAdapter(itemAdapter);
                            if (rankType == 2) {
                                itemAdapter.setOnPopupPanelListener(this);
                                if (presentReceiver == null) {
                                    presentReceiver = new PresentReceiver();
                                    presentReceiver.setOnReceiveListener(presentListener);
                                    IntentFilter filter = new IntentFilter("com.sercet.chat.present");
                                    getActivity().registerReceiver(presentReceiver, filter);
                                }
                            }
                        }
                    } else {
                        // An empty array shows the empty layout, hides all three header slots and
                        // clears the list adapter.
                        emptyLayout.setVisibility(View.VISIBLE);
                        rankLayout1.setVisibility(View.INVISIBLE);
                        rankLayout2.setVisibility(View.INVISIBLE);
                        rankLayout3.setVisibility(View.INVISIBLE);
                        rankListView.setAdapter(null);
                    }
                    return;
                }
            }
            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc"));
        }
    }

    private void initViews(View view) {
        monthView = (TextView) view.findViewById(R.id.tv_month);
        dayView = (TextView) view.findViewById(R.id.tv_day);
        rankListView = (ListView) view.findViewById(R.id.lv_guard_rank);
        noRankView = (TextView) view.findViewById(R.id.tv_no_on_rank);
        presentPanel = (PresentPanel) view.findViewById(R.id.panel);
        giftSvgaView = (SVGAImageView) view.findViewById(R.id.svga_super_gift);
        // The header is inflated against the ListView for its layout params but attached through
        // addHeaderView, so the top three scroll together with the list rows.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_rank_header, rankListView, false);
        rankListView.addHeaderView(headerView);
        rankLayout1 = (RelativeLayout) headerView.findViewById(R.id.rl_rank_1);
        rankLayout2 = (RelativeLayout) headerView.findViewById(R.id.rl_rank_2);
        rankLayout3 = (RelativeLayout) headerView.findViewById(R.id.rl_rank_3);
        headImage1 = (ImageView) headerView.findViewById(R.id.iv_user1);
        headImage2 = (ImageView) headerView.findViewById(R.id.iv_user2);
        headImage3 = (ImageView) headerView.findViewById(R.id.iv_user3);
        userName1 = (TextView) headerView.findViewById(R.id.tv_user_name_1);
        userName2 = (TextView) headerView.findViewById(R.id.tv_user_name_2);
        userName3 = (TextView) headerView.findViewById(R.id.tv_user_name_3);
        userIdText1 = (TextView) headerView.findViewById(R.id.tv_user_id_1);
        userIdText2 = (TextView) headerView.findViewById(R.id.tv_user_id_2);
        userIdText3 = (TextView) headerView.findViewById(R.id.tv_user_id_3);
        supportView1 = (TextView) headerView.findViewById(R.id.tv_support_1);
        supportView2 = (TextView) headerView.findViewById(R.id.tv_support_2);
        supportView3 = (TextView) headerView.findViewById(R.id.tv_support_3);
        // emptyLayout comes from the fragment layout, not from the header.
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_rank_empty);
        headImage1.setOnClickListener(this);
        headImage2.setOnClickListener(this);
        headImage3.setOnClickListener(this);
        supportView1.setOnClickListener(this);
        supportView2.setOnClickListener(this);
        supportView3.setOnClickListener(this);
        dayView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        // Set last, after all views are assigned, because setUserVisibleHint relies on it before
        // calling requestRank.
        viewCreated = true;
    }

    /**
     * Records a sent present as an outgoing message of content type 6 in the chat store, under the
     * current user's id and with the target's head and nickname, then asks the main activity, when
     * one exists, to reload chat data. targetUserId must hold a number here.
     */
    private void saveGiftChatMessage(String newMsg) {
        int id = Integer.parseInt(targetUserId);
        ChatMessage message = new ChatMessage(id);
        message.mContent = newMsg;
        message.mContentType = 6;
        message.mVoiceTime = 0;
        message.mPhotoType = 0;
        message.mTime = System.currentTimeMillis();
        message.mIsMine = true;
        ChatUser chatTarget = new ChatUser();
        chatTarget.mId = id;
        chatTarget.mHeadImageUrl = targetHeadUrl;
        chatTarget.mNickname = targetNickname;
        chatTarget.mMsgList.add(message);
        DaoUtils.getChatTargetManager().saveTargetLastMessage2(AppUser.getInstance().getUser().getId(), chatTarget, message);
        if(AppSys.getInstance().getMainActivity() != null) {
			AppSys.getInstance().getMainActivity().getChatManager().loadChatData(false);
		}
    }

    /**
     * Builds a Present from each JSON object in the array and skips entries that are not objects;
     * absent fields fall back to optInt's 0 and optString's empty string. Returns null for a null
     * array and an empty list for an empty one.
     */
    private List<Present> parsePresentList(JSONArray array) {
        if (array != null) {
            List<Present> presentList = new ArrayList<>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    Present present = new Present();
                    present.setId(obj.optInt("id"));
                    present.setName(obj.optString("name"));
                    present.setPrice(obj.optInt("price"));
                    present.setImg(obj.optString("img"));
                    present.setEffect_url(obj.optString("effect_url"));
                    presentList.add(present);
                }
            }
            return presentList;
        }
        return null;
    }

    private void openUserDetails(String userId) {
        if (TextUtils.isEmpty(userId))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
        ApplicationUtil.jumpToActivity(getActivity(), LdpZUserDetailsActivity.class, bundle);
    }

    /**
     * Fetches the gift list and, on a non-empty result, creates presentAdapter, wires the panel
     * and opens it. Callers only fetch while presentAdapter is null, so after a failure or an
     * empty list it stays null and the next tap tries again.
     */
    private void requestPresentList() {
        AppAsyncHttpHelper.httpsGet("/app/paycall/gift_list.php", null,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                        new StringBuilder().append("requestPresentList:").append(jsonObject);
                        if (!isSuccess) {
                            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
                        } else {
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null && dataObj.optInt("result") == 1) {
                                    JSONArray array = dataObj.optJSONArray("msg");
                                    if (array != null) {
                                        new StringBuilder().append("onHttpListener: ").append(System.currentTimeMillis());
                                        List<Present> presentList = parsePresentList(array);
                                        if(presentList != null && presentList.size() > 0) {
											presentAdapter = new PresentAdapter(getActivity(), presentList);
											// Users with sex 1 get the default panel setup; others
											// get the female mode with the configured ratio and a
											// different button label.
											if (AppUser.getInstance().getUser().getSex() == 1) {
												presentPanel.initData(presentAdapter);
											} else {
												presentPanel.setAdapter(presentAdapter, PresentPanel.UserMode.FEMALE,
														AppSys.getInstance().getUserConfigManager().getRatio(), "索要");
											}
											// Registers this fragment for onPresent, onCharge,
											// onShowStart and onHideEnd.
											presentPanel.setOnItemClickListener(RankInfo2Fragment.this);
											// 切换礼物面板，同时切换主界面的底部菜单栏
											switchPanel();
											new StringBuilder().append("onHttpListener: ").append(System.currentTimeMillis());
											return;
                                        }
                                    }
                                }
                            }
                            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc"));
                        }
                    }
                });
    }

    /**
     * Shows a loading dialog that handleRankResponse dismisses, and sends only the rank type; the
     * day or month choice is applied when the response is read.
     */
    private void requestRank() {
        ApplicationUtil.createLoadingDialog(getActivity()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("sub_type", "" + rankType);
        AppAsyncHttpHelper.httpsGet("/app/index/ranking.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                        handleRankResponse(isSuccess, jsonObject);
                    }
                });
    }


    @Override
    public void onPresent(Present present) {
        if (present == null) {
            return;
        }

        // Only users with sex 1 send from the panel here, with no callback and pid 0, so no pid
        // parameter is added.
        if (AppUser.getInstance().getUser().getSex() == 1) {
			sendPresent(present, null, 0);
		}
    }

    /**
     * Checks the local balance against price times count and guards against overlapping sends
     * before posting the send. On result 1 it animates, updates the balance, logs a chat message,
     * refreshes the backpack and calls the optional callback; on result 3 it redirects to the
     * membership screen.
     */
    public void sendPresent(final Present present,
                            final UserChatAdapter.ISendResentSuccess iSendResentSuccess, final int pid) {
        final int currentCount = AppUser.getInstance().getUser().getGiftCount();
        // Example: price 10 and count 3 cost 30, so a balance of 25 opens the membership screen
        // with the target id, or 0 when no target is set, and stops.
        final int priceCount = present.getPrice() * present.getCount();
        if (currentCount < priceCount) {//需要购买产品
            if (!TextUtils.isEmpty(targetUserId)) {
                LdpZMembershipActivity.start(getActivity(), 1, Integer.parseInt(targetUserId));
            } else {
                LdpZMembershipActivity.start(getActivity(), 1, 0);
            }
            ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.no_money_tip));
            return;
        }
        // Checked after the balance test, so an unaffordable present still redirects even while a
        // send is pending.
        if (sendingGift) {
            return;
        }
        sendingGift = true;
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("user_id", "" + targetUserId);
        params.put("gid", "" + present.getId());
        // Type 1 presents always send num 1 whatever their count; other types send their count.
        // The type itself goes out as is_backpack.
        if (present.getType() == 1) {
            params.put("num", "1");
        } else {
            params.put("num", "" + present.getCount());
        }

        params.put("is_backpack", "" + present.getType());
        // pid is optional; 0 means it is left out, as onPresent does.
        if (pid != 0) {
            params.put("pid", "" + pid);
        }
        AppAsyncHttpHelper.httpsGet("/app/paycall/send_gift.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                        // Cleared before any branch so a failed or rejected send does not block
                        // the next one.
                        sendingGift = false;
                        if (!isSuccess) {
                            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
                        } else {
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj != null) {
                                    int result = dataObj.optInt("result");
                                    if (result == 1) {
                                        // The animation plays only once the send has succeeded.
                                        SVGAUtils.getInstance().addGiftData(present, giftSvgaView, getActivity());
                                        // The local balance drops by the cost computed before the
                                        // request, not by a figure from the server. Backpack
                                        // presents (type 1) cost no coins.
                                        AppUser.getInstance().getUser().setGiftCount(present.getType() == 1 ? currentCount : currentCount - priceCount);
                                        presentPanel.setBalance(AppUser.getInstance().getUser().getGiftCount());
                                        // The stored message joins the name, an x, the count, a
                                        // <nu> separator and the image; for example Rose, 2 and
                                        // r.png give Rosex2<nu>r.png.
                                        saveGiftChatMessage(present.getName() + "x" + present.getCount()
                                                + "<nu>" + present.getImg());
                                        presentPanel.refreshBackpackGift(present);
                                        if (iSendResentSuccess != null) {
                                            iSendResentSuccess.onSuccess();
                                        }
                                        ApplicationUtil.showToast(getActivity(), "送礼成功");
                                        return;
                                    } else if (result == 3) {
                                        if (!TextUtils.isEmpty(targetUserId)) {
                                            LdpZMembershipActivity.start(getActivity(), 1, Integer.parseInt(targetUserId));
                                        } else {
                                            LdpZMembershipActivity.start(getActivity(), 1, 0);
                                        }
                                        ApplicationUtil.showToast(getActivity(), getResources().getString(R.string.no_money_tip));
                                        return;
                                    }
                                }
                            }
                            // Any other result, or a non-200 code, shows the server's desc text.
                            ApplicationUtil.showToast(getActivity(), jsonObject.optString("desc"));
                        }
                    }
                });
    }

    @Override
    public void onCharge() {
        // Opens the membership screen with the target id, or 0 without one, and closes the panel
        // if it reports itself open.
        if (!TextUtils.isEmpty(targetUserId)) {
            LdpZMembershipActivity.start(getActivity(),
                    1, Integer.parseInt(targetUserId));
        } else {
            LdpZMembershipActivity.start(getActivity(),
                    1, 0);
        }
        if (presentPanel != null && panelShowing) {
            switchPanel();
        }
    }

    @Override
    public void onShowStart() {
        panelShowing = true;
    }

    @Override
    public void onHideEnd() {
        panelShowing = false;
    }

    @Override
    public void popupPanel(String userId, String userHead, String userName) {
        targetUserId = userId;
        targetHeadUrl = userHead;
        targetNickname = userName;
        if (presentAdapter == null) {
            requestPresentList();
        } else {
            switchPanel();
        }
    }

    /**
     * Toggles by the panelShowing flag, which changes only when the panel's callbacks fire, and
     * hides the main activity's bottom tab while the panel is up, restoring it on hide. With no
     * main activity only the panel changes.
     */
    public void switchPanel() {
        if (presentPanel != null) {
            LdpZMainActivity activity = AppSys.getInstance().getMainActivity();
            if (panelShowing) {
                presentPanel.hidePanel();
                if (activity != null) {
                    activity.showBottomTab();
                }
            } else {
                presentPanel.showPanel();
                if (activity != null) {
                    activity.hideBottomTab();
                }
            }
        }
    }
}
