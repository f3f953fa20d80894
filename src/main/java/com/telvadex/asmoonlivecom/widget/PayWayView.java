/*
 * Renders one payment option from a PayWayBean as a row with an icon, a title, an optional
 * discount note and a selection indicator. The bean-based constructors store the bean and style
 * flags before initView runs. initView inflates the layout, fills it through setView and
 * setSelect, then sizes the row in one of three styles: simple, large or default. The XML
 * constructors leave the bean null, so those rows get only the layout and the default styling.
 * Callers read back the displayed title and the pay type, and toggle the indicator with setSelect.
 */
package com.telvadex.asmoonlivecom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.PayWayBean;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

// 支付方式
public class PayWayView extends RelativeLayout {
    private TextView descText, recommendText, discountText;
    private ImageView iconView;
    private View selectView;
    private Context context;
    private PayWayBean bean;
    private RelativeLayout itemLayout;
    /**
     * isSimple is checked first, so it wins when both flags are set; with neither flag set, the
     * default style applies.
     */
    private boolean isSimple, isLarge;

    public PayWayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PayWayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public PayWayView(Context context, PayWayBean bean, boolean isSimple) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.isSimple = isSimple;

        initView();
    }

    public PayWayView(Context context, PayWayBean bean, boolean isSimple, boolean isLarge) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.isSimple = isSimple;
        this.isLarge = isLarge;

        initView();
    }

    private void initView() {
        if (getContext() == null) {
            return;
        }
        inflate(getContext(), R.layout.view_payway, this);
        itemLayout = findViewById(R.id.rl_pay_way_item);
        iconView = findViewById(R.id.iv_pay_icon);
        descText = findViewById(R.id.tv_pay_way_des);
        selectView = findViewById(R.id.rb_pay_way);
        recommendText = findViewById(R.id.tv_pay_recommend);
        discountText = findViewById(R.id.tv_pay_discount);

        // Content and selection are filled in only when a bean was passed to the constructor.
        if (bean != null) {
            setView();
            setSelect(bean.isSelect());
        }
        LayoutParams itemParams = (LayoutParams) itemLayout.getLayoutParams();
        if (isSimple) {
            // Simple style uses a 40dp row with black text; the indicator keeps whatever
            // visibility the layout gives it.
            itemParams.height = ApplicationUtil.dip2px(40);
            itemLayout.setLayoutParams(itemParams);
            descText.setTextColor(getContext().getResources().getColor(R.color.black_text));
        } else if (isLarge) {
            // Large style uses an 80dp row, a 30dp icon and bold 22sp text, and hides the
            // selection indicator.
            itemParams.height = ApplicationUtil.dip2px(80);
            itemLayout.setLayoutParams(itemParams);

            LayoutParams icoParams = (LayoutParams) iconView.getLayoutParams();
            icoParams.height = ApplicationUtil.dip2px(30);
            icoParams.width = ApplicationUtil.dip2px(30);
            iconView.setLayoutParams(icoParams);

            descText.setTextSize(22);
            descText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            selectView.setVisibility(GONE);
        } else {
            // Default style uses a 24dp icon, 17sp text and a 56dp row, with the indicator shown.
            LayoutParams icoParams = (LayoutParams) iconView.getLayoutParams();
            icoParams.height = ApplicationUtil.dip2px(24);
            icoParams.width = ApplicationUtil.dip2px(24);
            iconView.setLayoutParams(icoParams);

            descText.setTextSize(17);
            itemParams.height = ApplicationUtil.dip2px(56);
            itemLayout.setLayoutParams(itemParams);

            selectView.setVisibility(VISIBLE);
        }

    }

    /**
     * 获取支付类型名
     */
    public String getPayName() {
        // Returns the title as displayed, which after setView excludes any bracketed discount
        // part.
        return descText.getText().toString().trim();
    }

    /**
     * 获取支付类型
     */
    public int getPayType() {
        // Needs the bean from a bean-based constructor; instances inflated from XML have none.
        return bean.getPay_type();
    }

    /**
     * 设置选中状态
     */
    public void setSelect(boolean checked) {
        selectView.setSelected(checked);
    }

    public void setView() {
        // Only pay types 1 and 2 get an icon here; any other type keeps the layout's default.
        if (bean.getPay_type() == 1) {
            iconView.setBackgroundResource(R.drawable.sy_ico_zhifu);
        } else if (bean.getPay_type() == 2) {
            iconView.setBackgroundResource(R.drawable.sy_ico_wxzf);
        }
        String desc = bean.getDesc();
        descText.setText(desc);

        // Splits the description at the first ASCII "(" or, if there is none, at the last
        // full-width "（". The final character is dropped as the closing bracket, e.g. "Pay A(10%
        // off)" gives the title "Pay A" and the discount "10% off".
        int index = desc.indexOf("(");
        if (index == -1) {
            index = desc.lastIndexOf("（");
        }
        if (index != -1) {
            String title = desc.substring(0, index);
            String des = desc.substring(index + 1, desc.length() - 1);
            descText.setText(title);
            discountText.setText(des);

            // The recommend and discount labels are shown only for a bracketed description;
            // otherwise they keep the layout's visibility.
            recommendText.setVisibility(VISIBLE);
            discountText.setVisibility(VISIBLE);
        }
    }
}
