/*
 * Shows the user's wallet: the gold and chat-coin amounts handed in through start, plus coupon
 * details fetched from the server. onCreate sizes the header to sit below the status bar, then
 * wires the banner, gold and chat-coin areas to the noble, membership and chat-coin recharge
 * screens. loadCoupons then fetches my_coupons.php and, only when the reply reports an active
 * coupon, shows its free video time and its expiry date. Header sizing and status-bar handling
 * depend on initStatusBarColor, which picks between tinting the bar and drawing a custom status
 * bar view.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * 我的钱包界面
 */

public class LdpZWalletActivity extends LdpZBaseActivity implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private View statusBarView;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout freeInfoLayout;
    private TextView freeTimeText;
    private TextView endTimeText;

    /**
     * Returns 0, so onCreate takes the setCustomStatusBar branch unless a subclass returns a
     * colour, in which case the bar is tinted instead.
     */
    public int initStatusBarColor() {
        return 0;
    }

    /**
     * Both amounts are passed as strings and shown as given, without any number formatting.
     */
    public static void start(Context context, String gold, String chatCoin) {
        Intent intent = new Intent(context, LdpZWalletActivity.class);
        intent.putExtra("gold", gold);
        intent.putExtra("chatCoin", chatCoin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        pageName = "我的钱包";
        headerLayout = findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = findViewById(R.id.header_img_btn_back);
        freeInfoLayout = findViewById(R.id.rl_free_info);
        titleText = findViewById(R.id.header_tv_title);
        freeTimeText = findViewById(R.id.tv_time);
        endTimeText = findViewById(R.id.tv_end_time);
        titleText.setText("我的钱包");

        String gold = getIntent().getStringExtra("gold");
        String chatCoin = getIntent().getStringExtra("chatCoin");
        TextView goldView = findViewById(R.id.tv_gold_num);
        TextView chatCoinView = findViewById(R.id.tv_chat_coin_num);
        goldView.setText(gold);
        chatCoinView.setText(chatCoin);

        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        // 20 dp is the fallback height; getIdentifier returns 0 when the system dimension is
        // missing, hence the check for a positive value.
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout
                .getLayoutParams();
        // The header grows by the status bar height, and its top padding keeps its content below
        // the bar. For example, if dip2px(46) gives 138 px and the bar is 72 px, the header is 210
        // px tall with 72 px of top padding.
        layoutParams.height = ApplicationUtil.dip2px(46) + statusBarHeight;
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSys.getInstance().removeActivity(LdpZWalletActivity.this);
            }
        });
        findViewById(R.id.ivWalletBanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Each entry point sends its own order_from_type: 51 here, 10 for gold and 49 for
                // chat coin.
                bundle.putInt("order_from_type", 51);
                bundle.putInt("index", 1);
                ApplicationUtil.jumpToActivity(LdpZWalletActivity.this, LdpZNobleActivity.class, bundle);
            }
        });
        findViewById(R.id.ll_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("order_from_type", 10);
                ApplicationUtil.jumpToActivity(LdpZWalletActivity.this, LdpZMembershipActivity.class,
                        bundle);
            }
        });
        findViewById(R.id.ll_chat_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LdpZRechargeChatCoinActivity.start(LdpZWalletActivity.this, 49, 0);
            }
        });
        // Runs last, after all views are bound, because its callback writes to freeInfoLayout and
        // the time views.
        loadCoupons();
    }

    private void loadCoupons() {
        AppAsyncHttpHelper.httpsGet("/app/user/my_coupons.php", null, new AsyncHttpHelper
                .OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                // Logged before the success check, so failed requests are recorded too.
                AppLog.d("aaa", "MY_COUPONS:" + jsonObject);
                if (!success) {
                    ApplicationUtil.showToast(LdpZWalletActivity.this, getString(R.string.network_err));
                    return;
                }
                // A missing "code" reads as 0 and is shown as an error.
                int code = jsonObject.optInt("code");
                if (code != 200) {
                    ApplicationUtil.showToast(LdpZWalletActivity.this, jsonObject.optString("desc",
                            getString(R.string.network_err)));
                    return;
                }
                // optJSONObject returns null when "data" or "msg" is absent; the catch absorbs the
                // resulting NullPointerException and the screen stays as it was.
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int result = data.optInt("result");
                    // The free-info block becomes visible only when both result and status are 1;
                    // otherwise its visibility is left unchanged.
                    if (result == 1) {
                        JSONObject msg = data.optJSONObject("msg");
                        int status = msg.optInt("status");
                        if (status == 1) {
                            freeInfoLayout.setVisibility(View.VISIBLE);
                            freeTimeText.setText(msg.optString("free_video_time"));
                            long endTime = msg.optLong("etime");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                            // "etime" is in seconds and is multiplied by 1000 to give the
                            // milliseconds that SimpleDateFormat expects, formatted in the
                            // device's default time zone.
                            endTimeText.setText("有效期至" + sdf.format(endTime * 1000));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Only above KitKat: the placeholder view is sized to the real status bar height so content
     * starts below the now-transparent bar.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            // The cast requires statusBarView's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0F);
        }
    }
}
