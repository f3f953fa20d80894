/*
 * Shows the current user's own published date and lets them cancel it. onCreate requests the
 * detail from /app/date/my.php, and parseJson fills the text views and stores the date id in
 * dateId. The header confirm button opens a confirmation dialog; its first choice sends dateId to
 * /app/date/cancel.php. A result of 1 shows a success dialog, which returns result code 38 with a
 * cancelled flag to the caller.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.DatingUser;
import com.telvadex.asmoonlivecom.dialog.SingleThemeDialog;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZMinePublishActivity extends LdpZAbstractActivity implements View.OnClickListener {

    private TextView confirmButton;
    private TextView titleView;
    private TextView dateView;
    private TextView placeView;
    private TextView contentView;
    /**
     * Sent as did when cancelling. It stays "-1" until parseJson reads a did, so a cancel made
     * before the detail loads sends -1.
     */
    private String dateId = "-1";

    /**
     * 请求取消约会
     */
    private void requestCancel() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("did", dateId);
        // A loading dialog is shown for the request, and handleCancelResponse dismisses it before
        // anything else.
        ApplicationUtil.createLoadingDialog(LdpZMinePublishActivity.this).show();
        AppAsyncHttpHelper.httpsGet("/app/date/cancel.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {

            @Override
            public void onHttpListener(boolean success, JSONObject t) {
                handleCancelResponse(success, t);
            }
        });
    }

    /**
     * 处理取消约会响应的字符串
     *
     * @param jsonRoot 该jsonRoot带有三个数据:code（状态码），data（返回的Json数据），desc（服务器的描述信息）
     */
    private void handleCancelResponse(boolean success, JSONObject jsonRoot) {
        // Dismissed before any branch, so no outcome below leaves the dialog showing.
        ApplicationUtil.dismissLoadingDialog();
        if (!success) {
            ApplicationUtil.showToast(this, "网络不太给力！");
            return;
        }
        // 返回200，表示服务器接收成功，处理取消约会
        if (jsonRoot.optInt("code", -1) == 200) {
            try {

                JSONObject data = jsonRoot.getJSONObject("data");
                if (data != null) {
                    if (data.getInt("result") == 1) {
                        showCancelSuccessDialog();
                    }
                }
            } catch (JSONException e) {
                // Reached when the data object or its result field is missing; the toast shows
                // desc or a generic error.
                e.printStackTrace();
                ApplicationUtil.showToast(LdpZMinePublishActivity.this, jsonRoot.optString("desc", "操作异常"));
            }
        } else {
            // Any non-200 code, including a missing code read as -1, shows the server's desc.
            ApplicationUtil.showToast(LdpZMinePublishActivity.this, jsonRoot.optString("desc", "网络异常"));
        }
    }

    /**
     * 结束该Activity,退出之前，传递一个判断是否取消了约会的标记
     */
    private void finishWithResult(boolean dateCancelled) {
        Intent intent = new Intent();
        DatingUser data = new DatingUser();
        // The returned DatingUser carries only the current user's id.
        data.setId(String.valueOf(AppUser.getInstance().getUser().getId()));
        intent.putExtra("DATE_STATUS", dateCancelled);
        intent.putExtra("DATE_DATA", data);
        // Result code 38 with the DATE_STATUS and DATE_DATA extras tells the caller whether the
        // date was cancelled. The only caller here passes true.
        setResult(38, intent);
        AppSys.getInstance().removeActivity(this);
    }

    /**
     * 解析我的约会的返回数据
     *
     * @param jsonRoot 服务器返回的Json数据
     */
    private void parseJson(JSONObject jsonRoot) {
        try {
            // Expects data.msg to hold did, title, date, place and content. getString throws on
            // any missing key, so the catch shows desc and the loading state is not cleared.
            JSONObject json = jsonRoot.getJSONObject("data");
            if (json != null) {
                JSONObject o = json.getJSONObject("msg");
                if (o != null) {
                    // dateId is stored before the other fields are read, so it is kept even if a
                    // later key is missing.
                    dateId = o.getString("did");
                    String title = o.getString("title");
                    String date = o.getString("date");
                    String place = o.getString("place");
                    String content = o.getString("content");
                    titleView.setText(title);
                    dateView.setText(date);
                    placeView.setText(place);
                    contentView.setText(content);
                    // The loading indicator is hidden only after every field has been filled.
                    setActivityLoading(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ApplicationUtil.showToast(LdpZMinePublishActivity.this, jsonRoot.optString("desc", "操作异常"));
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
    	setActivityTitle("我的约会");
        confirmButton = (TextView) findViewById(R.id.header_tv_confirm);
        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_date);
        placeView = (TextView) findViewById(R.id.tv_place);
        contentView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.header_img_btn_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The header confirm button is labelled as the cancel action and made visible; clicking it
        // opens the confirmation dialog.
        confirmButton.setText("取消约会");
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void requestDetail() {
		AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
		// Only uid is sent; this request carries no date id.
		params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
		AppAsyncHttpHelper.httpsGet("/app/date/my.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
			@Override
			public void onHttpListener(boolean success, JSONObject t) {
				handleDetailResponse(success, t);
			}
		});
	}

    private void handleDetailResponse(boolean success, JSONObject jsonRoot) {
		// Failures here only show a toast and never call setActivityLoading, so the loading state
		// remains.
		if (!success) {// 网络异常
			ApplicationUtil.showToast(LdpZMinePublishActivity.this, "网络不太给力！");
			return;
		}
		if (jsonRoot.optInt("code", -1) != 200) {// 服务器处理异常
			ApplicationUtil.showToast(LdpZMinePublishActivity.this,
					jsonRoot.optString("desc", "网络异常"));
		} else {
			parseJson(jsonRoot);
		}
	}

    /**
     * 显示取消成功弹框
     */
    private void showCancelSuccessDialog() {
        SingleThemeDialog dialog = new SingleThemeDialog(this);
        dialog.setMsg("您本次的约会已成功取消！");
        dialog.setOnActionClickListener(new SingleThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(View v) {
                // Confirming the success dialog is the only path in this class that sets a result
                // before leaving.
                finishWithResult(true);
            }
        });
        dialog.show();
    }

    /**
     * 显示确认取消弹框
     */
    private void showCancelConfirmDialog() {
        ThemeDialog dialog = new ThemeDialog(this);
        dialog.setMessageTips("取消约会后，所有的用户将不能应邀您的约会?");
        dialog.setItems(new String[]{"坚决取消", "考虑下"});
        dialog.setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
            @Override
            public void onActionClick(int layer) {
                // layer is the index of the tapped item. Item 0 (cancel firmly) sends the cancel
                // request; item 1 (think again) does nothing here.
                switch (layer) {
                    case 0:
                        requestCancel();
                        break;
                    case 1:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(LdpZMinePublishActivity.this);
                break;
            case R.id.header_tv_confirm:
                showCancelConfirmDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_publish);
        pageName = "我的约会";
        // The views are looked up before requestDetail so the response has views to fill.
        initViews();
        requestDetail();
    }
}
