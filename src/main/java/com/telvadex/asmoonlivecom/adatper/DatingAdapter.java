/*
 * Binds a list of DatingUser records to recycled ListView rows and handles the invite button on
 * each row. getView inflates a row once and keeps its child views in a DatingItemHolder stored as
 * the row's tag. It then fills the avatars, the text and the invite button for that position. A
 * tap carries the row's DatingUser through the button tag to one shared listener. The listener
 * checks the current user's profile and VIP status, then shows a dialog or sends an invite whose
 * reply onInviteResponse reports as a toast.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZPersonalActivity;
import com.telvadex.asmoonlivecom.bean.DatingUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会列表适配器
 *
 */
public class DatingAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference and replaced by setDataSource; every bind method indexes into it by
     * position, so it must not be null while the adapter is attached.
     */
    private List<DatingUser> dataSource;

    /**
     * One listener serves all rows; it learns which row was tapped from the DatingUser that
     * bindInviteButton put in the button's tag, and ignores a null tag.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatingUser datingUser = (DatingUser) v.getTag();
            if (datingUser != null) {
                User user = AppUser.getInstance().getUser();
                // The profile is checked before VIP status, so an incomplete non-VIP user sees the
                // profile dialog; the invite goes out only when all three profile parts are
                // complete and the user is VIP.
                boolean isCompleteProfile = user.isCompleteContact()
                        && user.isCompleteLivingPlace()
                        && user.isCompleteDetails();
                if (!isCompleteProfile) {
                    showCompleteProfileDialog();
                } else {
                    if (user.isVip()) {
                        sendInvite(datingUser);
                    } else {
                        showVipDialog();
                    }
                }
            }
        }
    };

    private DatingAdapter() {}

    /**
     * Each label gets a fixed prefix; the invitee count is the size of the invitee list, so three
     * invitees show 3 before the suffix.
     */
    private void bindText(int position, DatingItemHolder holder) {
        holder.timeView.setText("时间：" + dataSource.get(position).getDate());
        holder.placeView.setText("地点：" + dataSource.get(position).getPlace());
        holder.contentView.setText("内容：" + dataSource.get(position).getContent());
        holder.inviteeCountView.setText(dataSource.get(position).getInvitee().size() + "人应邀：");
        holder.nickView.setText(dataSource.get(position).getNickname());
        holder.titleView.setText("主题：" + dataSource.get(position).getTitle());
    }

    /**
     * Sends the current user's id as uid plus the record's id and did; the loading dialog shown
     * here is dismissed first in onInviteResponse.
     */
    private void sendInvite(DatingUser datingUser) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", datingUser.getId());
        params.put("did", datingUser.getDid());

        ApplicationUtil.createLoadingDialog(inflater.getContext()).show();
        AppAsyncHttpHelper.httpsGet("/app/date/invite.php", params,
                new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject json) {
                        onInviteResponse(success, json);
                    }
                });
    }

    /**
     * Rows are recycled, so visibility, tag and listener are set on every bind; INVISIBLE keeps
     * the button's space so rows line up, and an invisible view takes no clicks.
     */
    private void bindInviteButton(int position, DatingItemHolder holder) {
        dataSource.get(position).getSex();
        if (dataSource.get(position).getShow_invite() != 0) {
            holder.inviteButton.setVisibility(View.VISIBLE);
            holder.inviteButton.setTag(dataSource.get(position));
            holder.inviteButton.setOnClickListener(inviteClickListener);
        } else {
            holder.inviteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The main avatar's placeholder follows the record's sex: "2" uses the female image, anything
     * else the male one. After this branch inviteePlaceholderRes holds the male image for "2" and
     * the female image otherwise.
     */
    private void bindAvatars(int position, DatingItemHolder holder) {
        List<DatingUser.Invitee> inviteeList = dataSource.get(position).getInvitee();

        int inviteePlaceholderRes;
        String user_avatar_url = dataSource.get(position).getHead_image();
        if ("2".equals(dataSource.get(position).getSex())) {
            inviteePlaceholderRes = R.drawable.sy_ic_head_female;
            ImageHelper.loadCircleImage(user_avatar_url, holder.avatarView, R.drawable.sy_ic_head_female);
            inviteePlaceholderRes = R.drawable.sy_ic_head_male;
        } else {
            inviteePlaceholderRes = R.drawable.sy_ic_head_female;
            ImageHelper.loadCircleImage(user_avatar_url, holder.avatarView, R.drawable.sy_ic_head_male);
        }

        // Draws only as many invitees as there are slots; with 13 slots, 5 invitees give total 5
        // and 20 invitees give 13.
        int total = Math.min(inviteeList.size(), holder.avatarContainer.getChildCount());
        for (int i = 0; i < total; i++) {
            ImageView invitee_avatar = (ImageView) holder.avatarContainer.getChildAt(i);
            String invitee_avatar_url = inviteeList.get(i).getHead_image();
            ImageHelper.loadCircleImage(invitee_avatar_url, invitee_avatar, inviteePlaceholderRes);
            invitee_avatar.setVisibility(View.VISIBLE);
        }

        // Hides slots from total up to index 12 so a recycled row keeps no avatars from an earlier
        // record; with total 5, slots 5 to 12 become GONE. The container must hold 13 child views.
        if (total < 13) {
            for (int i = total; i < 13; i++) {
                ImageView invitee_avatar = (ImageView) holder.avatarContainer.getChildAt(i);
                invitee_avatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A transport failure shows the network error text, and a code other than 200 shows desc,
     * falling back to that text. With 200 only a data.result of 1 shows a toast; a missing data
     * object throws JSONException, which is caught and printed.
     */
    private void onInviteResponse(boolean success, JSONObject json) {
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this.context,
                    this.context.getResources().getString(R.string.network_err));
        } else {
            int code = json.optInt("code", -1);
            if (code != 200) {
                ApplicationUtil.showToast(this.context, json.optString("desc", this.context
                        .getResources().getString(R.string.network_err)));
            } else {
                try {
                    int invite_result = json.getJSONObject("data").optInt("result", -1);
                    if (invite_result == 1) {
                        ApplicationUtil.showToast(inflater.getContext(), "应邀成功，可在我的约会中查看进展！！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示完善个人资料的Dialog
     */
    private void showCompleteProfileDialog() {
        new ThemeDialog(inflater.getContext())
                .setMessageTips("需要完整填写资料才可以发布哦。")
                .setItems(new String[]{"先逛逛", "完善资料"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        // Only item 1, the second button, opens the personal profile screen; item
                        // 0 triggers nothing here.
                        if (position == 1) {
                            ApplicationUtil.jumpToActivity(inflater.getContext(),
                                    LdpZPersonalActivity.class,
                                    null);
                        }
                    }
                })
                .show();
    }

    private void showVipDialog() {
        String[] sex = {"美眉", "帅哥"};
        // The current user's sex value picks the wording: 1 selects the first word and 2 the
        // second, so other values fall outside the array.
        int position = AppUser.getInstance().getUser().getSex() - 1;
        new ThemeDialog(inflater.getContext())
                .setMessageTips("只有会员才可以应邀哦，赶紧开通会员，和周围的" + sex[position] + "开启浪漫的约会吧！")
                .setItems(new String[]{"考虑一下", "马上开通"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderFromType", 3);//开通会员跳转标记
                            ApplicationUtil.jumpToActivity(
                                    inflater.getContext(),
                                    LdpZMembershipActivity.class,
                                    bundle);
                        }
                    }
                })
                .show();
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the list view asks getCount
     * and getView again.
     */
    public void setDataSource(List<DatingUser> dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    public DatingAdapter(Context context, List<DatingUser> dataSource) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is built only when a row is inflated and then reused through the view tag, so
     * findViewById runs once per row view; the getCount check skips binding on an empty list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_dating_items, parent, false);
            DatingItemHolder holder = new DatingItemHolder(convertView);
            convertView.setTag(holder);
        }

        DatingItemHolder holder = (DatingItemHolder) convertView.getTag();
        if (getCount() > 0) {
            bindAvatars(position, holder);
            bindText(position, holder);
            bindInviteButton(position, holder);
        }

        return convertView;
    }

    static class DatingItemHolder {
        public TextView timeView;
        public TextView nickView;
        public TextView contentView;
        public TextView titleView;
        public TextView placeView;
        public TextView inviteeCountView;
        public TextView inviteButton;

        public ImageView avatarView;
        public LinearLayout avatarContainer;

        private DatingItemHolder() {}

        /**
         * Looks up every child of an activity_dating_items row once; the private no-argument
         * constructor leaves this as the only way to build a holder.
         */
        DatingItemHolder(View convertView) {
            this.timeView = (TextView) convertView.findViewById(R.id.tv_publish_time);
            this.nickView = (TextView) convertView.findViewById(R.id.tv_nick);
            this.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            this.titleView = (TextView) convertView.findViewById(R.id.tv_summary);
            this.placeView = (TextView) convertView.findViewById(R.id.tv_place);
            this.inviteeCountView = (TextView) convertView.findViewById(R.id.tv_acceptor_num);
            this.inviteButton = (TextView) convertView.findViewById(R.id.btn_accept);

            this.avatarView = (ImageView) convertView.findViewById(R.id.img_icon);
            this.avatarContainer =
                    (LinearLayout) convertView.findViewById(R.id.ll_acceptor_container);
        }
    }
}
