/*
 * Shows a ranking screen whose content is a RankListFragment, added into R.id.main_content when
 * the activity is created; start launches it from any Context.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.fragment.RankListFragment;
import com.telvadex.asmoonlivecom.util.FragmentUtil;

public class LdpZRankingActivity extends LdpZBaseActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, LdpZRankingActivity.class);
        context.startActivity(starter);
    }

    /**
     * Supplies 0 as the status bar color value.
     */
    public int initStatusBarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        setupViews();
        initData();
        FragmentUtil.addFragment(this, new RankListFragment(), R.id.main_content);
    }

    private void setupViews() {
    }

    private void initData() {
    }
}
