/*
 * Lets the user change the video and audio call prices. initViews fills the two inputs from intent
 * extras and shows each upper limit as a hint. A tap on the confirm button hides the keyboard and
 * passes the trimmed texts to savePrice. savePrice sends both values to the price endpoint. On a
 * 200 code it writes the parsed prices into the shared AppUser profile and closes the screen; on
 * any other code it shows the server's desc text, and a failed request shows a network error
 * toast. onCreate sets up the status bar only after initViews, because setCustomStatusBar needs
 * statusBarView.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZEditPriceActivity extends LdpZBaseActivity implements View.OnClickListener{
    private View statusBarView;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmButton;

    private EditText videoPriceInput;
    private EditText audioPriceInput;

    private TextView videoHint;
    private TextView audioHint;

    /**
     * Prices shown when the screen opens; read from the extras in initViews, with 200 and 100 used
     * when the extras are absent.
     */
    private int videoPrice;
    private int audioPrice;

    /**
     * Used only in the hint labels; a missing extra leaves 0, because the field's own initial
     * value is the default.
     */
    private int videoLimitUpper;
    private int audioLimitUpper;

    /**
     * Both arguments are the raw trimmed input texts and are sent as strings; they are parsed to
     * int only after the server answers 200, so the local profile changes only when the server
     * accepts the values.
     */
    private void savePrice(String videoPrice, String audioPrice) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("video_price", videoPrice);
        params.put("audio_price", audioPrice);

        AppAsyncHttpHelper.httpsGet("/app/paycall/price_switch.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject jsonObject) {
                // A false success flag means there is no usable response, so jsonObject is not
                // read on this branch.
                if (!success) {
                    ApplicationUtil.showToast(LdpZEditPriceActivity.this, getResources().getString(R.string.network_err));
                } else {
                    int errorCode = jsonObject.optInt("code");
                    if (errorCode != 200) {
                        try {
                            // getString throws when desc is missing; the exception is only logged
                            // and no toast appears.
                            String code = jsonObject.getString("desc");
                            ApplicationUtil.showToastCenter(LdpZEditPriceActivity.this, code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Updates the shared user object so later readers of AppUser see the saved
                        // prices.
                        AppUser.getInstance().getUser().setVideoPrice(Integer.parseInt(videoPrice));
                        AppUser.getInstance().getUser().setAudioPrice(Integer.parseInt(audioPrice));
                        ApplicationUtil.showToast(LdpZEditPriceActivity.this, "保存成功");
                        // Closes the screen the same way the back button does in onClick.
                        AppSys.getInstance().removeActivity(LdpZEditPriceActivity.this);
                    }
                }
            }
        });
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleView = (TextView) findViewById(R.id.header_tv_title);
        confirmButton = (TextView) findViewById(R.id.header_tv_confirm);
        videoHint = (TextView) findViewById(R.id.tv_video_hint);
        audioHint = (TextView) findViewById(R.id.tv_audio_hint);
        videoPriceInput = (EditText) findViewById(R.id.et_video_price);
        audioPriceInput = (EditText) findViewById(R.id.et_audio_price);

        titleView.setText("修改收费");
        confirmButton.setText("保存");

        confirmButton.setVisibility(View.VISIBLE);

        videoPrice = getIntent().getIntExtra("video_price", 200);
        audioPrice = getIntent().getIntExtra("audio_price", 100);
        // The key for the audio cap is voice_limit_upper, so a caller must use that exact name.
        videoLimitUpper = getIntent().getIntExtra("video_limit_upper", videoLimitUpper);
        audioLimitUpper = getIntent().getIntExtra("voice_limit_upper", audioLimitUpper);

        videoHint.setText("(收费上限" + videoLimitUpper + ")");
        audioHint.setText("(收费上限" + audioLimitUpper + ")");
        videoPriceInput.setText(videoPrice + "");
        audioPriceInput.setText(audioPrice + "");
        // Places the cursor after the prefilled number so typing appends to it.
        videoPriceInput.setSelection(videoPriceInput.getText().length());
        audioPriceInput.setSelection(audioPriceInput.getText().length());


        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Returns the colour value of R.color.transparent. onCreate tints the status bar with it only
     * when that value is non-zero, and otherwise falls back to setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_btn_back:
                AppSys.getInstance().removeActivity(this);
                break;
            case R.id.header_tv_confirm:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the tapped button's window token so the keyboard closes before the request
                // starts.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String video = videoPriceInput.getText().toString().trim();
                String audio = audioPriceInput.getText().toString().trim();
                savePrice(video, audio);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_price);
        initViews();

        // Runs after initViews because setCustomStatusBar needs statusBarView to be assigned.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Above KitKat, makes the placeholder view as tall as the system status bar and turns on
     * immersive mode with alpha 0, so content sits below the bar; on KitKat and earlier nothing
     * changes. The cast requires the placeholder's parent to be a LinearLayout.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusbarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = statusbarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0f);
        }
    }
}
