/*
 * Shows a feed of topics. Each row has the author's head, nickname, rank, age and time, an
 * optional title and content, like and comment counts, and up to three photos. getView binds a
 * recycled or newly inflated item_topic row through a TopicViewHolder and attaches click handlers
 * that open the author's detail screen or the photo viewer, or send a like toggle. A like tap goes
 * through praiseTopic to an HTTPS post and then to onPraiseResult, which on success changes the
 * Topic in the shared list and calls notifyDataSetChanged to redraw it.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZTopicImgDetailActivity;
import com.telvadex.asmoonlivecom.activity.LdpZUserDetailsActivity;
import com.telvadex.asmoonlivecom.bean.Topic;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.util.RankHelper;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TopicListAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; changes made in onPraiseResult land in the caller's list.
     */
    private List<Topic> topics;

    private Context context;

    public TopicListAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        // Views are looked up once per inflated row. Recycled rows reuse the holder from the tag,
        // so every field below must be set on each call, or it keeps the previous topic's value.
        if (convertView == null) {
            holder = new TopicViewHolder();
            // Inflated against parent with attachToRoot false, so the row gets the list's layout
            // params without being added to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
            holder.headerPhoto = (ImageView) convertView.findViewById(R.id.iv_header_photo);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like);
            holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic_photo);
            holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
            holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
            holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.rankLevel = (TextView) convertView.findViewById(R.id.tv_rank_level);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        // Declared final because the click listeners below capture it.
        final Topic topic = topics.get(position);
        // The fallback head depends on the signed-in user's sex, not the topic author's.
        int defaultHead = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
        ImageHelper.loadCircleImage(topic.getHead_image(), holder.headerPhoto, defaultHead);
        holder.headerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an author of the same sex as the signed-in user do nothing; otherwise
                // the author's uid is passed as USER_ID to the user detail screen.
                if (AppUser.getInstance().getUser().getSex() == topic.getSex()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", topic.getUid());
                ApplicationUtil.jumpToActivity(context, LdpZUserDetailsActivity.class, bundle);
            }
        });

        holder.nickname.setText(topic.getNickname());
        // The badge shows the level number over a background that RankHelper picks from level and
        // sex.
        int rankIcon = RankHelper.getHelper().getRankIconBy(topic.getLevel(), topic.getSex());
        // Concatenating with "" turns the level into text; an int passed to setText alone would be
        // read as a string resource id.
        holder.rankLevel.setText(topic.getLevel() + "");
        holder.rankLevel.setBackgroundResource(rankIcon);
        holder.age.setText(topic.getAge());
        holder.time.setText(topic.getTime_content());
        String title = topic.getTitle();
        // An empty or null title or content hides its view, so recycled rows don't show text from
        // another topic.
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        String content = topic.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // Reply and like counts are turned into text the same way.
        holder.commentCount.setText(topic.getReply_count() + "");
        holder.likeCount.setText(topic.getClick() + "");
        // setCompoundDrawables draws nothing unless bounds are set, hence setBounds to the
        // drawable's minimum size; is_click 0 gets the plain icon, and any other value gets the
        // liked one.
        if (topic.getIs_click() == 0) {
            Drawable d = context.getResources().getDrawable(R.drawable.cjk_ic_topic_like_normal);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.likeCount.setCompoundDrawables(d, null, null, null); //设置左图标
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.cjk_ic_topic_liked);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.likeCount.setCompoundDrawables(d, null, null, null); //设置左图标
        }
        // The listener captures this row's topic, so a tap toggles the like for the topic bound at
        // that time.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseTopic(topic);
            }
        });
        // getPhoto() is turned into a string, stripped of brackets and split on commas. "[a.jpg,
        // b.jpg]" gives "a.jpg" and " b.jpg", which are trimmed when loaded and when put in photoPaths.
        String photos = topic.getPhoto() != null ? topic.getPhoto().toString() : null;
        // photos is null only when getPhoto() is null, which this test rules out before photos is
        // used.
        if (topic.getPhoto() != null && !TextUtils.isEmpty(topic.getPhoto().toString())) {
            String result = photos.replaceAll("\\[", "").replaceAll("\\]", "");
            final List<String> photoList = Arrays.asList(result.split(","));
            // A value such as "[]" leaves result blank, and the photo area is hidden.
            if (!TextUtils.isEmpty(result.trim()) && photoList.size() > 0) {
                // photoPaths keeps every trimmed path, including those past the third, so the detail
                // screen can page through all photos.
                final ArrayList<String> photoPaths = new ArrayList<>();
                for (String str : photoList) {
                    photoPaths.add(str.trim());
                }
                holder.photoLayout.setVisibility(View.VISIBLE);
                // at most three photos are shown
                int len = photoList.size() > 3 ? 3 : photoList.size();
                // Only the first len image views are loaded; with two photos, photo3 keeps what it
                // last showed but is hidden below.
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        Glide.with(context).load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo1);
                    } else if (i == 1) {
                        Glide.with(context).load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo2);
                    } else if (i == 2) {
                        Glide.with(context).load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo3);
                    }
                }
                // Each case also resets photo2 and photo3 visibility and clears listeners on the
                // slots it hides, because a recycled row may carry them from a topic with more
                // photos. Every tap passes the slot index as position and the full photoPaths list
                // as str_list to the image detail screen.
                if (len == 1) {
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.photo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 0);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                    holder.photo2.setOnClickListener(null);
                    holder.photo3.setOnClickListener(null);
                } else if (len == 2) {
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.GONE);
                    holder.photo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 0);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                    holder.photo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                    holder.photo3.setOnClickListener(null);
                } else if (len == 3) {
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                    holder.photo1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 0);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                    holder.photo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppLog.e("aaa", "pList:" + photoPaths.toString() + ",i:1");
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 1);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                    holder.photo3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", 2);
                            bundle.putStringArrayList("str_list", photoPaths);
                            ApplicationUtil.jumpToActivity(context, LdpZTopicImgDetailActivity.class, bundle);
                        }
                    });
                }
            } else {
                holder.photoLayout.setVisibility(View.GONE);
            }
        } else {
            // Having no photo value at all also hides the photo area, so a recycled row never
            // shows another topic's pictures.
            holder.photoLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * type is the flip of is_click: is_click 0 sends 1 and is_click 1 sends 0; sub_type is always
     * 1 here.
     */
    private void praiseTopic(final Topic topic) {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        params.put("type", Math.abs(topic.getIs_click() - 1) + "");//1：点赞 0：取消点赞
        params.put("sub_type", "1");
        params.put("id", topic.getId());
        // The callback hands off to onPraiseResult with the same topic, so the result is applied
        // to the object that was tapped even if the row has since been rebound.
        AppAsyncHttpHelper.httpsPost("/app/topic/topic_dian_zan.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                onPraiseResult(isSuccess, data, topic);
            }
        });
    }

    /**
     * Errors stop at a toast: a failed request shows network_err, a code other than 200 shows desc
     * or network_err, and a result other than 1 shows msg or network_err.
     */
    private void onPraiseResult(boolean isSuccess, JSONObject data, Topic topic) {
        AppLog.e("aaa", "TOPIC_DIAN_ZAN:" + data);
        if (!isSuccess) {
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }
        int statusCode = data.optInt("code");
        if (statusCode != 200) {
            ApplicationUtil.showToast(context, data.optString("desc", context.getResources().getString(R.string.network_err)));
            return;
        }
        try {
            // If the reply has no data object, resultData is null; the NullPointerException from
            // optInt is caught and printed below, and the topic stays unchanged.
            JSONObject resultData = data.optJSONObject("data");
            int result = resultData.optInt("result");
            if (result == 1) {
                int isClick;
                // The new flag is worked out from the old one: is_click 0 gives 1 and the click
                // count goes up by one; is_click 1 gives 0 and the count goes down by one.
                if ((topic.getIs_click() - 1) == -1) {
                    isClick = 1;
                } else {
                    isClick = Math.abs(topic.getIs_click() - 1);
                }
                if (isClick == 1) {
                    topic.setClick(topic.getClick() + 1);
                } else {
                    topic.setClick(topic.getClick() - 1);
                }
                topic.setIs_click(isClick);
                // The topic object in the list was changed in place, so notifying redraws its row
                // with the new icon and count.
                notifyDataSetChanged();
            } else {
                ApplicationUtil.showToast(context, resultData.optString("msg", context.getResources().getString(R.string.network_err)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds one row's child views so getView can skip findViewById on recycled rows.
     */
    static class TopicViewHolder {
        public ImageView headerPhoto;
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;

        public TextView nickname;
        public TextView age;
        public TextView rankLevel;
        public TextView title;
        public TextView content;
        public TextView likeCount;
        public TextView commentCount;
        public TextView time;

        public RelativeLayout photoLayout;
    }
}
