/*
 * Renders a user's profile page as a list of sections. Each item's type number picks one of six
 * holder kinds, and each holder's setData parses the item's content string (JSON) into one
 * section: signature and guard, intimate-rank avatars, impression labels, base profile fields,
 * received gifts, or evaluations. All holders share the adapter's context and userId fields. The
 * base profile holder also runs a network flow to reveal a contact. It checks noble status,
 * queries the server, and then shows the contact, an account dialog, or a pay dialog. The pay
 * dialog refreshes the gift balance, posts a charge, and repeats the query.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZBaseActivity;
import com.telvadex.asmoonlivecom.activity.LdpZIntimateRankActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMembershipActivity;
import com.telvadex.asmoonlivecom.activity.LdpZMyGuardActivity;
import com.telvadex.asmoonlivecom.activity.LdpZReceivedGiftActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.bean.UserEvaluate;
import com.telvadex.asmoonlivecom.bean.UserInfoBean;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.YListView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.library.flowlayout.FlowLayout;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe: 美女详情页面适配器
 */
public class UserInfoAdapter extends RecyclerArrayAdapter<UserInfoBean> {


    /**
     * Used for strings, dialogs and starting activities. checkContact casts it to LdpZBaseActivity
     * to get a fragment manager, so it must be that activity type whenever the contact buttons can
     * be pressed.
     */
    Context context;
    /**
     * Id of the profile being shown. It is passed to the rank and gift screens and sent as user_id
     * in the contact and charge requests. It stays 0 when the one-argument constructor is used.
     */
    private int userId;

    public UserInfoAdapter(Context context, int userId) {
        super(context);
        this.context = context;
        this.userId = userId;
    }

    /**
     * Leaves userId at its default 0, so any request or screen that reads it gets 0.
     */
    public UserInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Passes item types 0 to 5 straight through as view types. Any other value becomes -1, which
     * falls to the default branch of OnCreateViewHolder.
     */
    @Override
    public int getViewType(int position) {
        int type = getItem(position).getType();
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return 1;
        } else if (type == 2) {
            return 2;
        } else if (type == 3) {
            return 3;
        } else if (type == 4) {
            return 4;
        } else if (type == 5) {
            return 5;
        }
        return -1;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type builds a fresh holder with its own layout. The default branch means an
        // unknown item type (for example 7, mapped to -1) is shown with SubEvaluateHolder.
        switch (viewType) {
            case 0:
                return new SignatureHolder(parent);
            case 1:
                return new Close2MeHolder(parent);
            case 2:
                return new ImpressHolder(parent);
            case 3:
                return new BaseInfoHolder(parent);
            case 4:
                return new GiftHolder(parent);
            case 5:
                return new EvaluateHolder(parent);
            default:
                return new SubEvaluateHolder(parent);
        }
    }

    /**
     * 签名，守护
     */
    public class SignatureHolder extends BaseViewHolder<UserInfoBean> {

        RelativeLayout guardLayout;
        ImageCircleView guardHeadView;
        TextView noGuardView, guardNameView, guardNumView, signatureView;
        LinearLayout signatureLayout;

        public SignatureHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_signature);
            guardLayout = $(R.id.rl_guard);
            guardHeadView = $(R.id.iv_guard_head);
            noGuardView = $(R.id.tv_no_guard);
            guardNameView = $(R.id.tv_guard_name);
            guardNumView = $(R.id.tv_guard_num);
            signatureLayout = $(R.id.ll_signature);
            signatureView = $(R.id.tv_signature);

            // The guard row is made visible only when the preference helper is not in verifying
            // mode. Otherwise it keeps whatever visibility its layout declares.
            if (!PreferenceHelper.getInstance().isVerifying()) {
                guardLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            // The content is expected to be a JSON object with signature, guard, id and head_image
            // keys.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String signature = jsonObject.optString("signature");
            // An empty or missing signature hides the whole signature block, so a recycled holder
            // does not keep an earlier signature.
            if (!TextUtils.isEmpty(signature)) {
                signatureView.setText(signature);
                signatureLayout.setVisibility(View.VISIBLE);
            } else {
                signatureLayout.setVisibility(View.GONE);
            }
            // With a guard object, the guard's head, nickname and gold amount are shown, and the
            // gold is inserted into guard_num_is and rendered as HTML. Without one, the count is
            // hidden and the name view shows the no_guard_yet text.
            JSONObject guardObject = jsonObject.optJSONObject("guard");
            if (guardObject != null) {
                ImageHelper.loadImage(guardObject.optString("head_image"), guardHeadView, R.drawable.sy_ic_head_male);
                guardNameView.setText(guardObject.optString("nickname"));
                guardNumView.setText(Html.fromHtml(context.getResources().getString(R.string.guard_num_is, guardObject.optString("gold"))));
                guardNumView.setVisibility(View.VISIBLE);
                noGuardView.setVisibility(View.GONE);
            } else {
                noGuardView.setVisibility(View.VISIBLE);
                guardNumView.setVisibility(View.GONE);
                guardNameView.setText(context.getResources().getString(R.string.no_guard_yet));
            }
            // id and head_image are copied into finals so the click listener can read them. The
            // listener is replaced on every bind, so it always carries the values of the item last
            // bound.
            final int id = jsonObject.optInt("id");
            final String headImage = jsonObject.optString("head_image");
            // Opens the guard screen with string extras: the fixed type "1", this item's id, and
            // its head image.
            $(R.id.rl_guard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("user_id", String.valueOf(id));
                    bundle.putString("user_head_img", headImage);
                    ApplicationUtil.jumpToActivity(context, LdpZMyGuardActivity.class, bundle);
                }
            });
        }
    }

    /**
     * 贴贴
     */
    public class Close2MeHolder extends BaseViewHolder<UserInfoBean> {

        GridView gridView;
        Close2MeAdapter adapter;

        public Close2MeHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_close2me);
            gridView = $(R.id.gv_close_2_me);
            // The click target is set once in the constructor and uses the adapter's userId, not
            // anything from the item content.
            $(R.id.v_close_2_me_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", userId);
                    ApplicationUtil.jumpToActivity(context, LdpZIntimateRankActivity.class, bundle);
                }
            });
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            // The content is expected to be a JSON array of objects with head_image. If parsing
            // fails, jsonArray stays null and the grid gets an empty list.
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(data.getContent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<String> strings = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    strings.add(object.optString("head_image"));
                }
            }
            // A new grid adapter is built on every bind, replacing whatever a recycled holder
            // showed before.
            adapter = new Close2MeAdapter(context, strings);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * 印象标签
     */
    public class ImpressHolder extends BaseViewHolder<UserInfoBean> {

        FlowLayout flowLayout;
        LabelAdapter labelAdapter;

        public ImpressHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_impress);
            flowLayout = $(R.id.flow_user_detail);
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            // Gson returns null for empty content, and the null check below then leaves labelList
            // empty.
            List<ImpressLabel> objects = new Gson().fromJson(data.getContent(), new TypeToken<List<ImpressLabel>>() {
            }.getType());
            List<ImpressLabel> labelList = new ArrayList<>();
            // 显示前三个标签
            if (objects != null) {
                // The loop stops at whichever limit comes first. For example, 5 labels give the
                // first 3, and 2 labels give both.
                for (int i = 0; i < objects.size() && i < 3; i++) {
                    labelList.add(objects.get(i));
                }
            }
            labelAdapter = new LabelAdapter(context, labelList);
            flowLayout.setAdapter(labelAdapter);
        }
    }

    /**
     * 个人资料
     */
    public class BaseInfoHolder extends BaseViewHolder<UserInfoBean> {

        TextView heightView, ageView, constellationView, hometownView, jobView, emotionView;

        public BaseInfoHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_base);
            heightView = $(R.id.tv_height);
            ageView = $(R.id.tv_age);
            constellationView = $(R.id.tv_constellation);
            hometownView = $(R.id.tv_hometown);
            jobView = $(R.id.tv_job);
            emotionView = $(R.id.tv_emotion);
            // The WeChat button passes type 0 and the QQ button passes type 2. The type 1 (phone)
            // branches below are never reached from this holder.
            $(R.id.tv_check_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkContact(0);
                }
            });
            $(R.id.tv_check_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkContact(2);
                }
            });
        }

        /**
         * Adds the cm unit only when the value lacks it. For example, "170" and "170cm" both show
         * as 身高 170cm, while an empty value shows 身高 cm.
         */
        private void setHeight(String s) {
            if (s.contains("cm")) {
                heightView.setText("身高 " + s);
            } else {
                heightView.setText("身高 " + s + "cm");
            }
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getContent());
                // Every field is set inside the try, so if the content fails to parse, none of the
                // fields change and a recycled holder keeps its old text.
                setHeight(jsonObject.optString("height"));
                ageView.setText("年龄 " + jsonObject.optString("age"));
                jsonObject.optString("bust");
                String constellation = jsonObject.optString("constellation");
                if (!TextUtils.isEmpty(constellation)) {
                    // The pattern accepts an optional sign followed by digits only, such as "3" or
                    // "-12". Any such numeric value, like an empty one, shows the fixed 摩羯座 text
                    // instead of the raw value.
                    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
                    if (pattern.matcher(constellation).matches()) {
                        constellationView.setText("星座 摩羯座");
                    } else {
                        constellationView.setText("星座 " + constellation);
                    }
                } else {
                    constellationView.setText("星座 摩羯座");
                }
                hometownView.setText("家乡 " + jsonObject.optString("origin_place"));
                jobView.setText("职业 " + jsonObject.optString("work"));
                emotionView.setText("情感 " + jsonObject.optString("emotion"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Users whose noble value is 0 get a recharge dialog and no request is made. Everyone else
         * sends a GET with user_id and type, and the loading dialog is dismissed in the callback
         * before the response is handled.
         */
        private void checkContact(int type) {
            if (AppUser.getInstance().getUser().getNoble() == 0) {//不是vip
                RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, context.getString(R.string.check_contact_need_vip), context.getString(R.string.buy_vip), 2, 2);
                DialogFragmentHelper.showDialogFragment(((LdpZBaseActivity) context).getSupportFragmentManager(), dialogFragment);
            } else {
                AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
                params.put("user_id", userId + "");
                params.put("type", type + "");
                ApplicationUtil.createLoadingDialog(context).show();
                // The type variable is read inside the anonymous listener, so it must stay
                // effectively final.
                AppAsyncHttpHelper.httpsGet("/app/index/user_check_weixin.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                    @Override
                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                        ApplicationUtil.dismissLoadingDialog();
                        handleCheckWeixin(success, jsonObject, type);
                    }
                });
            }

        }

        /**
         * Reached from the contact query. A failed request or a code other than 200 shows a toast
         * and stops; the toast uses the server's desc when present.
         */
        private void handleCheckWeixin(boolean success, JSONObject jsonObject, final int type) {
            AppLog.d("aaa", "USER_CHECK_WEIXIN:" + jsonObject);
            if (!success) {
                ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                return;
            }

            if (jsonObject.optInt("code") != 200) {
                ApplicationUtil.showToast(context, jsonObject.optString("desc", context.getResources().getString(R.string.network_err)));
                return;
            }

            try {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // The contact is picked from msg by type: 0 reads weixin, 1 reads phone, 2
                    // reads qq. Any other type gives null. The value is captured as final for the
                    // nested listeners below.
                    final JSONObject msg = data.optJSONObject("msg");
                    final String contact;
                    switch (type) {
                        case 0:
                            contact = msg.optString("weixin");
                            break;
                        case 1:
                            contact = msg.optString("phone");
                            break;
                        case 2:
                            contact = msg.optString("qq");
                            break;
                        default:
                            contact = null;
                            break;
                    }
                    // result 1 shows the contact, 2 opens the account dialog, and 3 opens a pay
                    // dialog. Any other result does nothing visible.
                    int result = data.optInt("result");
                    if (result == 1) {
                        showContactDialog(type, contact);
                    } else if (result == 2) {
                        AppSys.getInstance().showAccountDialog();
                    } else if (result == 3) {
                        // The pay dialog's wording and price depend on type, and the price is the
                        // per-type gift count stored in the preference helper.
                        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
                        dialog.setContentView(R.layout.dialog_pay_for_check_wx);
                        TextView checkTypeTv = (TextView) dialog.findViewById(R.id.tv_check_type);
                        TextView checkMoneyTv = (TextView) dialog.findViewById(R.id.tv_gold);
                        switch (type) {
                            case 0:
                                checkTypeTv.setText(Html.fromHtml(context.getString(R.string.check_anchor_contact, "微信号")));
                                checkMoneyTv.setText(Html.fromHtml(context.getString(R.string.gold_count_red, PreferenceHelper.getInstance().getWeiXinGiftCount())));
                                break;
                            case 1:
                                checkTypeTv.setText(Html.fromHtml(context.getString(R.string.check_anchor_contact, "手机号")));
                                checkMoneyTv.setText(Html.fromHtml(context.getString(R.string.gold_count_red, PreferenceHelper.getInstance().getPhoneGiftCount())));
                                break;
                            case 2:
                                checkTypeTv.setText(Html.fromHtml(context.getString(R.string.check_anchor_contact, "QQ号")));
                                checkMoneyTv.setText(Html.fromHtml(context.getString(R.string.gold_count_red, PreferenceHelper.getInstance().getQqGiftCount())));
                                break;
                        }
                        // Confirming dismisses the dialog and first re-fetches the user's info, so
                        // the local gift balance is current before deciding whether to charge.
                        dialog.findViewById(R.id.tv_check).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                AppAsyncHttpHelper.httpsGet("/app/user/my_info.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                                    @Override
                                    public void onHttpListener(boolean success, JSONObject jsonObject) {
                                        // Nothing happens if this refresh fails or returns a code
                                        // other than 200. A result of 2 opens the account dialog
                                        // instead of charging.
                                        if (success && jsonObject.optInt("code") == 200) {
                                            JSONObject data = jsonObject.optJSONObject("data");
                                            if (data.optInt("result") == 2) {
                                                AppSys.getInstance().showAccountDialog();
                                            } else {
                                                // The server's gift_count string is parsed to an int
                                                // and written to the cached user, replacing the
                                                // local balance.
                                                String gold = data.optJSONObject("msg").optString("gift_count");
                                                AppUser.getInstance().getUser().setGiftCount(Integer.parseInt(gold));
                                                int needJudge = 0;
                                                switch (type) {
                                                    case 0:
                                                        needJudge = PreferenceHelper.getInstance().getWeiXinGiftCount();
                                                        break;
                                                    case 1:
                                                        needJudge = PreferenceHelper.getInstance().getPhoneGiftCount();
                                                        break;
                                                    case 2:
                                                        needJudge = PreferenceHelper.getInstance().getQqGiftCount();
                                                        break;
                                                }
                                                // A user who can afford the price is only told there
                                                // is no contact when it is empty, and no charge is
                                                // made. For example, with price 50, balance 80 and
                                                // an empty contact, the user gets the toast. With
                                                // balance 30, chargeContact runs anyway and the
                                                // server's reply decides what follows. Any non-empty
                                                // contact also goes to chargeContact.
                                                if (AppUser.getInstance().getUser().getGiftCount() >= needJudge && TextUtils.isEmpty(contact)) {
                                                    switch (type) {
                                                        case 0:
                                                            ApplicationUtil.showToast(context, "该美女暂无微信号哦~");
                                                            break;
                                                        case 1:
                                                            ApplicationUtil.showToast(context, "该美女暂无手机号哦~");
                                                            break;
                                                        case 2:
                                                            ApplicationUtil.showToast(context, "该美女暂无QQ号哦~");
                                                            break;
                                                    }
                                                } else {
                                                    chargeContact(type);
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts a charge for the profile user. sub_type and money are chosen by type, and money is
         * the same per-type price shown in the pay dialog. A type outside 0 to 2 sends only
         * user_id.
         */
        final void chargeContact(final int type) {
            AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
            params.put("user_id", userId + "");
            switch (type) {
                case 0:
                    params.put("sub_type", "36");
                    params.put("money", PreferenceHelper.getInstance().getWeiXinGiftCount() + "");
                    break;
                case 1:
                    params.put("sub_type", "38");
                    params.put("money", PreferenceHelper.getInstance().getPhoneGiftCount() + "");
                    break;
                case 2:
                    params.put("sub_type", "40");
                    params.put("money", PreferenceHelper.getInstance().getQqGiftCount() + "");
                    break;
            }

            // The loading dialog shown here is dismissed in the callback before handleCharge runs.
            ApplicationUtil.createLoadingDialog(context).show();
            AppAsyncHttpHelper.httpsPost("/app/paycall/charge.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

                @Override
                public void onHttpListener(boolean success, JSONObject jsonObject) {
                    ApplicationUtil.dismissLoadingDialog();
                    handleCharge(success, jsonObject, type);
                }
            });
        }

        /**
         * Handles the charge reply. A failed request or a code other than 200 shows a toast with
         * the server's desc, or the network error text.
         */
        private void handleCharge(boolean success, JSONObject jsonObject, int type) {
            AppLog.e("aaa", "CHARGE:" + jsonObject);
            if (!success) {
                ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
                return;
            }

            if (jsonObject.optInt("code") != 200) {
                ApplicationUtil.showToast(context, jsonObject.optString("desc", context.getResources().getString(R.string.network_err)));
                return;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            int result = data.optInt("result");
            // After a successful charge, checkContact runs again. The server is queried once more,
            // and when it now returns result 1 the contact dialog opens.
            if (result == 1) {
                checkContact(type);
            } else if (result == 2) {
                AppSys.getInstance().showAccountDialog();
            } else if (result == 6) {
                switch (type) {
                    case 0:
                        LdpZMembershipActivity.start(context, 13, userId);
                        break;
                    case 1:
                        LdpZMembershipActivity.start(context, 15, userId);
                        break;
                    case 2:
                        LdpZMembershipActivity.start(context, 17, userId);
                        break;
                }
                ApplicationUtil.showToast(context, context.getResources().getString(R.string.no_money_tip));
            } else {
                ApplicationUtil.showToast(context, jsonObject.optString("desc", context.getResources().getString(R.string.network_err)));
            }
        }

        /**
         * Fills the dialog's title and copy-button text by formatting the resource strings with
         * the label for the type, then shows the contact. The text fields are filled only for
         * types 0 to 2.
         */
        private void showContactDialog(int type, final String contact) {
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_check_weixin);
            TextView tipTV = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView contactTV = (TextView) dialog.findViewById(R.id.tv_weixin);
            TextView copyTV = (TextView) dialog.findViewById(R.id.tv_copy);
            switch (type) {
                case 0:
                    tipTV.setText(String.format(context.getResources().getString(R.string.anchor_contact), "微信号"));
                    copyTV.setText(String.format(context.getResources().getString(R.string.copy_contact),"微信号"));
                    contactTV.setText(contact);
                    break;
                case 1:
                    tipTV.setText(String.format(context.getResources().getString(R.string.anchor_contact), "手机号"));
                    copyTV.setText(String.format(context.getResources().getString(R.string.copy_contact),"手机号"));
                    contactTV.setText(contact);
                    break;
                case 2:
                    tipTV.setText(String.format(context.getResources().getString(R.string.anchor_contact), "QQ号"));
                    copyTV.setText(String.format(context.getResources().getString(R.string.copy_contact),"QQ号"));
                    contactTV.setText(contact);
                    break;
            }
            // Copying puts the contact on the system clipboard as plain text labelled "text",
            // closes the dialog, and toasts a per-type confirmation.
            dialog.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cmb.setPrimaryClip(ClipData.newPlainText("text", contact));
                    dialog.dismiss();
                    switch (type) {
                        case 0:
                            ApplicationUtil.showToast(context, "微信号已复制到剪贴板");
                            break;
                        case 1:
                            ApplicationUtil.showToast(context, "手机号已复制到剪贴板");
                            break;
                        case 2:
                            ApplicationUtil.showToast(context, "QQ号已复制到剪贴板");
                            break;
                    }

                }
            });
            dialog.show();
        }

    }

    /**
     * 收到礼物
     */
    public class GiftHolder extends BaseViewHolder<UserInfoBean> {
        TextView giftText;
        GridView giftGrid;
        ReceivedGiftAdapter adapter;

        public GiftHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_gift);
            giftText = $(R.id.tv_gift_text);
            giftGrid = $(R.id.gv_received_gift);
            // Opens the received-gift screen for the adapter's userId. Like the rank click, it is
            // bound once in the constructor.
            $(R.id.v_received_gift_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", userId);
                    ApplicationUtil.jumpToActivity(context, LdpZReceivedGiftActivity.class, bundle);
                }
            });
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {
                // The content is expected to be a JSON object with a list of strings and a total
                // count.
                jsonObject = new JSONObject(data.getContent());
                jsonArray = jsonObject.optJSONArray("list");
                // The gift list is converted back to a string so Gson can map it to a list of
                // strings for the grid adapter.
                List<String> strings = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<String>>() {
                }.getType());
                // The header shows the server's total, not the list's size. For example, total 12
                // with 4 list entries shows 收到礼物 (12).
                giftText.setText("收到礼物 (" + jsonObject.optInt("total") + ")");
                adapter = new ReceivedGiftAdapter(context, strings);
                giftGrid.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 美女评价
     */
    public class EvaluateHolder extends BaseViewHolder<UserInfoBean> {

        YListView listView;
        UserEvaluateAdapter adapter;

        public EvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_evaluate);
            listView = $(R.id.y_list_view);
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            // The parsed list goes straight to the adapter, including a null result from empty
            // content. The list is logged under the tag aaa.
            List<UserEvaluate> userEvaluateList = new Gson().fromJson(data.getContent(), new TypeToken<List<UserEvaluate>>() {
            }.getType());
            AppLog.e("aaa", "userEvaluateList:" + userEvaluateList);
            adapter = new UserEvaluateAdapter(context, userEvaluateList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 美女评价
     */
    public class SubEvaluateHolder extends BaseViewHolder<UserInfoBean> {

        YListView listView;
        UserEvaluateAdapter adapter;

        public SubEvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_info_sub_evaluate);
            listView = $(R.id.y_list_view);
        }

        @Override
        public void setData(UserInfoBean data) {
            super.setData(data);
            // The parsed list, which may be null for empty content, is handed straight to a new
            // adapter on every bind.
            List<UserEvaluate> userEvaluateList = new Gson().fromJson(data.getContent(), new TypeToken<List<UserEvaluate>>() {
            }.getType());
            adapter = new UserEvaluateAdapter(context, userEvaluateList);
            listView.setAdapter(adapter);
        }
    }


}
