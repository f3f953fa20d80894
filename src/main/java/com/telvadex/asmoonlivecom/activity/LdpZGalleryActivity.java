/*
 * Shows a user's album photos in a swipeable pager opened at a chosen index and lets the user
 * delete the current photo on the server. initViews reads the photo list and start index from the
 * launching intent, drops the first entry, and wires the pager and header. The header delete
 * button leads through a confirmation dialog to deletePhoto, whose HTTP callback onDeleteResponse
 * removes the photo locally and refreshes the pager and title. A successful delete sets resultCode
 * to 1, which finishWithResult hands back to the caller on system back or header back.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.GalleryAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AlbumUser;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ThemeDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.StatusBarUtil;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画廊
 */
public class LdpZGalleryActivity extends LdpZBaseActivity implements View.OnClickListener {

    private ViewPager galleryPager;
    private List<AlbumUser> albums;
    private int position ;
    private TextView titleText, confirmText;
    private ImageView backButton;
    private ThemeDialog confirmDialog;
    private RelativeLayout headerLayout;
    private View statusBarView;
    /**
     * Stays -1 unless a server delete succeeds; it is passed to setResult when the screen is left.
     */
    private int resultCode = -1;
    private final String actionDelete = "delete";
    private GalleryAdapter galleryAdapter;

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        statusBarView = findViewById(R.id.status_bar_view);
        backButton = (ImageView) findViewById(R.id.header_img_btn_back);
        titleText = (TextView) findViewById(R.id.header_tv_title);
        confirmText = (TextView) findViewById(R.id.header_tv_confirm);
        confirmText.setText("删除");
        confirmText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        galleryPager = (ViewPager) findViewById(R.id.gallery);
        confirmText.setOnClickListener(this);

        Intent intent = getIntent();
        // The index defaults to 0; without an album list it becomes -1, so the title reads "相册
        // 0/0".
        position = intent.getIntExtra("position", 0);
        albums = (List<AlbumUser>) intent.getSerializableExtra("album");
        if (null == albums) {
            albums = new ArrayList<>();
            position = -1;
        }

        if (albums.size() >= 1) {
            // The index from the intent is applied unchanged to the shortened list, so with five
            // entries and position 2 the pager opens the fourth original entry and the title reads
            // "3/4".
            albums.remove(0);   // 第一项不显示
        }

        titleText.setText("相册 " + (position + 1) + "/" + albums.size());
        galleryAdapter = new GalleryAdapter(this, albums);
        galleryPager.setAdapter(galleryAdapter);
        galleryPager.setCurrentItem(position);
        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page indices are zero-based, so the title adds one.
                titleText.setText("相册 " + (position + 1) + "/" + albums.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //状态栏
        if (initStatusBarColor() != 0) {
            StatusBarUtil.tintStatusBar(this, initStatusBarColor());
        } else {
            setCustomStatusBar();
        }

        // 20dp is the fallback used when the platform status_bar_height dimension cannot be found.
        int statusBarHeight = ApplicationUtil.dip2px( 20);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // Grows the header by the status bar height and pads its top by the same amount, so the
        // 46dp bar sits below the status bar.
        layoutParams.height = statusBarHeight + ApplicationUtil.dip2px(46);
        headerLayout.setPadding(0, statusBarHeight,0,0);
        headerLayout.setLayoutParams(layoutParams);
    }

    private void deletePhoto(final int position) {
        // Only the empty case is checked here; the index comes from the pager's current item at
        // the moment the user confirms.
        if (albums.size() == 0 || albums == null){
            ApplicationUtil.showToast(LdpZGalleryActivity.this, "没有可删除的图片");
            return;
        }
        //相册照片删除
        final Dialog loadingDialog = ApplicationUtil.createLoadingDialog(this);
        loadingDialog.show();

        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("action", actionDelete);
        // The server identifies the photo by the entry's id, sent as a string alongside the
        // current user's id and the delete action.
        params.put("id",  albums.get(position).getId() + "");
        AppAsyncHttpHelper.httpsPost("/app/user/photos.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                // The same index is passed on so the response removes the entry whose id was sent.
                onDeleteResponse(success, result, position);
            }
        });

    }

    /**
     * Counts entries whose status string is "3"; the delete button uses this count to decide
     * whether deleting is allowed.
     */
    private int countReviewedPhotos() {
        int numReviewed = 0;
        for (AlbumUser user : albums) {
            String status = user.getStatus();
            if (status.equals("3")) {
                numReviewed++;
            }
        }
        return numReviewed;
    }

    //先删除掉后台的相册信息，再将照片从列表删除
    private void onDeleteResponse(boolean success, JSONObject result, int position) {
        AppLog.e("aaa","delete_USER_PHOTOS:" + result);
        ApplicationUtil.dismissLoadingDialog();
        if (success) {
            if (result.optInt("code") == 200) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    // Only data.result equal to 1 counts as deleted; a missing field reads as -1
                    // and nothing changes. A missing "data" object throws JSONException, which is
                    // only printed, so no toast is shown.
                    int deleteResult = data.optInt("result", -1);
                    if (deleteResult == 1) {
                        albums.remove(position);
                        galleryAdapter.notifyDataSetChanged();
                        galleryPager.setCurrentItem(position);
                        // Turns the removed index into the number shown in the title. With four
                        // photos, deleting index 1 leaves three and shows "2/3". Deleting index 3
                        // leaves an index equal to the new size, so it stays 3 and shows "3/3".
                        // Deleting the only photo shows "0/0".
                        if(position != albums.size()){  //标题显示的页码
                            position++;
                        }
                        titleText.setText("相册 " + (position) + "/" + albums.size());

                        // Tells the caller, through finishWithResult, that the album changed.
                        this.resultCode = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-200 code shows the server's desc text, or the network error string when
                // desc is absent.
                ApplicationUtil.showToast(this, result.optString("desc", getResources().getString(R.string.network_err)));
            }
        } else {
            ApplicationUtil.showToast(this, getResources().getString(R.string.network_err));
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Back also comes through here because onBackPressed does not call the superclass; the
        // activity is then handed to AppSys.removeActivity.
        setResult(resultCode, intent);
        AppSys.getInstance().removeActivity(this);
    }

    public List<AlbumUser> getList() {
        return albums;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_img_btn_back:
                finishWithResult();
                break;

            case R.id.header_tv_confirm:
                // For users whose sex is not User.MALE, deletion is refused while six or fewer
                // entries have status "3": with 6 it shows a toast, with 7 it asks for
                // confirmation.
                if(AppUser.getInstance().getUser().getSex()!=User.MALE && countReviewedPhotos() <= 6){
                    ApplicationUtil.showToastCenter(this,"删除失败，通过审核的图片不能少于6张");
                }else {
                    // The dialog is built once and reused; its listener reads the pager's current
                    // item when the user confirms, not when the dialog was built.
                    if (confirmDialog == null) {
                        confirmDialog = new ThemeDialog(this)
                                .setMessageTips("确定从相册中删除该照片吗?")
                                .setItems(new String[]{"确定", "取消"})
                                .setOnActionClickListener(new ThemeDialog.OnActionClickListener() {
                                    @Override
                                    public void onActionClick(int position) {
                                        // Item 0 is "确定" in the items array; any other choice just
                                        // closes the dialog.
                                        if (position == 0) {
                                            deletePhoto(galleryPager.getCurrentItem());
                                        }
                                    }
                                });
                    }
                    confirmDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_gallery);
        pageName =  "画廊页";
        initViews();

    }
    /**
     * 自定义状态栏的Height
     */
    public void setCustomStatusBar() {
        // Runs only above KITKAT; the cast requires the status bar placeholder to sit in a
        // LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            statusBarView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams statusBarLayoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            statusBarLayoutParams.height = statusBarHeight;
            statusBarView.requestLayout();
            StatusBarUtil.immersiveStatusBar(this, 0);
        }
    }
    /**
     * 自定义状态栏色值
     */
    public int initStatusBarColor() {
        // Returning 0 makes initViews take the setCustomStatusBar path instead of tinting.
        return 0;
    }
}
