/*
 * Shows a user's album photos in a ViewPager, built from the position, status, album and
 * call_target intent extras on the first onResume. Selecting a photo flagged as recommended shows
 * a VIP dialog to users without a noble level. The video button takes male users through free
 * time, forced VIP, balance and status checks, and female users through phone binding and identity
 * checks, before the video chat screen opens. Back returns the album list as "resultAlbum".
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.UserDetailGalleryAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.bean.Call;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.fragment.RechargeDialogFragment;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.DialogFragmentHelper;
import com.telvadex.asmoonlivecom.util.GuideUtil;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.telvadex.asmoonlivecom.util.SoPatchManager;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 个人详情相册页
 */
public class LdpZUserDetailGalleryActivity extends LdpZBaseActivity implements View.OnClickListener {

    private View statusBarView;
    private TextView pageIndicator;
    private TextView videoChatButton;
    private ViewPager galleryPager;

    //相册对象
    private List<AlbumRobot> album;

    //数据适配器
    private UserDetailGalleryAdapter galleryAdapter;

    //目标用户
    private Call call;

    //相册按钮状态
    private int status = -1;

    //主播id
    private String targetId;

    //视频聊天价格
    private int videoPrice;

    /**
     * Binds the views, installs the page listener and sets up the status bar; called once from
     * onCreate, before initData runs.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar_view);
        galleryPager = (ViewPager) findViewById(R.id.vp_gallery);
        pageIndicator = (TextView) findViewById(R.id.tv_photo_page);

        videoChatButton = (TextView) findViewById(R.id.tv_video);
        videoChatButton.setOnClickListener(this);

        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shown 1-based, e.g. position 0 of 5 photos shows "1/5".
                pageIndicator.setText((position + 1) + "/" + album.size());

                //非vip无法查看
                AlbumRobot item = album.get(position);
                // Shown each time such a page is selected, while the pager still moves to that
                // page.
                if (item.getIs_recommend() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                    RechargeDialogFragment dialogFragment = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.watch_pic_need_vip), getString(R.string.buy_vip), 2, 20);
                    DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialogFragment);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tints the status bar when the color value is non-zero; otherwise it falls back to the
        // custom status bar view.
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        StatusBarUtil.setStatusBarDarkMode(this);
    }

    /**
     * 显示引导
     *
     * @param type 聊天类型
     */
    private void showGuide(int type) {
        // Passes the target's video info and the chat type to GuideUtil.
        new GuideUtil(this, call.getAVideo(), type).showGuideDialog(false);
    }

    private void showAuthDialog(String msg) {
        ThemeDialog dialog = new ThemeDialog(this);
        dialog.setMessageTips(msg)
                .setItems(new String[]{"取消", "我要认证"})
                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                    @Override
                    public void onActionClick(final int which) {
                        // Only the second button, "我要认证", acts; it opens the membership screen
                        // with an empty bundle.
                        if (which == 1) {
                            Bundle bundle = new Bundle();
                            ApplicationUtil.jumpToActivity(LdpZUserDetailGalleryActivity.this, LdpZMembershipActivity.class, bundle);
                        }
                    }
                })
                .show();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs from the first onResume only, so the intent is read and the adapter built once.
        Intent intent = getIntent();
        // The position is used 1-based: the indicator shows it as is and the pager moves to
        // position minus one, e.g. 3 shows "3/N" on page index 2.
        int current = intent.getIntExtra("position", 0);
        status = intent.getIntExtra("status", -1);
        album = (List<AlbumRobot>) intent.getSerializableExtra("album");
        call = (Call) intent.getSerializableExtra("call_target");
        videoPrice = call.getAVideo().getVideoPrice();

        targetId = call.getAVideo().getId();

        // Male users see the price per minute, e.g. 30 shows "视频聊天 30 金币/分钟".
        if (AppUser.getInstance().getUser().getSex() == 1) {//男用户显示金额
            videoChatButton.setText("视频聊天 " + call.getAVideo().getVideoPrice() + " 金币/分钟");
        } else {
            videoChatButton.setText("视频聊天");
        }

        pageIndicator.setText(current + "/" + album.size());
        galleryAdapter = new UserDetailGalleryAdapter(this, album);
        galleryPager.setAdapter(galleryAdapter);
        galleryPager.setCurrentItem(current - 1);
    }

    /**
     * Checks run in order, and the first one that fails returns early. Free video time skips the
     * VIP and balance checks entirely.
     */
    private void videoChat() {
        if (AppUser.getInstance().getUser().getSex() == 1) {//男用户进行视频聊天
            if (AppUser.getInstance().getUser().getSuper_free_video_time() > 0) {
                // Before any chat screen opens, a failed ABI path check shows the patch dialog
                // instead, when dynamic loading is on.
                if (SoPatchManager.soDynamicLoadEnable()) {
                    if (!SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                        SoPatchManager.showForePatchSoDialog(this);
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("CALL", call);
                Intent intent = new Intent(LdpZUserDetailGalleryActivity.this, LdpZVideoChatViewActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 50);
                return;
            }
            //是否强制开通vip
            if (AppUser.getInstance().getUser().getRegisterCallForceVip() == 1 && PreferenceHelper.getInstance().getCallForceVip() == 1 && AppUser.getInstance().getUser().getNoble() == 0) {
                RechargeDialogFragment dialog = RechargeDialogFragment.newInstance(R.drawable.vnmk_gz_hg, getString(R.string.video_call_need_vip), getString(R.string.buy_vip), 2, 5);
                DialogFragmentHelper.showDialogFragment(getSupportFragmentManager(), dialog);
                return;
            }
            // A ratio below 1 means not even one minute is affordable, e.g. 20 / 30 = 0.67. A
            // price of 0 gives Infinity or NaN, which never blocks. The targetId string must parse
            // as an int for the membership screen.
            if (((float) AppUser.getInstance().getUser().getGiftCount() / videoPrice) < 1) {
                LdpZMembershipActivity.start(LdpZUserDetailGalleryActivity.this, 6, Integer.parseInt(targetId));
                ApplicationUtil.showToast(LdpZUserDetailGalleryActivity.this, getResources().getString(R.string.no_money_tip));
                return;
            }

            // A status other than -1, 0 or 1 makes the button do nothing.
            if (status == -1) {
                showGuide(1);

            } else if (status == 0) {
                showGuide(1);

            } else if (status == 1) {
                if (SoPatchManager.soDynamicLoadEnable()) {
                    if (!SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                        SoPatchManager.showForePatchSoDialog(this);
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("CALL", call);
                Intent intent = new Intent(LdpZUserDetailGalleryActivity.this, LdpZVideoChatViewActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 50);
            }
        } else {//女用户进行视频聊天
            // Binding is compared as the string "1". Bound users with identity 1 open the chat
            // without a request code, bound users without it get the auth dialog, and unbound
            // users go to phone binding.
            if (AppUser.getInstance().getUser().getIsBinding().equals("1")) {
                if (AppUser.getInstance().getUser().getIdentity() == 1) {//已认证
                    if (SoPatchManager.soDynamicLoadEnable()) {
                        if (!SoPatchManager.checkAbiPath(AppSys.getInstance(), AppSys.getInstance().getCustomAbiDir())) {
                            SoPatchManager.showForePatchSoDialog(this);
                            return;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CALL", call);
                    ApplicationUtil.jumpToActivity(this, LdpZVideoChatViewActivity.class, bundle);
                } else {
                    showAuthDialog("您还没有通过认证，无法向对方发起视频通话");
                }
            } else {
                ApplicationUtil.jumpToActivity(LdpZUserDetailGalleryActivity.this, LdpZBindPhoneActivity.class, null);
            }
        }
    }

    public int initStatusBarColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        // Returns the same list the adapter shows, under "resultAlbum" with RESULT_OK, and closes
        // through AppSys.removeActivity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultAlbum", (Serializable) album);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        AppSys.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video:
                videoChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail_gallery);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept in onResume, but the page is only set up from the intent once, so the browsing
        // position survives returning to the front. Later resumes redraw the pages in place, so
        // photos unlocked by a noble bought meanwhile show in full.
        if (galleryAdapter == null) {
            initData();
        } else {
            galleryAdapter.notifyDataSetChanged();
        }
    }

    public void setCustomStatusBar() {
        // Runs only above KitKat. It sizes the placeholder view to the status bar height, and the
        // cast requires its parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0.0f);
        }
    }
}
