/*
 * Shows a full-screen image pager over either a string list ("str_list") or an Image list
 * ("img_list") taken from the intent, starting at "position". Page changes keep currentPosition
 * and the "n/total" label in sync, and the delete action removes the current item. Back and the
 * back button both go through finishWithResult, which returns the edited string list or the Image
 * list to the caller. The header is resized and padded to sit below the system status bar.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.TopicImgDetailAdapter;
import com.telvadex.asmoonlivecom.bean.Image;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.util.ArrayList;

public class LdpZTopicImgDetailActivity extends LdpZBaseActivity implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private View statusBarView;
    private ViewPager viewPager;
    private TextView tvIndex, tvDeleteImg;

    private TopicImgDetailAdapter imageAdapter;
    private int currentPosition;
    private ArrayList<Image> imageList;
    private ArrayList<String> stringList;
    private boolean editMode;

    private void initViews() {
        headerLayout = (RelativeLayout) this.findViewById(R.id.rl_header);
        statusBarView = this.findViewById(R.id.rl_status_bar);
        headerLayout = (RelativeLayout) this.findViewById(R.id.rl_header);
        tvIndex = (TextView) this.findViewById(R.id.tv_index);
        tvDeleteImg = (TextView) this.findViewById(R.id.tv_delete_img);
        viewPager = (ViewPager) this.findViewById(R.id.vp_topic_img);
        tvDeleteImg.setOnClickListener(this);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        // 翻页时更新序号
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Delete in onClick depends on currentPosition to know which item to remove.
                currentPosition = position;
                int index = position + 1;
                // When both lists are present the string list wins, matching initData.
                if (stringList != null) {
                    tvIndex.setText(index + "/" + stringList.size());
                } else if (imageList != null) {
                    tvIndex.setText(index + "/" + imageList.size());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // initStatusBarColor returns 0 in this class, so the custom status-bar path runs unless a
        // subclass overrides it.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, this.initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // 获取系统状态栏高度
        int statusBarHeight = ApplicationUtil.dip2px(20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // 计算title的高度时，除系统状态栏高度，还要加上title自身高度
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(46);
        // 设置paddingTop即可顶上去
        headerLayout.setPadding(0, statusBarHeight, 0, 0);
        headerLayout.setLayoutParams(layoutParams);
    }

    // 返回动作。
    private void finishWithResult() {
        // In edit mode a leading "" placeholder is added when the list has fewer than four items.
        // Examples: [] becomes [""], ["a","b"] becomes ["","a","b"], and ["","a"] stays as it is.
        // Lists of four or more are returned unchanged.
        if (editMode) {
            Intent intent = new Intent();
            if (stringList.size() == 0) {
                stringList.add(0, "");
            } else if (stringList.size() < 4) {
                if (!stringList.get(0).equals("")) {
                    stringList.add(0, "");
                }
            }
            intent.putStringArrayListExtra("photoList", stringList);
            setResult(RESULT_OK, intent);
            finish();
        } else if (imageList != null) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("EXTRA_RESULT", imageList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to 0 when "position" is absent, so the pager opens at the first page.
            currentPosition = bundle.getInt("position");
            stringList = bundle.getStringArrayList("str_list");
            imageList = bundle.getParcelableArrayList("img_list");

            editMode = bundle.getBoolean("isEdit", false);
            int index = currentPosition + 1;
            if (stringList != null) {
                tvIndex.setText(index + "/" + stringList.size());
                imageAdapter = new TopicImgDetailAdapter(this, stringList);
            } else if (imageList != null) {
                tvDeleteImg.setVisibility(View.VISIBLE);
                for (Image img : imageList) {
                    if (img.getPath().contains("android.resource://")) {
                        imageList.remove(img);
                        break;
                    }
                }
                tvIndex.setText(index + "/" + imageList.size());
                imageAdapter = new TopicImgDetailAdapter(this, imageList);
            }
            // Edit mode shows the delete action and the header. Otherwise tapping an image closes
            // the viewer without setting a result.
            if (editMode) {
                tvDeleteImg.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                imageAdapter.setOnItemClickListener(new TopicImgDetailAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick() {
                        finish();
                    }
                });
            }
            viewPager.setAdapter(imageAdapter);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.tv_delete_img://删除
                // Edit mode deletes from stringList, otherwise from imageList. Removing the last
                // item calls finishWithResult, so in edit mode an emptied list comes back as [""].
                if (editMode) {
                    stringList.remove(currentPosition);
                    if (stringList.size() > 0) {
                        imageAdapter.notifyDataSetChanged();
                        int index = currentPosition + 1;
                        tvIndex.setText(index + "/" + stringList.size());
                    } else {
                        finishWithResult();
                    }
                } else {
                    imageList.remove(currentPosition);
                    if (imageList.size() > 0) {
                        imageAdapter.notifyDataSetChanged();
                        int index = currentPosition + 1;
                        tvIndex.setText(index + "/" + imageList.size());
                    } else {
                        finishWithResult();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_img_detail);
        initViews();
        initData();
    }

    /**
     * Does nothing on KitKat and below. On later versions the spacer view is sized to the status
     * bar height and the bar is made immersive with color 0.
     */
    public void setCustomStatusBar() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return;
        }
        int statusHeight = StatusBarUtil.getStatusBarHeight(this);
        statusBarView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = statusHeight;
        statusBarView.requestLayout();
        // 设置状态栏透明
        StatusBarUtil.immersiveStatusBar(this, 0);
    }

    /**
     * Returning 0 means no tint, which sends initViews to setCustomStatusBar.
     */
    public int initStatusBarColor() {
        return 0;
    }

}
