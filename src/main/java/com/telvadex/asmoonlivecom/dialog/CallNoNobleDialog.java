/*
 * Shows a prompt with a title, a cancel action and an action that opens LdpZNobleActivity. The
 * constructors store the context and an optional type. onCreate inflates the layout, and initView
 * routes both taps to the dialog's own onClick and sets the title from type. Tapping cancel only
 * dismisses. The other tap starts the activity with an order_from_type of 5 and then dismisses.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZNobleActivity;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

public class CallNoNobleDialog extends Dialog implements View.OnClickListener{
    private Context context;
    /**
     * Defaults to 1 when the single-argument constructor is used. Only 0, 1 and 2 set a title; any
     * other value keeps the layout's own title text.
     */
    private int type = 1;//dialog类型


    private TextView titleView;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_become_noble:
                // 跳转升级会员页面
                Bundle bundle = new Bundle();
                // The key "order_from_type" with value 5 is the only extra handed to the started
                // activity.
                bundle.putInt("order_from_type", 5);
                // This uses context, which both constructors store.
                ApplicationUtil.jumpToActivity(context, LdpZNobleActivity.class, bundle);
                dismiss();
                break;
            default:
                break;
        }
    }

    public CallNoNobleDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CallNoNobleDialog(@NonNull Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_noble);
        initView();
    }

    private void initView() {
        // An empty BitmapDrawable replaces the window's default background, so only the layout's
        // own shapes are drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        titleView = (TextView) findViewById(R.id.tv_dialog_title);


        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_become_noble).setOnClickListener(this);

        if(type == 1) {
            titleView.setText("领取VIP即刻与小姐姐通话");
        } else if(type == 2) {
            titleView.setText("领取VIP即刻与小姐姐通话");
        } else if(type == 0) {
            titleView.setText("领取VIP即刻与小姐姐通话");
        }
    }


}
