/*
 * Lists the current user's replies. Each row shows the reply text, the parent topic's title and
 * content, and up to three topic photos. A managing mode, switched through setManaging, shows a
 * delete checkbox on each row. While the checkbox is shown, tapping a row toggles it and copies
 * the result into the Reply's check flag; otherwise the tap opens the topic detail page. Rows are
 * recycled through a ViewHolder kept in the view's tag, so every bind sets both the content and
 * the visibility of the optional parts.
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
import com.telvadex.asmoonlivecom.bean.Reply;

import java.util.Arrays;
import java.util.List;

public class MineReplyAdapter extends BaseAdapter {

    private List<Reply> replies;
    private Context context;
    /**
     * True while the user is selecting replies for deletion. It is read in getView, so a change
     * only takes effect after setManaging triggers a redraw.
     */
    private boolean managing;

    public MineReplyAdapter(Context context, List<Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies != null ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Reply reply = replies.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_reply, parent, false);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.topicContent = (TextView) convertView.findViewById(R.id.tv_topic_content);
            holder.topicPhotoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic_photo);
            holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_photo1);
            holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_photo2);
            holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_photo3);
            holder.deleteCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_delete_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A final copy of the holder, so the click listener created below can reach this row's
        // checkbox.
        final ViewHolder finalHolder = holder;
        String replyUserName = reply.getReply_nickname();
        // With a reply nickname "A" and content "hi", the text becomes the reply prefix, "A", a
        // full-width colon and then "hi". Without a nickname only the content is shown.
        if (TextUtils.isEmpty(replyUserName)) {
            holder.replyContent.setText(reply.getContent());
        } else {
            holder.replyContent.setText("回复 " + replyUserName + "：" + reply.getContent());
        }
        String title = reply.getTitle();
        // Title and topic content are hidden when empty, so a recycled row never shows text from
        // another reply.
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        String topicContent = reply.getTopic_content();
        if (!TextUtils.isEmpty(topicContent)) {
            holder.topicContent.setText(topicContent);
            holder.topicContent.setVisibility(View.VISIBLE);
        } else {
            holder.topicContent.setVisibility(View.GONE);
        }
        if (managing) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            // The checkbox mirrors the stored isCheck state, so selections survive scrolling and
            // rebinding.
            holder.deleteCheckBox.setChecked(reply.isCheck());
        } else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }

        //其他不管，单独动态话题的图片--单张 or 多张 都只显示最多3张 重点对于图片的处理
        String photo = reply.getPhoto().toString();
        // The value from getPhoto is turned into a string and parsed by removing every square
        // bracket and splitting on commas. For example, "[a.jpg, b.jpg]" becomes "a.jpg" and "
        // b.jpg", and each entry is trimmed when it is loaded. An empty list such as "[]" leaves
        // an empty string, which the trim check below treats as having no photos.
        if (!TextUtils.isEmpty(photo)) {
            String dropSquare = photo.replaceAll("\\[", "").replaceAll("\\]", "");
            List<String> photoList = Arrays.asList(dropSquare.split(","));
            if (!TextUtils.isEmpty(dropSquare.trim())) {
                holder.topicPhotoLayout.setVisibility(View.VISIBLE);
                // len is the photo count capped at 3: five photos give 3, and two photos give 2.
                int len = 3;
                if (photoList.size() > 3) {
                    len = 3;
                } else {
                    len = photoList.size();
                }
                // Each index loads into its own fixed ImageView with a centre crop. The small
                // album drawable serves as both the placeholder and the error image.
                for (int i = 0; i < len; i++) {
                    if (i == 0) {
                        Glide.with(context)
                                .load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo1);
                    } else if (i == 1) {
                        Glide.with(context)
                                .load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo2);
                    } else if (i == 2) {
                        Glide.with(context)
                                .load(photoList.get(i).trim())
                                .centerCrop()
                                .error(R.drawable.sy_ic_album_default_small)
                                .placeholder(R.drawable.sy_ic_album_default_small)
                                .into(holder.photo3);
                    }
                }

                // The second and third image views are shown or hidden to match len. The first
                // view is not toggled here, because a non-blank photo string always yields at
                // least one entry, which fills it.
                if (len == 1) {
                    holder.photo2.setVisibility(View.GONE);
                    holder.photo3.setVisibility(View.GONE);
                } else if (len == 2) {
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.GONE);
                } else if (len == 3) {
                    holder.photo2.setVisibility(View.VISIBLE);
                    holder.photo3.setVisibility(View.VISIBLE);
                }

            } else {
                holder.topicPhotoLayout.setVisibility(View.GONE);
            }
        } else {
            holder.topicPhotoLayout.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures this row's reply and holder. The
        // choice between toggling the checkbox and opening the topic depends on the checkbox's
        // visibility at the moment of the tap.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.deleteCheckBox.getVisibility() == View.VISIBLE) {
                    finalHolder.deleteCheckBox.setChecked(!finalHolder.deleteCheckBox.isChecked());
                    reply.setCheck(finalHolder.deleteCheckBox.isChecked());
                } else {
                    // Opens the topic identified by the reply's t_id.
                    LdpZTopicDetailActivity.start(context, reply.getT_id());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public RelativeLayout itemLayout;
        public TextView replyContent;
        public TextView deleteText;
        public TextView title;
        public TextView topicContent;
        public RelativeLayout topicPhotoLayout;
        public ImageView photo1, photo2, photo3;
        public AppCompatCheckBox deleteCheckBox;
    }

    /**
     * Changing the mode redraws all rows so the checkboxes appear or disappear together. The Reply
     * check flags are left unchanged.
     */
    public void setManaging(boolean managing) {
        this.managing = managing;
        notifyDataSetChanged();
    }
}
