/*
 * Binds a list of Topic items into rows that show a title, body text, up to three photo thumbnails
 * and a delete checkbox, and reuses row views through a holder stored in each view's tag. A shared
 * managing flag, switched by setManaging, decides whether every row shows its checkbox. While the
 * checkbox shows, tapping a row toggles it and writes the result back into that Topic; otherwise
 * the tap opens the topic detail screen for the topic's id. The check state lives on the Topic
 * objects, not the views, so it survives row recycling and can be read back from the list.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.Glide;
import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZTopicDetailActivity;
import com.telvadex.asmoonlivecom.bean.Topic;

import java.util.Arrays;
import java.util.List;

public class MineTopicAdapter extends BaseAdapter {
    private Context context;
    private List<Topic> topics;
    /**
     * When true, every row shows its delete checkbox and row taps toggle selection instead of
     * opening details; set through setManaging so all rows redraw.
     */
    private boolean managing;

    public MineTopicAdapter(Context context, List<Topic> topics) {
        super();
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MineTopicViewHolder holder = null;
        // Child views are inflated and looked up only for a fresh row; a recycled row brings its
        // holder back through the tag set below.
        if (convertView == null){
            holder = new MineTopicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_topic,viewGroup,false);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic_photo);
            holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
            holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
            holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
            holder.deleteCheck = (AppCompatCheckBox) convertView.findViewById(R.id.cb_delete_topic);
            convertView.setTag(holder);
        }else {
            holder = (MineTopicViewHolder) convertView.getTag();
        }
        Topic topic = topics.get(i);
        // Each optional text is hidden when empty, so a recycled row never keeps the previous
        // topic's text on screen.
        if (!TextUtils.isEmpty(topic.getTitle())) {
            holder.titleText.setText(topic.getTitle());
            holder.titleText.setVisibility(View.VISIBLE);
        }else {
            holder.titleText.setVisibility(View.GONE);
        }
        String content = topic.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.contentText.setText(content);
            holder.contentText.setVisibility(View.VISIBLE);
        }else {
            holder.contentText.setVisibility(View.GONE);
        }
        // The checkbox is set from the Topic on every bind, because a recycled view may still
        // carry another topic's check.
        if (managing){
            holder.deleteCheck.setVisibility(View.VISIBLE);
            holder.deleteCheck.setChecked(topic.isCheck());
        }else {
            holder.deleteCheck.setVisibility(View.GONE);
        }
        // The photo value is read through its string form, so getPhoto must not return null:
        // "[a.jpg, b.jpg]" loses its brackets to become "a.jpg, b.jpg", then splits into "a.jpg"
        // and " b.jpg", and each part is trimmed when loaded. If only whitespace is left, the
        // whole photo strip is hidden.
        String myPhoto = topic.getPhoto().toString();
        String dropSquare = myPhoto.replaceAll("\\[", "").replaceAll("\\]", "");
        if (!TextUtils.isEmpty(dropSquare.trim())){
            List<String> photoList = Arrays.asList(dropSquare.split(","));
            if (photoList != null) {
                holder.photoLayout.setVisibility(View.VISIBLE);
                int length = 0;
                // Caps the thumbnails at three: with five photo URLs, length is 3 and the fourth
                // and fifth are ignored.
                if (photoList.size() > 3){
                    length = 3;
                }else {
                    length = photoList.size();
                }
                for(int photoIndex = 0; photoIndex < length; photoIndex++) {
                    if(photoIndex == 0) {
                        Glide.with(context)
                                .load((photoList.get(photoIndex)).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo1);
                    } else if(photoIndex == 1) {
                        Glide.with(context)
                                .load((photoList.get(photoIndex)).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo2);
                    } else if(photoIndex == 2){
                        Glide.with(context)
                                .load((photoList.get(photoIndex)).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo3);
                    }
                }
                // Only the second and third slots are shown or hidden by count; for two photos,
                // photo2 is visible and photo3 is gone.
                if (length == 1) {
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                }else if (length == 2){
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.GONE);
                }else if (length == 3){
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                }
            }else {
                holder.photoLayout.setVisibility(View.GONE);
            }
        }else {
            holder.photoLayout.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so a recycled row acts on the topic it now shows.
        // It reads the checkbox visibility at tap time, which reflects managing as of the last
        // bind.
        MineTopicViewHolder finalHolder = holder;
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.deleteCheck.getVisibility() == View.VISIBLE){
                    // Flips the box, then copies the new state to the Topic so the state is
                    // restored when this row is recycled and rebound.
                    finalHolder.deleteCheck.setChecked(!finalHolder.deleteCheck.isChecked());
                    topic.setCheck(finalHolder.deleteCheck.isChecked());
                }else {
                    LdpZTopicDetailActivity.start(context,topic.getId());
                }
            }
        });
        return convertView;
    }

    static class MineTopicViewHolder{
        public RelativeLayout itemLayout;
        public TextView titleText;
        public TextView contentText;
        public RelativeLayout photoLayout;
        public ImageView photo1;
        public ImageView photo2;
        public ImageView photo3;
        public AppCompatCheckBox deleteCheck;
    }

    /**
     * Redraws all rows so every checkbox appears or hides at once.
     */
    public void setManaging(boolean managing){
        this.managing = managing;
        notifyDataSetChanged();
    }
}
