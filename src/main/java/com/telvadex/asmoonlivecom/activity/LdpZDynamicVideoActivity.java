/*
 * Plays a list of videos full screen, keeping the screen on and starting at a given position, with
 * a DynamicLeftFragment doing the playback. Callers launch it through one of the two start
 * methods. The plain one is for the feed and gets the fragment's current list back on exit. The
 * one with user info overwrites every video's author fields with that profile and returns the
 * anchor's follow state instead.
 */
package com.telvadex.asmoonlivecom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.VideoModel;
import com.telvadex.asmoonlivecom.fragment.DynamicLeftFragment;
import com.telvadex.asmoonlivecom.util.FollowManager;
import com.telvadex.asmoonlivecom.util.FragmentUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LdpZDynamicVideoActivity extends LdpZBaseActivity {

    //---传过来的数据
    public static final String TAG_LIST = "TAG_LIST";
    //视频位置
    public static final String TAG_POSITION = "TAG_POSITION";
    //用户信息
    public static final String TAG_USER_INFO = "TAG_USER_INFO";
    //关注状态
    public static final String TAG_FOLLOW = "TAG_FOLLOW";

    private DynamicLeftFragment fragment;
    private String anchorId;
    private boolean followed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars; the check skips these flags
        // below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOption);
        }
        //设置视频不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dynamic_video);
        @SuppressWarnings("unchecked")
        List<VideoModel> dataSource = (List<VideoModel>) getIntent().getSerializableExtra(TAG_LIST);
        applyUserInfo(dataSource);
        int position = getIntent().getIntExtra(TAG_POSITION, 0);
        //添加视频播放实例
        fragment = DynamicLeftFragment.newInstance(2, dataSource, position);
        FragmentUtil.addFragment(this, fragment, R.id.fl_container);
    }

    /**
     * 从用户详情界面过来的需要把用户信息及关注状态注入视频
     * @param dataSource 数据源
     */
    private void applyUserInfo(List<VideoModel> dataSource) {
        // The presence of TAG_USER_INFO selects the path both here and in onBackPressed, so both
        // test the same extra.
        String userInfo = getIntent().getStringExtra(TAG_USER_INFO);
        //如果为空，说明是从动态列表过来的
        if (!TextUtils.isEmpty(userInfo)) {
            followed = getIntent().getBooleanExtra(TAG_FOLLOW, false);
            try {
                JSONObject object = new JSONObject(userInfo);
                String head_image = object.optString("head_image");
                String nickname = object.optString("nickname");
                String signature = object.optString("signature");
                anchorId = object.optString("id");
                // Identity and status default to -1 when missing, price and level to 0; price and
                // level are stored as text, so a price of 30 becomes "30". Every video gets the
                // same values, including is_follow 1 or 0 from TAG_FOLLOW.
                int is_identity = object.optInt("is_identity", -1);
                int video_price = object.optInt("video_price");
                int status = object.optInt("status", -1);
                int level = object.optInt("level");
                for (VideoModel videoModel : dataSource) {
                    videoModel.setHead_image(head_image);
                    videoModel.setNickname(nickname);
                    videoModel.setSignature(signature);
                    videoModel.setAnchor_id(anchorId);
                    videoModel.setIs_identity(is_identity);
                    videoModel.setVideo_price(video_price + "");
                    videoModel.setStatus(status);
                    videoModel.setLevel(level + "");
                    videoModel.setIs_follow(followed ? 1 : 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
         String userInfo = getIntent().getStringExtra(TAG_USER_INFO);
         //用户详情跳转
        if (!TextUtils.isEmpty(userInfo)) {
            Intent intent = new Intent(this, LdpZUserDetailsActivity.class);
            // The follow state returned is whatever FollowManager holds for anchorId at exit, not
            // the value passed in at start.
            intent.putExtra(TAG_FOLLOW, FollowManager.getInstance().isFollowed(anchorId));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            //动态跳转
            Intent intent = new Intent();
            // The list comes from the fragment, so the caller gets the models as they are now,
            // cast to Serializable for the extra.
            intent.putExtra(TAG_LIST, (Serializable) fragment.getModelList());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static void start(Activity context, List<VideoModel> dataSource, int position) {
        Intent intent = new Intent(context, LdpZDynamicVideoActivity.class);
        intent.putExtra(TAG_LIST, (Serializable) dataSource);
        intent.putExtra(TAG_POSITION, position);
        // The caller's result arrives under REQUEST_CODE 1; the overload with user info uses 53.
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Request code of the plain start method, matched by callers in their own onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * 带用户信息打开
     * @param context 上下文
     * @param dataSource 数据源
     * @param position 视频位置
     */
    public static void start(Activity context, List<VideoModel> dataSource, int position, String userinfo, boolean isFollow) {
        Intent intent = new Intent(context, LdpZDynamicVideoActivity.class);
        intent.putExtra(TAG_LIST, (Serializable) dataSource);
        intent.putExtra(TAG_POSITION, position);
        //用于跳转到用户详情页的用户信息
        intent.putExtra(TAG_USER_INFO, userinfo);
        //主播对于用户来说的关注状态
        intent.putExtra(TAG_FOLLOW, isFollow);
        context.startActivityForResult(intent, 53);
    }
}
