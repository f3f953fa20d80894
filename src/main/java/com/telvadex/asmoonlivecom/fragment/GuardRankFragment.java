/*
 * Shows the guard ranking: a header holds the first three entries and a ListView holds the rest.
 * requestRank fetches the ranking with sub_type 8 while a loading dialog is shown, and
 * handleRankResult hides the dialog, fills the header rows, and gives any entries after the third
 * to a GuardRankItemAdapter. The request is made from onCreateView or from setUserVisibleHint,
 * whichever comes once the view exists and the page is visible, and it runs again each time the
 * page becomes visible. Tapping an avatar in the header opens a detail screen, using IDs saved
 * while the header was filled.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.adatper.GuardRankItemAdapter;
import com.telvadex.asmoonlivecom.dialog.CircleLoadingDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.dravifen.lib.app.util.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 守护榜单   显示前三
 */
public class GuardRankFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The two flags together gate requestRank: whichever of onCreateView or setUserVisibleHint
     * finds both true makes the request.
     */
    private boolean userVisible;
    private boolean viewInitialized;
    private ListView rankList;
    /**
     * Created lazily by showLoading, reused for later requests, and hidden by dismissLoading.
     */
    private CircleLoadingDialog loadingDialog;
    //守护榜前三主播名字
    private TextView anchorName1;
    private TextView anchorName2;
    private TextView anchorName3;
    //守护榜前三星播币值
    private TextView guardNum1;
    private TextView guardNum2;
    private TextView guardNum3;
    //守护榜前三个用户名
    private TextView userName1;
    private TextView userName2;
    private TextView userName3;
    //守护榜前三个用户头像
    private ImageView userAvatar1;
    private ImageView userAvatar2;
    private ImageView userAvatar3;
    //守护榜前三个主播头像
    private ImageView anchorAvatar1;
    private ImageView anchorAvatar2;
    private ImageView anchorAvatar3;

    /**
     * 守护榜前三
     */
    private RelativeLayout rankItem1;
    private RelativeLayout rankItem2;
    private RelativeLayout rankItem3;

    /**
     * Saved from the latest response for onClick: each anchor ID comes from the entry's user_id,
     * and each user ID comes from the uid inside its user_info.
     */
    private String anchorId1;
    private String userId1;
    private String anchorId2;
    private String userId2;
    private String anchorId3;
    private String userId3;
    /**
     * Found in the fragment layout rather than in the header, and shown only when the ranking has
     * no entries.
     */
    private LinearLayout emptyLayout;


    /**
     * Skips the call when the dialog was never created or is not showing, so both handleRankResult
     * and onDestroy can call it.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 查询 结果
     */
    private void handleRankResult(boolean isSuccess, JSONObject response) {
        AppLog.e("aaa", "rank--->" + response);
        //对话框取消
        dismissLoading();
        // The dialog is hidden first; then, if the fragment is no longer attached, the method
        // returns before the toasts, resources and adapter need the Activity or Context.
        if (getActivity() == null) return;
        //成功
        if (isSuccess) {
            // If the code is not 200, or data is missing, or the result is not 1, the server's
            // desc is toasted; a failed request instead shows the network_err string.
            if (response.optInt("code") == 200) {
                final JSONObject dataObject = response.optJSONObject("data");
                if (dataObject != null && dataObject.optInt("result") == 1) {
                    // Each entry gives head_image, nickname, score and user_id for the anchor, and
                    // a user_info object with user_head_image, user_nickname and uid for the
                    // guarding user.
                    final JSONArray rankData = dataObject.optJSONArray("all_rank");
                    JSONArray restData = new JSONArray();
                    // With no entries, the empty layout is shown and all three header rows are
                    // hidden.
                    if (rankData.length() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        //至少有一个人,第一名
                        JSONObject item1 = rankData.optJSONObject(0);
                        //主播
                        ImageHelper.loadCircleImage(item1.optString("head_image"), anchorAvatar1,
                                R.drawable.sy_ic_head_female);
                        anchorName1.setText(item1.optString("nickname"));
                        guardNum1.setText(item1.optString("score"));
                        anchorId1 = item1.optString("user_id");
                        //用户
                        final JSONObject item1User = item1.optJSONObject("user_info");
                        ImageHelper.loadCircleImage(item1User.optString("user_head_image"), userAvatar1,
                                R.drawable.sy_ic_head_male);
                        userName1.setText(item1User.optString("user_nickname"));
                        userId1 = item1User.optString("uid");
                        rankItem1.setVisibility(View.VISIBLE);
                        // Each further row is filled only if the array is long enough; a shorter
                        // array hides the rows that have no entry.
                        if (rankData.length() > 1) {
                            //取第二名
                            JSONObject item2 = rankData.optJSONObject(1);
                            //主播
                            ImageHelper.loadCircleImage(item2.optString("head_image"), anchorAvatar2,
                                    R.drawable.sy_ic_head_female);
                            anchorName2.setText(item2.optString("nickname"));
                            guardNum2.setText(item2.optString("score"));
                            anchorId2 = item2.optString("user_id");
                            //用户
                            final JSONObject item2User = item2.optJSONObject("user_info");
                            ImageHelper.loadCircleImage(item2User.optString("user_head_image"), userAvatar2,
                                    R.drawable.sy_ic_head_male);
                            userName2.setText(item2User.optString("user_nickname"));
                            userId2 = item2User.optString("uid");
                            rankItem2.setVisibility(View.VISIBLE);
                            if (rankData.length() > 2) {
                                //取第三名
                                JSONObject item3 = rankData.optJSONObject(2);
                                //主播
                                ImageHelper.loadCircleImage(item3.optString("head_image"), anchorAvatar3,
                                        R.drawable.sy_ic_head_female);
                                anchorName3.setText(item3.optString("nickname"));
                                guardNum3.setText(item3.optString("score"));
                                anchorId3 = item3.optString("user_id");
                                //用户
                                final JSONObject item3User = item3.optJSONObject("user_info");
                                ImageHelper.loadCircleImage(item3User.optString("user_head_image"), userAvatar3,
                                        R.drawable.sy_ic_head_male);
                                userName3.setText(item3User.optString("user_nickname"));
                                userId3 = item3User.optString("uid");
                                rankItem3.setVisibility(View.VISIBLE);

                                //获取第四名以后的数据
                                if (rankData.length() > 3) {
                                    // Example: with five entries, the header shows entries 0 to 2,
                                    // and restData holds entries 3 and 4 for the list.
                                    for (int i = 3; i < rankData.length(); i++) {
                                        restData.put(rankData.optJSONObject(i));
                                    }
                                }
                            } else {
                                // INVISIBLE rather than GONE keeps the row's space, so the header
                                // keeps its height when there are fewer than three entries.
                                rankItem3.setVisibility(View.INVISIBLE);
                                //没有第三名
                            }
                        } else {
                            //没有第二名
                            rankItem2.setVisibility(View.INVISIBLE);
                            rankItem3.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        rankItem1.setVisibility(View.INVISIBLE);
                        rankItem2.setVisibility(View.INVISIBLE);
                        rankItem3.setVisibility(View.INVISIBLE);
                    }
                    //显示
                    // The list adapter is always replaced; it is empty unless there are more than
                    // three entries.
                    rankList.setAdapter(new GuardRankItemAdapter(getContext(), restData));
                } else {
                    //出现错误
                    ApplicationUtil.showToast(getActivity(), response.optString("desc"));
                }
            } else {
                //获取数据失败
                ApplicationUtil.showToast(getActivity(), response.optString("desc"));
            }
        } else {
            //获取网络数据失败
            ApplicationUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.network_err));
        }
    }

    private void initViews(View view) {
        //守护榜
        rankList = (ListView) view.findViewById(R.id.lv_guard);
        // The header is inflated with rankList as its parent but not attached, so it gets list
        // layout params. It is added before any adapter is set, because setAdapter is only called
        // in handleRankResult.
        LinearLayout header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_guard_rank_header, rankList, false);
        rankList.addHeaderView(header);
        // The footer is a plain text line, 25dp high and centered, added below the list rows.
        TextView footer = new TextView(getActivity());
        footer.setText("不定时更新，显示有效守护榜单");
        footer.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ApplicationUtil.dip2px(25)));
        footer.setTextColor(getActivity().getResources().getColor(R.color.text_bf));
        footer.setTextSize(13);
        footer.setGravity(Gravity.CENTER_HORIZONTAL);
        rankList.addFooterView(footer);
        rankItem1 = (RelativeLayout) header.findViewById(R.id.rl_guard_rank_1);
        rankItem2 = (RelativeLayout) header.findViewById(R.id.rl_guard_rank_2);
        rankItem3 = (RelativeLayout) header.findViewById(R.id.rl_guard_rank_3);
        //用户头像
        userAvatar1 = (ImageView) header.findViewById(R.id.iv_user1);
        userAvatar2 = (ImageView) header.findViewById(R.id.iv_user2);
        userAvatar3 = (ImageView) header.findViewById(R.id.iv_user3);
        //主播头像
        anchorAvatar1 = (ImageView) header.findViewById(R.id.iv_anchor1);
        anchorAvatar2 = (ImageView) header.findViewById(R.id.iv_anchor2);
        anchorAvatar3 = (ImageView) header.findViewById(R.id.iv_anchor3);
        //用户昵称
        userName1 = (TextView) header.findViewById(R.id.tv_user_name_1);
        userName2 = (TextView) header.findViewById(R.id.tv_user_name_2);
        userName3 = (TextView) header.findViewById(R.id.tv_user_name_3);
        //主播昵称
        anchorName1 = (TextView) header.findViewById(R.id.tv_anchor_name_1);
        anchorName2 = (TextView) header.findViewById(R.id.tv_anchor_name_2);
        anchorName3 = (TextView) header.findViewById(R.id.tv_anchor_name_3);
        //贡献值
        guardNum1 = (TextView) header.findViewById(R.id.tv_guard_num_1);
        guardNum2 = (TextView) header.findViewById(R.id.tv_guard_num_2);
        guardNum3 = (TextView) header.findViewById(R.id.tv_guard_num_3);
        // Each anchor and user avatar pair in the header shares a case in onClick.
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_rank_empty);
        anchorAvatar1.setOnClickListener(this);
        anchorAvatar2.setOnClickListener(this);
        anchorAvatar3.setOnClickListener(this);
        userAvatar1.setOnClickListener(this);
        userAvatar2.setOnClickListener(this);
        userAvatar3.setOnClickListener(this);
        // Set last, so setUserVisibleHint can only start a request once every view field above has
        // been assigned.
        viewInitialized = true;
    }

    /**
     * 请求守护榜单
     */
    private void requestRank() {
        // The dialog is shown before the request and hidden in handleRankResult on both success
        // and failure.
        showLoading();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("sub_type", "8");
        AppAsyncHttpHelper.httpsGet("/app/index/ranking.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject response) {
                //数据结果处理
                handleRankResult(isSuccess, response);
            }
        });
    }

    /**
     * 查看用户详情
     */
    private void openUserDetail(String id) {
        // Null or empty IDs, such as those of rows that were never filled, open nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("USER_ID", id);
        ApplicationUtil.jumpToActivity(getActivity(), LdpZUserDetailsActivity.class, bundle);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CircleLoadingDialog(getActivity());
            // Not cancelable, so the user cannot dismiss it by hand; it closes when the reply
            // arrives or in onDestroy.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Takes no arguments; all of its data comes from requestRank.
     */
    public static GuardRankFragment getInstance() {
        return new GuardRankFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_anchor1:
            case R.id.iv_user1:
                //第一名
                if (AppUser.getInstance().getUser().getSex() == 1) {
                    openUserDetail(anchorId1);
                } else {
                    openUserDetail(userId1);
                }
                break;
            case R.id.iv_anchor2:
            case R.id.iv_user2:
                //第二名
                if (AppUser.getInstance().getUser().getSex() == 1) {
                    openUserDetail(anchorId2);
                } else {
                    openUserDetail(userId2);
                }
                break;
            case R.id.iv_anchor3:
            case R.id.iv_user3:
                //第三名
                if (AppUser.getInstance().getUser().getSex() == 1) {
                    openUserDetail(anchorId3);
                } else {
                    openUserDetail(userId3);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guard_rank, container, false);
        initViews(view);
        // This covers the case where the page was marked visible before its view existed, when
        // setUserVisibleHint could not yet make the request.
        if (userVisible) {
            requestRank();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        userVisible = isVisible;
        // This refetches every time the page becomes visible again after the view is built, so the
        // ranking is reloaded on each return.
        if (viewInitialized && isVisible) {
            requestRank();
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that may still be showing for a request whose reply has not arrived yet.
        dismissLoading();
        super.onDestroy();
    }
}
