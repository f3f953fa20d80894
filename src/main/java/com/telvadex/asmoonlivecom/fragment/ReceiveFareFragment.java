/*
 * Shows a dialog for claiming a phone-credit reward described by a FareModel passed in through
 * newInstance. initView reads the model back from the arguments and stops early when it is
 * missing; otherwise initViews sets the title from the fare amount and wires the receive button.
 * onClick checks that both phone fields are filled and identical, then requestReceive posts the
 * reward id and phone number while a loading dialog is shown. A code of 200 with a data result of
 * 1 posts a CheckinEvent on EventBus and closes the dialog.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.FareModel;
import com.telvadex.asmoonlivecom.bean.events.CheckinEvent;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFareFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private FareModel fare;
    private EditText phoneEdit;
    private EditText confirmPhoneEdit;
    private Button receiveButton;
    private TextView signHintView;

    /**
     * Called only after fare is known to be non-null, because the title below reads
     * fare.getFare().
     */
    private void initViews() {
        titleView = $(R.id.tv_receive_title);
        phoneEdit = $(R.id.et_phone);
        confirmPhoneEdit = $(R.id.et_confirm_phone);
        receiveButton = $(R.id.btn_receive);
        signHintView = $(R.id.tv_sign_hint);

        receiveButton.setOnClickListener(this);

        titleView.setText(String.format(getString(R.string.receive_title), fare.getFare()));
    }

    private void requestReceive() {
        // The loading dialog is dismissed first thing in the callback, for both successful and
        // failed requests.
        ApplicationUtil.createLoadingDialog(getContext()).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("id", fare.getId());
        // Appending "" turns the Editable into a String for the request parameters.
        params.put("phone", phoneEdit.getText() + "");
        AppAsyncHttpHelper.httpsPost("/app/index/phone_fare_reward.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject json) {
                ApplicationUtil.dismissLoadingDialog();
                if (isSuccess) {
                    try {
                        // getInt throws JSONException when "code" is absent, which skips the toast
                        // and goes to the catch block.
                        if (json.getInt("code") == 200) {
                            JSONObject dataObject = json.getJSONObject("data");
                            // Only code 200 with result 1 counts as a claim: the event lets other
                            // screens refresh and the dialog closes; any other result leaves the
                            // dialog open.
                            if (dataObject != null && dataObject.getInt("result") == 1) {
                                EventBus.getDefault().post(new CheckinEvent());
                                ReceiveFareFragment.this.dismiss();
                            }
                        }
                        // The server's "desc" text is shown for every parsed response, so the user
                        // sees the server's reason on both success and rejection.
                        ApplicationUtil.showToast(ReceiveFareFragment.this.getContext(), json.getString("desc"));
                    } catch (JSONException e) {
                        // A malformed response is only logged; a request with isSuccess false
                        // shows no message at all beyond closing the loading dialog.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static ReceiveFareFragment newInstance(FareModel model) {

        Bundle args = new Bundle();
        // The model travels as a Serializable argument so it is restored with the fragment's saved
        // state.
        args.putSerializable("tag_model", model);

        ReceiveFareFragment fragment = new ReceiveFareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_receive_fare;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            fare = (FareModel) getArguments().getSerializable("tag_model");
        }
        // Without a model, initViews is skipped, so the title keeps its layout text and the
        // receive button gets no click listener.
        if (fare == null) {
            return;
        }
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_receive:
                // Checks run in order: phone empty, confirmation empty, then an exact string
                // comparison, so a stray space in one field counts as a mismatch and blocks the
                // request.
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    ApplicationUtil.showToast(getContext(), "手机号码不能空");
                    return;
                }
                if (TextUtils.isEmpty(confirmPhoneEdit.getText())) {
                    ApplicationUtil.showToast(getContext(), "请再次输入手机号码");
                    return;
                }
                if (!phoneEdit.getText().toString().equals(confirmPhoneEdit.getText().toString())) {
                    ApplicationUtil.showToast(getContext(), "号码输入不一致，请检查是否输入正确");
                    return;
                }
                requestReceive();
                break;
        }
    }
}
