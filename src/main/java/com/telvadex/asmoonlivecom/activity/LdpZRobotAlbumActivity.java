/*
 * Shows the photo album of the user passed in as the "AVideo" intent extra. onCreate reads that
 * extra to fill the name, avatar and title, then requests the photo list over HTTPS.
 * handleAlbumResponse turns the reply into AlbumRobot entries for the grid adapter, or shows the
 * no-photo label when the list is empty. Tapping a cell gathers the visible entries among the
 * laid-out cells and opens them in ImageWatcher. Tapping the user header opens a chat built from
 * the same AVideo, and back presses go to the watcher first.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alice.widget.ImageWatcher;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.AlbumRobotAdapter;
import com.telvadex.asmoonlivecom.application.AppSys;
import com.telvadex.asmoonlivecom.bean.AVideo;
import com.telvadex.asmoonlivecom.bean.AlbumRobot;
import com.telvadex.asmoonlivecom.bean.ChatUser;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LdpZRobotAlbumActivity extends LdpZAbstractActivity implements View.OnClickListener
{

    private TextView       noPhotoText;
    private GridView       robotGrid;
    private ImageWatcher   imageWatcher;
    /**
     * Every parsed entry in response order; this list backs the grid adapter and is appended to,
     * never cleared.
     */
    private List<AlbumRobot> robots = new ArrayList<>();
    /**
     * Rebuilt on each tap together with selectedThumbs; index k of one list matches index k of the
     * other.
     */
    private List<ImageView> robotImageViews = new ArrayList<>();
    /**
     * Filled during parsing with the thumbs of visible entries only; visibleIndexes holds their
     * positions in the response array.
     */
    private List<String>   thumbs = new ArrayList<>();
    private List<String>   selectedThumbs = new ArrayList<>();
    private List<Integer>  visibleIndexes = new ArrayList<>();
    private AlbumRobotAdapter robotAdapter;
    private String         userId;
    private String         userName;
    private String         avatarUrl;
    private RelativeLayout userInfoLayout;
    /**
     * Set from the intent; when it is null the activity finishes and the grid views are never
     * looked up.
     */
    private AVideo         video;
    private int            vipType;

    /**
     * The views are wired only when the extra is present, so on null noPhotoText and robotGrid
     * stay null; onCreate therefore guards requestAlbum on video.
     */
    private void readIntentVideo()
    {
        AVideo video = (AVideo) getIntent().getSerializableExtra("AVideo");
        this.video = video;
        if(video != null)
        {
            userName = video.getName();
            avatarUrl = video.getAvatar();
            int sex = video.getSex();
            userId = video.getId();
            TextView nameView = (TextView) findViewById(R.id.tv_name);
            nameView.setText(userName);
            ImageView avatarView = (ImageView) findViewById(R.id.imgv_avatar);
            // A sex value of 2 picks the female placeholder; any other value, including 0, picks
            // the male one.
            if(sex == 2)
            {
                ImageHelper.loadCircleImage(avatarUrl, avatarView, R.drawable.sy_ic_head_female);
            } else
            {
                ImageHelper.loadCircleImage(avatarUrl, avatarView, R.drawable.sy_ic_head_male);
            }
            userInfoLayout = (RelativeLayout) findViewById(R.id.ll_userInfo);
            setActivityTitle(userName + "的相册");
            robotGrid = (GridView) findViewById(R.id.robot_album);
            robotGrid.setOnItemClickListener(itemClickListener);
            userInfoLayout.setOnClickListener(this);
            noPhotoText = (TextView) findViewById(R.id.tv_noPhoto);
        } else
        {
            finish();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Collecting first makes the list match the cells on screen at the moment of the tap.
            collectVisibleImages();
            // The tapped cell's image is the starting view; the watcher pages through the
            // collected views and thumbs.
            imageWatcher.show((ImageView) view.findViewById(R.id.robot_img), robotImageViews, selectedThumbs);
        }
    };

    /**
     * Walks only the grid's current children, which are the laid-out cells, not every entry: with
     * 30 entries and 12 cells on screen, at most 12 views are collected. The cast requires each
     * cell's image to carry its AlbumRobot as its tag.
     */
    private void collectVisibleImages()
    {
        robotImageViews.clear();
        selectedThumbs.clear();
        int childCount = robotGrid.getChildCount();

        for(int i = 0; i < childCount; i++)
        {
            ImageView robotImage = getRobotImage(i);
            AlbumRobot albumRobot = (AlbumRobot) robotImage.getTag();
            // Entries with visible other than 1 are left out of the watcher.
            if(albumRobot.getVisible() == 1)
            {
                robotImageViews.add(robotImage);
                selectedThumbs.add(albumRobot.getThumb());
            }
        }
    }

    /**
     * position is a child index among the laid-out cells, not an adapter position.
     */
    private ImageView getRobotImage(int position)
    {
        View view = robotGrid.getChildAt(position);
        return (ImageView) view.findViewById(R.id.robot_img);
    }

    private void requestAlbum()
    {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // uid is the logged-in user's id; user_id is the album owner's id.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("user_id", userId);
        AppAsyncHttpHelper.httpsGet("/app/index/photo_view.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>()
        {
            @Override
            public void onHttpListener(boolean success, JSONObject response)
            {
                handleAlbumResponse(success, response);
            }
        });
    }


    private void handleAlbumResponse(boolean success, JSONObject json)
    {
        // The loading view is hidden first, so every outcome below clears it.
        setActivityLoading(View.GONE);
        if(!success)
        {
            setActivityError(View.VISIBLE);
            ApplicationUtil.showToast(LdpZRobotAlbumActivity.this, getResources().getString(R.string.network_err));
            return;
        }
        // A missing code reads as 0 and takes the error path, the same as a non-200 code.
        int code = json.optInt("code");
        if(code != 200)
        {
            setActivityError(View.VISIBLE);
            ApplicationUtil.showToast(LdpZRobotAlbumActivity.this, json.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        JSONObject data = json.optJSONObject("data");
        // Without data only a toast is shown, and the error view stays hidden.
        if(data == null)
        {
            ApplicationUtil.showToast(LdpZRobotAlbumActivity.this, json.optString("desc", getResources().getString(R.string.network_err)));
            return;
        }

        JSONArray msg = data.optJSONArray("msg");
        if(msg == null || msg.length() == 0)
        {
            noPhotoText.setVisibility(View.VISIBLE);
        } else
        {
            // Non-object elements are skipped, but i still counts them: with a null at index 1, a
            // visible entry at index 2 is recorded as 2.
            for(int i = 0, len = msg.length(); i < len; i++)
            {
                JSONObject object = msg.optJSONObject(i);
                if(object != null)
                {
                    AlbumRobot robot = new AlbumRobot();
                    robot.setId(object.optString("id"));
                    robot.setPath(object.optString("path"));
                    robot.setThumb(object.optString("thumb"));
                    robot.setUid(object.optString("uid"));
                    // optInt defaults to 0, so an entry without visible counts as hidden.
                    robot.setVisible(object.optInt("visible"));
                    if(robot.getVisible() == 1)
                    {
                        visibleIndexes.add(i);
                        thumbs.add(robot.getThumb());
                    }

                    robots.add(robot);
                }
            }

            robotAdapter = new AlbumRobotAdapter(this, robots);
            robotGrid.setAdapter(robotAdapter);
        }

    }

    private void openChat()
    {
        ChatUser chatTarget = null;
        if(AppSys.getInstance().getMainActivity() != null)
        {
            // An existing chat target is reused when the main activity is alive. parseInt throws
            // NumberFormatException if userId is not numeric.
            chatTarget = AppSys.getInstance().getMainActivity().getChatManager().getChatTarget(Integer.parseInt(userId));
        }

        if(chatTarget == null)
        {
            chatTarget = new ChatUser();
        }
        // The target's fields are overwritten from the AVideo whether it was reused or newly
        // created.
        chatTarget.mId = Integer.parseInt(video.getId());
        chatTarget.mUserType = 0;
        chatTarget.mIsVip = true;
        chatTarget.mEnable = true;
        chatTarget.mVideoPrice = video.getVideoPrice();
        chatTarget.mAudioPrice = video.getAudioPrice();
        chatTarget.mNickname = video.getName();
        chatTarget.mHeadImageUrl = video.getAvatar();
        Bundle bundle = new Bundle();
        // The chat screen receives the target as Gson JSON under "jsonChatUser".
        bundle.putString("jsonChatUser", new Gson().toJson(chatTarget));
        Intent intent = new Intent(this, LdpZChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // The watcher consumes the back press when it is showing an image; only otherwise does the
        // activity finish.
        if(imageWatcher.handleBackPressed()) return;
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_userInfo:
                openChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_album);
        readIntentVideo();
        if(video != null) requestAlbum();
        // Creating the watcher after the request is started is enough, because the reply arrives
        // asynchronously and the watcher is used only on a tap.
        imageWatcher = ImageWatcher.Helper.with(this).create();
        vipType = AppUser.getInstance().getUser().getVipType();
    }
}
