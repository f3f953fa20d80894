/*
 * Lists dating contacts, each with an avatar, a nickname, an age with a gender icon and a
 * flower-gift button. The adapter itself handles clicks on the avatar and the gift button. Each of
 * those views carries its MineDate as a tag, and onClick reads it back to either open the user's
 * detail page or start the flower flow. Sending a flower goes through a confirmation ThemeDialog
 * and then a POST to the send_gift endpoint. On success the item's send_gift flag is set to "1"
 * and the list is redrawn, which puts the button into its sent state. The signed-in user from
 * AppUser supplies the placeholder choice and the request's uid, and is updated with the returned
 * gift count.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.bean.MineDate;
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

public class MineDateAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Backing list. It must be non-null, since getCount calls size on it directly. It is also
     * searched after a successful gift so the matching item can be marked as sent.
     */
    private List<MineDate> dates;

    public MineDateAdapter(Context context, List<MineDate> dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_mine_date_items, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (getCount() > 0) {
            MineDate date = dates.get(position);
            int defaultResId;
            // The placeholder avatar shows the opposite sex of the signed-in user. A female user
            // sees the male default; anyone else sees the female default.
            if (AppUser.getInstance().getUser().getSex() == User.FEMALE) {
                defaultResId = R.drawable.sy_ic_head_male;
            } else {
                defaultResId = R.drawable.sy_ic_head_female;
            }
            ImageHelper.loadCircleImage(date.getHead_image(), holder.icon, defaultResId);
            holder.nick.setText(date.getNickname());
            holder.age.setText(date.getAge() + "岁");
            // Sex "2" selects gender drawable 2. Any other value, including null, uses drawable 1.
            if ("2".equals(date.getSex())) {
                holder.age.setCompoundDrawables(ApplicationUtil.getGenderDrawable(convertView.getContext(), 2), null, null, null);
            } else {
                holder.age.setCompoundDrawables(ApplicationUtil.getGenderDrawable(convertView.getContext(), 1), null, null, null);
            }
            // A send_gift value of "1" means a flower was already sent: the button shows the sent
            // label, a pink background and white text. Otherwise it shows the send label, a
            // selector background and a state-based text color from getTextColorSelector. Both
            // branches set all three properties so a recycled row does not keep the previous
            // item's look.
            if (date.getSend_gift().equals("1")) {
                holder.giftButton.setText("已送");
                holder.giftButton.setBackgroundResource(R.drawable.sy_btn_pink_selected);
                holder.giftButton.setTextColor(ApplicationUtil.getColor(R.color.white, convertView.getContext()));
            } else {
                holder.giftButton.setText("送花");
                holder.giftButton.setBackgroundResource(R.drawable.sy_text_vip_purchase_bg_selector);
                holder.giftButton.setTextColor(getTextColorSelector());
            }
            // The item is re-tagged on every bind, so a recycled button or avatar always resolves
            // to the item it currently shows. The adapter is the one click handler shared by all
            // rows.
            holder.giftButton.setTag(date);
            holder.giftButton.setOnClickListener(this);
            holder.icon.setTag(date);
            holder.icon.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        MineDate date = (MineDate) v.getTag();
        if (date != null) {
            // The gift button is a TextView and the avatar is an ImageView, so the view's type
            // decides the action. An item already marked as sent only gets a toast.
            if (v instanceof TextView) {
                if (date.getSend_gift().equals("1")) {
                    ApplicationUtil.showToast(context, "该对象已经送过鲜花了");
                    return;
                }
                sendFlower(date);
            } else if (v instanceof ImageView) {
                Bundle bundle = new Bundle();
                // The detail page receives the contact's id under the USER_ID key.
                bundle.putString("USER_ID", date.getId());
                ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
            }
        }

    }

    /**
     * Looks up a row's child views once, right after inflation, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView nick;
        public TextView age, status;
        public TextView giftButton;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.img_icon);
            nick = (TextView) view.findViewById(R.id.tv_nick);
            age = (TextView) view.findViewById(R.id.tv_age);
            status = (TextView) view.findViewById(R.id.tv_status);
            giftButton = (TextView) view.findViewById(R.id.tv_gift);
        }
    }

    /**
     * Asks for confirmation before spending a flower. Only the second dialog item (position 1)
     * sends the request; any other position does nothing here.
     */
    private void sendFlower(final MineDate date) {
        new ThemeDialog(this.context)
                .setMessageTips("赠送一朵鲜花，可在女生应邀列表中优先显示?")
                .setItems(new String[]{"取消", "赠送"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(int position) {
                        if (position == 1) {
                            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                            // The request sends the signed-in user as uid, the contact as
                            // receive_uid, a count of "1", a type of "3" and a vid of "0".
                            params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
                            params.put("vid", "0");
                            params.put("receive_uid", date.getId());
                            params.put("count", "1");
                            params.put("type", "3");
                            // The loading dialog is shown before the POST and dismissed first
                            // thing in the callback, whether or not the call succeeded.
                            ApplicationUtil.createLoadingDialog(context).show();
                            AppAsyncHttpHelper.httpsPost("/app/user/send_gift.php",
                                    params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                        @Override
                                        public void onHttpListener(boolean success, JSONObject jsonObject) {
                                            ApplicationUtil.dismissLoadingDialog();
                                            // Success needs both a successful transport and a
                                            // response code of 200. Anything else shows the
                                            // network error text.
                                            if (success && jsonObject.optInt("code", -1) == 200) {
                                                try {
                                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                                    int result = jsonData.optInt("result", -1);
                                                    // A result of 1 means the gift went through, and a
                                                    // result of 3 leads to the not-enough-flowers path.
                                                    // Any other result value is ignored without
                                                    // feedback.
                                                    if (result == 1) {
                                                        JSONObject msg = jsonData.getJSONObject("msg");
                                                        // The server's gift count is copied into the cached
                                                        // user profile.
                                                        int giftCount = msg.getInt("user_gift_count");
                                                        AppUser.getInstance().getUser().setGiftCount(giftCount);
                                                        // The item is found again in the list and flagged as
                                                        // sent. notifyDataSetChanged then rebinds the rows
                                                        // so the button shows its sent state.
                                                        int index = dates.indexOf(date);
                                                        MineDate mineDate = dates.get(index);
                                                        mineDate.setSend_gift("1");
                                                        notifyDataSetChanged();
                                                        ApplicationUtil.showToast(context,
                                                                "送礼成功，您将在对方应邀列表中优先显示");
                                                    } else if (result == 3) {
                                                        showNoFlowerTip();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                String errorTip = context.getResources().getString(R.string.network_err);
                                                ApplicationUtil.showToast(context, errorTip);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                })
                .show();

    }

    private ColorStateList getTextColorSelector() {
        ColorStateList colorStateList;
        // From API 23 the theme-aware getColorStateList overload is used; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorStateList = context.getResources().getColorStateList(R.color.sy_text_vip_purchase_selector, context.getTheme());
        } else {
            colorStateList = context.getResources().getColorStateList(R.color.sy_text_vip_purchase_selector);
        }
        return colorStateList;
    }

    /**
     * 提示鲜花不足并跳转到会员页
     */
    private void showNoFlowerTip() {
        ApplicationUtil.showToast(context, "鲜花数量不足");
        Bundle bundle = new Bundle();
        // The membership page is opened with orderFromType set to 24 in its bundle.
        bundle.putInt("orderFromType", 24);
        ApplicationUtil.jumpToActivity(context, LdpZMembershipActivity.class, bundle);
    }

}
