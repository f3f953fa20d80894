/*
 * "My privilege" screen: a ListView bound to PrivilegeAdapter over a list that starts empty, with
 * a separate empty view. Tapping the empty view opens LdpZMembershipActivity, the back button
 * removes this activity through AppSys, and tapping a row shows a toast with its position.
 */
package com.telvadex.asmoonlivecom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.PrivilegeAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.UserDetails;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class LdpZPrivilegeActivity extends LdpZBaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ListView listView;
    private View emptyView;
    private PrivilegeAdapter adapter;
    private List<UserDetails> privilegeList;
    private ImageView backButton;
    private ImageButton fareButton;
    private LinearLayout helpChatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege);
        pageName = "特权页";
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleText = (TextView) findViewById(R.id.header_tv_title);
        listView = (ListView) findViewById(R.id.lv_privilege);
        emptyView = findViewById(R.id.lv_empty_view);

        fareButton = (ImageButton) findViewById(R.id.img_btn_fare);
        helpChatLayout = (LinearLayout) findViewById(R.id.ll_help_chat);
        titleText.setText("我的特权");
        emptyView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fareButton.setOnClickListener(this);
        helpChatLayout.setOnClickListener(this);
        // The adapter is built over this same list instance, so rows come from whatever
        // privilegeList holds.
        privilegeList = new ArrayList<>();
        adapter = new PrivilegeAdapter(this, privilegeList);
        listView.setAdapter(adapter);
        // The ListView shows emptyView whenever the adapter reports no rows, which makes it the
        // tap target for opening membership.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the zero-based index of the tapped row.
                ApplicationUtil.showToast(LdpZPrivilegeActivity.this, position);
            }
        });

    }

    private void checkVipType() {
        AppUser.getInstance().getUser().getVipType();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                // Back asks AppSys to remove this activity instead of calling finish directly.
                AppSys.getInstance().removeActivity(LdpZPrivilegeActivity.this);
                break;
            case R.id.lv_empty_view://开通特权
                ApplicationUtil.jumpToActivity(this, LdpZMembershipActivity.class, null);
                break;
            case R.id.img_btn_fare:
                checkVipType();
                break;
        }
    }

}
