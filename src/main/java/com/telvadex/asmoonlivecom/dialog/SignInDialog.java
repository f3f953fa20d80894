/*
 * Shows a sign-in calendar dialog built from a JSON string passed in the fragment arguments under
 * "calendar_list_msg". onCreateView inflates the layout and initViews wires the clicks and the
 * grid adapter. parseArguments then reads the sign-in data, fills the summary texts and draws the
 * current month. Both month renderers rebuild one shared list of CNumber cells that backs the
 * adapter: weekday headers, leading blanks, then day cells. The arrows switch months through
 * shownMonth, the sign button calls the server and redraws the current month from the reply, and
 * reward and cache refresh go out through PriorityListener.
 */
package com.telvadex.asmoonlivecom.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZActivitiesActivity;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.adatper.NumberAdapter;
import com.telvadex.asmoonlivecom.bean.CNumber;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDialog extends DialogFragment implements View.OnClickListener {
    private GridView signCalendarGrid;
    private TextView yearMonthText;
    private NumberAdapter calendarAdapter;
    /**
     * Summary views, filled once in parseArguments and not touched again.
     */
    private TextView lastMonthStatusText,lastMonthCountText,lastMonthResultText,rewardText;
    private PriorityListener priorityListener;
    /**
     * Gives a title of the four-digit year, a hyphen and the month number without padding.
     */
    private final String datePattern = "yyyy-M";
    /**
     * Seven headers starting on Sunday, matching Calendar.DAY_OF_WEEK where Sunday is 1, so the
     * blank padding lines up under them.
     */
    private final String[] weekNames = {"日","一","二","三","四","五","六"};
    /**
     * The same list object the adapter holds; every fill mutates it in place and then calls
     * notifyDataSetChanged, so it must not be reassigned after initViews.
     */
    private List<CNumber> dayNumbers;
    private int lastMonthSignDays = 0;
    /**
     * Comma-separated per-day flags where "1" marks a signed day; index 0 is day 1.
     */
    private String lastMonthList = "",monthList="";
    /**
     * 1 means last month met the target; it picks the summary styling and gates the reward click.
     */
    private int signStatus=0;
    /**
     * Timestamps in seconds, used to find the weekday offset and the year-month title of each
     * month.
     */
    private long signTime=0L,lastMonthSignTime=0L;
    /**
     * Day of month of today, 1-based, used to split the current month into past days, today and
     * future days.
     */
    private int today=1;
    private int shownMonth = 1;//当前表格显示是上个月还是这个月 上个月0；这个月1

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only the views registered in initViews reach here.
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;

            case R.id.img_arr_left:
                showLastMonth();
                break;

            case R.id.img_arr_right:
                showCurrentMonth();
                break;

            case R.id.tv_sign:
                requestSignIn();
                break;

            case R.id.tv_details://签到详情
                Bundle bundle = new Bundle();
                // Passes the application's check flag to the details screen.
                bundle.putBoolean("is_need_check", AppSys.getInstance().doCheck());
                ApplicationUtil.jumpToActivity(getContext(), LdpZActivitiesActivity.class, bundle);
                break;

            case R.id.tv_reward://领取奖励
                // The listener is only called when status is 1; otherwise the user gets a toast
                // and nothing else happens.
                if(signStatus==1) {
                    if(priorityListener!=null){
                        priorityListener.takeReward();
                    }
                }else{
                    ApplicationUtil.showToast(getContext(),"条件不足无法领取");
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is attached, so it comes before
        // the inflate.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.activity_sign_in, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Done in onStart because the dialog window is laid out by then; the width is the full
            // screen width (factor 1.0) and the height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 1.0),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews(View view) {
        yearMonthText = view.findViewById(R.id.tv_year_month);
        view.findViewById(R.id.img_arr_left).setOnClickListener(this);
        view.findViewById(R.id.img_arr_right).setOnClickListener(this);
        view.findViewById(R.id.tv_sign).setOnClickListener(this);
        view.findViewById(R.id.tv_details).setOnClickListener(this);
        view.findViewById(R.id.tv_reward).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rewardText = view.findViewById(R.id.tv_reward);
        lastMonthCountText = view.findViewById(R.id.tv_last_month_count);
        lastMonthStatusText = view.findViewById(R.id.tv_last_month_status);
        lastMonthResultText = view.findViewById(R.id.tv_last_month_result);
        signCalendarGrid = view.findViewById(R.id.signCalendar);
        dayNumbers = new ArrayList<>();
        calendarAdapter = new NumberAdapter(getContext(),dayNumbers);
        signCalendarGrid.setAdapter(calendarAdapter);
        // Runs last because it writes into the views and the adapter set up above.
        parseArguments();
    }

    private void parseArguments() {
        Bundle args = getArguments();
        String msg = args.getString("calendar_list_msg");
        try {
            // Any of the seven keys missing or of the wrong type throws JSONException, which
            // dismisses the dialog.
            JSONObject object = new JSONObject(msg);
            lastMonthSignDays = object.getInt("lastMonth_signin_days");//上个月签到天数
            signStatus = object.getInt("status");//1达标
            signTime = object.getLong("stime");
            lastMonthSignTime = object.getLong("lastMonth_stime");
            lastMonthList = object.getString("lastMonth_list");
            monthList = object.getString("month_list");
            today = object.getInt("today");
            // The count is formatted into a string resource and rendered as HTML, so the resource
            // controls its styling.
            lastMonthCountText.setText(Html.fromHtml(getString(R.string.last_month_sign_count,lastMonthSignDays)));
            if(signStatus == 1) {
                lastMonthStatusText.setBackgroundResource(R.drawable.sy_calendar_sign_bg);
                lastMonthStatusText.setText("达标");
                lastMonthResultText.setText(Html.fromHtml(getString(R.string.last_month_sign_result1)));
                rewardText.setBackgroundResource(R.drawable.sy_calendar_sign_bg);
            }else{
                lastMonthStatusText.setBackgroundResource(R.drawable.sy_calendar_sign2_bg);
                lastMonthStatusText.setText("不达标");
                lastMonthResultText.setText(Html.fromHtml(getString(R.string.last_month_sign_result2)));
                rewardText.setBackgroundResource(R.drawable.sy_calendar_sign2_bg);
            }
            fillCurrentMonth();//刷新表格
        } catch (JSONException e) {
            e.printStackTrace();
            this.dismiss();
        }
    }
    private void showLastMonth() {
        // Returns early when last month is already shown, so the grid is not rebuilt needlessly.
        if(shownMonth == 0) {
            return;
        }
        fillLastMonth();
    }

    private void showCurrentMonth() {
        if(shownMonth == 1){
            return;
        }
        fillCurrentMonth();
    }

    /**
     * Grid order is the 7 weekday headers, then the leading blanks, then one cell per
     * comma-separated flag. An empty list leaves only the headers and still sets
     * shownMonth to last month.
     */
    private void fillLastMonth(){
        resetCalendarGrid();
        shownMonth = 0;
        if(!"".equals(lastMonthList)){
            try {
                String[] daySigns = lastMonthList.split(",");
                // Blanks go in before the day cells so day 1 falls under its weekday header.
                addLeadingBlanks(lastMonthSignTime);
                for (int i = 0; i < daySigns.length; i++) {
                    CNumber n = new CNumber();
                    n.setSigned(daySigns[i]);
                    // Day number is index plus one, e.g. index 0 becomes "1".
                    n.setCNumber(i + 1+"");
                    n.setTextColorRes(R.color.grey_white);
                    // Signed days get one circle, unsigned days another, both with the same text
                    // colour.
                    n.setBackgroundColorRes("1".equals(daySigns[i])?R.drawable.sy_calendar_circle2_bg:R.drawable.sy_calendar_circle3_bg);
                    dayNumbers.add(n);
                }
                calendarAdapter.notifyDataSetChanged();
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void fillCurrentMonth(){
        resetCalendarGrid();
        // An empty list leaves only the headers and keeps shownMonth unchanged.
        if(!"".equals(monthList)){
            try {
                String[] daySigns = monthList.split(",");
                addLeadingBlanks(signTime);
                // With today = 5, indices 0 to 3 become days 1 to 4 with past-day styling, index 4
                // goes to addTodayCell and indices 5 onward go to appendRemainingDays.
                for (int i = 0; i < today-1; i++) {
                    CNumber n = new CNumber();
                    n.setSigned(daySigns[i]);
                    n.setCNumber(i + 1+"");
                    n.setTextColorRes(R.color.grey_white);
                    n.setBackgroundColorRes("1".equals(daySigns[i])?R.drawable.sy_calendar_circle2_bg:R.drawable.sy_calendar_circle3_bg);
                    dayNumbers.add(n);
                }
                addTodayCell(daySigns[today-1]);//添加今天
                appendRemainingDays(daySigns);//添加剩余天
                calendarAdapter.notifyDataSetChanged();
                // Set only after the grid is fully built, so the arrow guards reflect what is on
                // screen.
                shownMonth = 1;
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The timestamp is in seconds, hence the ×1000. The blanks line the month up under the weekday
     * headers only when this timestamp falls on the month's first day.
     */
    private void addLeadingBlanks(long seconds) {
        // Example: a timestamp on a Wednesday gives DAY_OF_WEEK 4, so the loop adds three blank
        // cells for Sunday to Tuesday.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(seconds * 1000);
        int firstday = now.get(Calendar.DAY_OF_WEEK);//1-7
        for (int i = 1; i < firstday; i++) {
            CNumber n = new CNumber();
            dayNumbers.add(n);
        }
        // The title is set here, so whichever month is filled also updates the year-month header.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
        String dateText = sdf.format(now.getTime());
        yearMonthText.setText(dateText);
    }

    private void addTodayCell(String todaySign) {
        CNumber n = new CNumber();
        // A signed today looks like a signed past day; an unsigned today gets its own circle and
        // dark text.
        n.setBackgroundColorRes("1".equals(todaySign)?R.drawable.sy_calendar_circle2_bg:R.drawable.sy_calendar_circle_bg);
        n.setTextColorRes("1".equals(todaySign)?R.color.grey_white:R.color.color_3d3d3d);
        n.setCNumber(today+"");
        dayNumbers.add(n);
    }

    private void appendRemainingDays(String[] daySigns) {
        int totalDays = daySigns.length;
        // Starts at index today, which is day today + 1; e.g. today = 5 with 30 flags adds days 6
        // to 30 with number only and no styling.
        for (int i = today; i < totalDays; i++) {
            CNumber n = new CNumber();
            n.setCNumber((i+1)+"");
            dayNumbers.add(n);
        }
    }

    private void resetCalendarGrid() {
        // Cleared in place so the adapter keeps pointing at the same list.
        dayNumbers.clear();
        for (int i = 0; i < weekNames.length; i++) {
            CNumber n = new CNumber();
            n.setCNumber(weekNames[i]);
            dayNumbers.add(n);
        }
    }
    private void requestSignIn() {
        // The loading dialog is dismissed first in the callback, whatever the outcome.
        ApplicationUtil.createLoadingDialog(getContext()).show();
        AppAsyncHttpHelper.httpsGet("/app/user/sign_in.php", null, new AsyncHttpHelper.OnHttpListener<JSONObject>(){
            @Override
            public void onHttpListener(boolean status, JSONObject object) {
                ApplicationUtil.dismissLoadingDialog();
                // On a failed request nothing else happens, not even a toast.
                if(status){
                    try {
                        // The month is redrawn only when code is 200, data.result is 1 and msg is
                        // present; the desc toast below is shown for any parsed reply, success or
                        // not.
                        if(object.getInt("code")==200){
                            JSONObject data = object.getJSONObject("data");
                            if(data!=null){
                                if(data.getInt("result")==1){
                                    JSONObject msg = data.getJSONObject("msg");
                                    if(msg!=null){
                                        // Only month_list is replaced; today and signTime still
                                        // come from the arguments, so the new list is drawn
                                        // against the same month.
                                        monthList = msg.getString("month_list");
                                        fillCurrentMonth();
                                        if(priorityListener!=null){
                                            // Hands the new list to the host so it can update its
                                            // own copy.
                                            priorityListener.refreshCache(monthList);
                                        }
                                    }
                                }
                            }
                        }
                        ApplicationUtil.showToast(getContext(),object.getString("desc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Optional; without it the reward click and the cache refresh do nothing.
     */
    public void setListener(PriorityListener listener){
        priorityListener = listener;
    }
    public interface PriorityListener{
        void refreshCache(String monthList);
        void takeReward();
    }
}
