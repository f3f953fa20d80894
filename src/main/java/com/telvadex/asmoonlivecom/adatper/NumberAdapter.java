/*
 * Fills a grid of CNumber cells, each showing its number text, with its text colour and background
 * taken from resource ids that the bean itself carries. Every cell is sized from the screen width
 * minus 64dp: one eighth of that wide and one tenth of it high.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.CNumber;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.util.List;

public class NumberAdapter extends BaseAdapter {

    private List<CNumber> numbers;
    private Context context;

    public NumberAdapter(Context context, List<CNumber> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 加载布局
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_calendar, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_number);
        tv.setText(this.numbers.get(position).getCNumber());
        // The cast to AbsListView.LayoutParams relies on the parent being an AbsListView, because
        // inflating with that parent and attachToRoot false gives the row that parent's layout
        // params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        // Width and height share one base. On a 1080px-wide screen where 64dp converts to 192px,
        // the base is 888, which gives cells 111px wide and 88px high after integer division.
        int width = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(64)) / 8;
        int height = (ApplicationUtil.getScreenWidth(context) - ApplicationUtil.dip2px(64)) / 10;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        CNumber cNumber = numbers.get(position);
        // Colour and background come from the bean, so callers change a cell's look only through
        // its resource ids followed by a refresh.
        tv.setTextColor(ApplicationUtil.getColor(cNumber.getTextColorRes(), context));
        tv.setBackgroundResource(cNumber.getBackgroundColorRes());
        return view;
    }
}
