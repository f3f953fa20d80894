/*
 * Renders call-history rows in a list. Each CallLogBean becomes one inflated item_call_log row.
 * Its text views are found once and kept in a ViewHolder on the row's tag, so recycled rows skip
 * the lookups. The adapter reads the caller's list directly, so later changes to that list appear
 * only after the caller notifies a data change. Each row shows the call kind, a formatted start
 * time, an mm:ss duration, a money line that depends on the signed-in user, and the call and peer
 * identifiers.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.CallLogBean;
import com.telvadex.asmoonlivecom.util.AppUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; every position the adapter receives indexes straight into
     * this list.
     */
    private List<CallLogBean> callLogs;
    private LayoutInflater inflater;

    public CallLogAdapter(Context context, List<CallLogBean> callLogs) {
        this.callLogs = callLogs;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Turns seconds into zero-padded minutes and seconds: 125 gives m=2 and s=5, so "02:05".
     * Negative input is clamped first and yields "00:00". Minutes are never folded into hours, so
     * 3725 gives "62:05".
     */
    private String formatDuration(int duration) {
        String d = "";
        if (duration < 0) {
            duration = 0;
        }
        int m = duration / 60;
        int s = duration % 60;
        if (m < 10) {
            d += "0" + m;
        } else {
            d += "" + m;
        }

        if (s < 10) {
            d += ":0" + s;
        } else {
            d += ":" + s;
        }
        return d;
    }


    @Override
    public int getCount() {
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_call_log, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_call_type);
            viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.callIdText = (TextView) convertView.findViewById(R.id.tv_call_id);
            viewHolder.targetNameText = (TextView) convertView.findViewById(R.id.tv_call_target_name);
            viewHolder.targetIdText = (TextView) convertView.findViewById(R.id.tv_call_target_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (getCount() > 0) {
            CallLogBean callLog = callLogs.get(position);
            // Type 1 gets the video-call label; every other value falls through to the voice-call
            // label.
            if (callLog.getType() == 1) {
                viewHolder.typeText.setText("视频通话");
            } else {
                viewHolder.typeText.setText("语音通话");
            }
            // A new formatter is built for each bound row; it uses the device's default locale and
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            // The start time is scaled from seconds to milliseconds. The 1000L literal keeps the
            // multiplication in long arithmetic.
            date.setTime(callLog.getStart_time() * 1000L);
            String time = sdf.format(date);
            viewHolder.startTimeText.setText(time);
            viewHolder.durationText.setText("通话时长：" + formatDuration(callLog.getDuration()));
            // When the current user's sex value is 2 the row shows the call's profit; for any
            // other value it shows the fare. Both are labelled in gold coins.
            if (AppUser.getInstance().getUser().getSex() == 2) {
                viewHolder.moneyText.setText("通话收益：" + callLog.getProfit() + "金币");
            } else {
                viewHolder.moneyText.setText("通话花销：" + callLog.getFare() + "金币");
            }
            viewHolder.callIdText.setText("ID：" + callLog.getId());
            viewHolder.targetNameText.setText("对方昵称：" + callLog.getUser_name());
            viewHolder.targetIdText.setText("用户ID：" + callLog.getUser_id());
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView typeText;
        private TextView startTimeText;
        private TextView durationText;
        private TextView moneyText;
        private TextView callIdText;
        private TextView targetNameText;
        private TextView targetIdText;
    }
}
