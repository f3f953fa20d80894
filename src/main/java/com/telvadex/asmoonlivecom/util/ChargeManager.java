/*
 * Shows two form dialogs, one for filing a complaint and one for reporting another user, and posts
 * each form to the server. Each dialog inflates its layout in onCreate, wires its buttons in
 * initViews, and on confirm checks the fields locally before sending an HTTPS POST while a loading
 * dialog shows. When the server answers with code 200 and data.result equal to 1, sendChatMessage
 * wraps the reply's data.msg in a chat payload and hands it to the main activity's chat handler,
 * and then the dialog closes. createCharge_1 and createCharge_2 build and show the two dialogs.
 */
package com.telvadex.asmoonlivecom.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.db.utils.DaoUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeManager {

    /**
     * 发送聊天消息
     */
    private static void sendChatMessage(String message) {
        // An empty message is dropped, which also covers a reply with no data.msg, since optString
        // then gives an empty string; nothing is sent either while there is no main activity.
        if (TextUtils.isEmpty(message)) return;
        if (AppSys.getInstance().getMainActivity() == null) return;

        try {
            // Builds an envelope of the form {code:200, data:{result:1, msg:{content,
            // content_type:1, ctime, user_info:{id}}}}, with MATCHMAKER_ID as the sender id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 200);
            JSONObject jsonData = new JSONObject();
            jsonData.put("result", 1);
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("content", message);
            jsonMsg.put("content_type", 1);
            // The time is in whole seconds, so 12345678 ms becomes 12345.
            jsonMsg.put("ctime", System.currentTimeMillis()/1000);

            JSONObject jsonUser = new JSONObject();
            jsonUser.put("id", ChatUser.MATCHMAKER_ID);
            jsonMsg.put("user_info", jsonUser);
            jsonData.put("msg", jsonMsg);
            jsonObject.put("data", jsonData);
            Handler handler = AppSys.getInstance().getMainActivity().getChatManager().getHandler();
            // The message carries what 2, arg1 0, arg2 8 and the JSON as obj; nothing is posted
            // when the chat manager has no handler.
            if (handler != null) handler.sendMessage(handler.obtainMessage(2, 0, 8, jsonObject));
        } catch (JSONException e) {
            // A JSONException is printed and the message is dropped.
            e.printStackTrace();
        }
    }

    private static boolean isValidQq(String qq){
        // matches() must cover the whole string, so this allows 5 to 15 digits with no leading 0:
        // "12345" passes, while "01234" and "1234" fail.
        Pattern pattern = Pattern.compile("[1-9][0-9]{4,14}");
        Matcher matcher = pattern.matcher(qq);
        return matcher.matches();
    }
    private static boolean isValidPhone(String phone){
        // Requires exactly 11 digits starting with 1, so "1" followed by only nine digits fails.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(phone);
        return  matcher.matches();
    }

    /**
     * Complaint form with a required reason and two contact fields, phone and QQ, of which at
     * least one must be filled.
     */
    static class ComplainDialog extends Dialog implements View.OnClickListener{

        private EditText reasonEdit, phoneEdit, qqEdit;
        private TextView confirmButton, cancelButton;

        public ComplainDialog(Context context){
            super(context);
        }

        private void initViews() {
            // An empty BitmapDrawable replaces the default window background, so only the layout
            // draws.
            getWindow().setBackgroundDrawable(new BitmapDrawable());

            // Must run after setContentView, since findViewById searches the inflated layout;
            // onCreate keeps that order.
            reasonEdit = findViewById(R.id.edt_txt_reason);
            phoneEdit = findViewById(R.id.edt_txt_phone);
            qqEdit = findViewById(R.id.edt_txt_qq);
            confirmButton = findViewById(R.id.tv_dialog_confirm);
            cancelButton = findViewById(R.id.tv_dialog_cancel);

            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        private void submitComplaint() {

            String reason = reasonEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            String qq = qqEdit.getText().toString().trim();
            // The checks run in a fixed order and the first failure decides the toast: reason of
            // at least 10 characters after trim ("  abc  " counts as 3), then at least one
            // contact, then the format of each filled contact. An empty contact skips its format
            // check, so a phone alone or a QQ alone is enough.
            if (TextUtils.isEmpty(reason) || reason.length() < 10) {
                ApplicationUtil.showToast(getContext(), "投诉原因至少需要输入10个字");
                return;
            }
            if (TextUtils.isEmpty(phone)
                    && TextUtils.isEmpty(qq)) {
                ApplicationUtil.showToast(getContext(), "至少留下一个联系方式");
                return;
            }
            if (!TextUtils.isEmpty(phone)) {
                if (!ChargeManager.isValidPhone(phone)) {
                    ApplicationUtil.showToast(getContext(), "手机号码格式不正确");
                    return;
                }
            }
            if (!TextUtils.isEmpty(qq)) {
                if (!ChargeManager.isValidQq(qq)) {
                    ApplicationUtil.showToast(getContext(), "QQ号码不正确");
                    return;
                }
            }
            // The keyboard is hidden and the loading dialog shown only once every check passes.
            ApplicationUtil.hideKeyboard(getContext(), reasonEdit.getWindowToken());
            ApplicationUtil.createLoadingDialog(getContext()).show();


            AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
            requestParams.put("user_reason", reason);
            // An empty contact field is still sent, as an empty string.
            requestParams.put("user_phone", phone);
            requestParams.put("user_qq", qq);
            AppAsyncHttpHelper.httpsPost("/app/report/complain.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                    // The loading dialog is dismissed before any branch, so every outcome removes
                    // it.
                    ApplicationUtil.dismissLoadingDialog();
                    if (!isSuccess) {
                        ApplicationUtil.showToast(getContext(), getContext().getResources().getString(R.string.network_err));
                        return;
                    }
                    // A code other than 200 shows the server's desc, or the generic network error
                    // text when desc is absent.
                    if (jsonObject.optInt("code") != 200) {
                        ApplicationUtil.showToast(getContext(), jsonObject.optString(
                                "desc", getContext().getResources().getString(R.string.network_err)));
                        return;
                    }
                    // On anything but data.result 1, desc is shown and the dialog stays open so
                    // the user can edit and resend.
                    if (jsonObject.optJSONObject("data") != null
                            && jsonObject.optJSONObject("data").optInt("result") == 1) {
                        ApplicationUtil.showToast(getContext(), "投诉成功");
                        // The server's data.msg is forwarded into the chat before the dialog
                        // closes.
                        sendChatMessage(jsonObject.optJSONObject("data").optString("msg"));
                        dismiss();
                    } else {
                        ApplicationUtil.showToast(getContext(), jsonObject.optString("desc"));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_cancel:
                    dismiss();
                    break;
                case R.id.tv_dialog_confirm:
                    submitComplaint();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature has to be requested before setContentView, because Android
            // rejects feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.charge_1);
            initViews();
        }
    }

    /**
     * Report form against one user, given by id, nickname and avatar URL, with a checkbox to block
     * that user as well.
     */
    static class ReportDialog extends Dialog implements View.OnClickListener {

        private EditText reasonEdit;
        private TextView confirmButton, cancelButton, tipsText;
        private CheckBox blackCheckBox;
        /**
         * -1 marks a missing target; submitReport sends nothing while targetId is -1.
         */
        private int targetId = -1;
        private String headUrl, nickname = "";

        /**
         * The constructor overwrites the empty nickname default, so a null argument leaves
         * nickname null, which submitReport rejects.
         */
        public ReportDialog(@NonNull Context context, int targetId, String nickname, String headUrl) {
            super(context);
            this.targetId = targetId;
            this.nickname = nickname;
            this.headUrl = headUrl;
        }

        private void submitReport() {
            String reason = reasonEdit.getText().toString().trim();
            // The target check runs before the reason check, so a missing target is reported
            // first.
            if (targetId == -1 || nickname == null || "".equals(nickname)) {
                ApplicationUtil.showToast(getContext(), "举报对象不能为空，请重新操作");
                return;
            }
            if (TextUtils.isEmpty(reason) || reason.length() < 10) {
                ApplicationUtil.showToast(getContext(), "举报原因至少需要输入10个字");
                return;
            }
            ApplicationUtil.hideKeyboard(getContext(), reasonEdit.getWindowToken());
            ApplicationUtil.createLoadingDialog(getContext()).show();

            AsyncHttpHelper.RequestParams requestParams = new AsyncHttpHelper.RequestParams();
            requestParams.put("nickname", nickname);
            requestParams.put("user_reason", reason);
            // The id is sent as a decimal string (42 becomes "42") and the block flag as "1" when
            // checked or "0" when not.
            requestParams.put("user_id", targetId + "");
            requestParams.put("black", blackCheckBox.isChecked() ? "1" : "0");

            AppAsyncHttpHelper.httpsPost("/app/report/tipoff.php", requestParams, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
                @Override
                public void onHttpListener(boolean isSuccess, JSONObject jsonObject) {
                    // Unlike ComplainDialog, each branch dismisses the loading dialog itself; on
                    // success this happens only after the local database writes and the chat
                    // message.
                    if (!isSuccess) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(getContext(), getContext().getResources().getString(R.string.network_err));
                        return;
                    }
                    if (jsonObject.optInt("code") != 200) {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(getContext(), jsonObject.optString(
                                "desc", getContext().getResources().getString(R.string.network_err)));
                        return;
                    }
                    if (jsonObject.optJSONObject("data") != null
                            && jsonObject.optJSONObject("data").optInt("result") == 1) {
                        // The checkbox is read again when the reply arrives, not when the form was
                        // sent.
                        if (blackCheckBox.isChecked()) {
                            try {
                                // Builds the blacklist record with keys headUrl, id and name; any
                                // failure is printed and ignored, so the report still completes.
                                JSONObject obj = new JSONObject();
                                obj.put("headUrl", headUrl);
                                obj.put("id", targetId);
                                obj.put("name", nickname);
                                DaoUtils.getChatTargetManager().insertBlacklist(obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs on every successful report, whether or not the user was blocked.
                        DaoUtils.getChatTargetManager().insertWhiteList(targetId);
                        sendChatMessage(jsonObject.optJSONObject("data").optString("msg"));
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(getContext(), "举报成功");
                        dismiss();
                    } else {
                        ApplicationUtil.dismissLoadingDialog();
                        ApplicationUtil.showToast(getContext(), jsonObject.optString("desc"));
                    }
                }
            });
        }

        private void initViews() {
            getWindow().setBackgroundDrawable(new BitmapDrawable());

            reasonEdit = findViewById(R.id.edt_txt_reason);
            confirmButton = findViewById(R.id.tv_dialog_confirm);
            cancelButton = findViewById(R.id.tv_dialog_cancel);
            blackCheckBox = findViewById(R.id.cb_black);
            tipsText = findViewById(R.id.tv_tips);

            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // The checkbox is also a click target so that onClick can recolour the tips text.
            blackCheckBox.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_cancel:
                    dismiss();
                    break;
                case R.id.tv_dialog_confirm:
                    submitReport();
                    break;
                case R.id.cb_black:
                    // By the time onClick runs, the click has already toggled the box: checked
                    // turns the tips bg_pink, unchecked turns them text_94.
                    if (blackCheckBox.isChecked()) {
                        tipsText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.bg_pink));
                    } else {
                        tipsText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.text_94));
                    }
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.charge_2);
            initViews();
        }
    }

    /**
     * Shows the complaint dialog; it needs no target.
     */
    public static void createCharge_1(Context context) {
        new ComplainDialog(context).show();
    }

    /**
     * Shows the report dialog for the given user; a targetId of -1 or an empty nickname makes
     * every submit fail the target check.
     */
    public static void createCharge_2(Context context, int targetId, String nickName, String headUrl) {
        new ReportDialog(context, targetId, nickName, headUrl).show();
    }
}
