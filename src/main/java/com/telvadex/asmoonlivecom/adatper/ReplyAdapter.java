/*
 * Binds a list of Reply objects to list rows, each showing an avatar, a nickname, the reply text,
 * a like count and a report button. When the reply names a replied-to nickname, the text is
 * prefixed with that nickname. getView fills a cached ReplyViewHolder for each row, and tapping
 * the like count calls toggleLike, which posts the target like state to the server.
 * handleLikeResponse then changes the Reply's click and is_click fields in place and refreshes the
 * list. A reply whose id is "-1" is drawn with a separate empty layout instead of a normal row.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.Reply;
import com.telvadex.asmoonlivecom.bean.User;
import com.telvadex.asmoonlivecom.dialog.ReplyReportDialog;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.dravifen.lib.app.util.AppLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Description:评论列表适配器
 */
public class ReplyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. A null list reports zero rows in getCount, while getItem and getView
     * index it directly.
     */
    private List<Reply> replies;

    public ReplyAdapter(Context context, List<Reply> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        if (replies != null) {
            return replies.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Reply reply = replies.get(i);
        // A placeholder row gets a freshly inflated view with no holder tag. It is never recycled
        // here, and the instanceof check below stops it being reused as a normal row.
        if ("-1".equals(reply.getId())) {//评论不存在
            return LayoutInflater.from(context).inflate(R.layout.layout_reply_empty, viewGroup, false);
        }
        ReplyViewHolder holder;
        // A recycled view is reused only when it carries a ReplyViewHolder tag; the empty-reply
        // layout has none, so it forces a new inflate.
        if (convertView == null || !(convertView.getTag() instanceof ReplyViewHolder)) {
            holder = new ReplyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply, viewGroup, false);
            holder.headerPhoto = (ImageView) convertView.findViewById(R.id.iv_header_photo);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like);
            holder.reportButton = (TextView) convertView.findViewById(R.id.tv_report);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // The fallback avatar follows the sex of the currently logged-in user from AppUser, not
        // the sex of the reply's author.
        int defaultImage = AppUser.getInstance().getUser().getSex() == User.MALE ? R.drawable.sy_ic_head_male : R.drawable.sy_ic_head_female;
        ImageHelper.loadCircleImage(reply.getHead_image(), holder.headerPhoto, defaultImage);
        holder.nickname.setText(reply.getNickname());

        String replyNickName = reply.getReply_nickname();
        if (TextUtils.isEmpty(replyNickName)) {
            holder.content.setText(reply.getContent());
        } else {
            holder.content.setText("回复 " + replyNickName + "：" + reply.getContent());
        }

        // Appending "" turns the numeric count into text for setText.
        holder.likeCount.setText(reply.getClick() + "");
        // An is_click of 0 shows the normal like icon and any other value shows the liked icon.
        // Bounds are set explicitly because setCompoundDrawables draws with the drawable's own
        // bounds.
        if (reply.getIs_click() == 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.cjk_ic_topic_like_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeCount.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.cjk_ic_topic_liked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.likeCount.setCompoundDrawables(drawable, null, null, null);
        }
        // Listeners are reassigned on every bind because a recycled holder may last have been
        // bound to a different reply.
        holder.likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(reply);
            }
        });

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ReplyReportDialog(context, reply.getId()).show();
            }
        });

        return convertView;
    }

    /**
     * Requests the opposite of the current like state. The local reply is left unchanged until the
     * server confirms.
     */
    private void toggleLike(final Reply reply) {
        ApplicationUtil.createLoadingDialog(context).show();
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // |is_click - 1| flips the flag: 0 becomes 1 (like) and 1 becomes 0 (unlike).
        params.put("type", Math.abs(reply.getIs_click() - 1) + "");
        params.put("sub_type", "2");
        params.put("id", reply.getId());
        AppAsyncHttpHelper.httpsPost("/app/topic/topic_dian_zan.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean isSuccess, JSONObject data) {
                // The loading dialog opened in toggleLike is closed before the response is
                // examined, on success and on failure alike.
                ApplicationUtil.dismissLoadingDialog();
                handleLikeResponse(isSuccess, data, reply);
            }
        });
    }

    private void handleLikeResponse(boolean isSuccess, JSONObject data, Reply reply) {
        AppLog.e("aaa", "TOPIC_DIAN_ZAN:" + data);
        if (!isSuccess) {
            //网络错误
            ApplicationUtil.showToast(context, context.getResources().getString(R.string.network_err));
            return;
        }

        // A code other than 200 shows the server's desc, falling back to the network error text.
        if (data.optInt("code") != 200) {
            ApplicationUtil.showToast(context, data.optString("desc", context.getResources().getString(R.string.network_err)));
            return;
        }

        try {
            data = data.optJSONObject("data");
            int result = data.optInt("result");
            // Only a result of 1 changes local state. For example, is_click 0 with click 5 becomes
            // is_click 1 with click 6, and notifyDataSetChanged then redraws the count and icon.
            if (result == 1) {
                int is_click = Math.abs(reply.getIs_click() - 1);
                if (is_click == 1) {
                    reply.setClick(reply.getClick() + 1);
                } else {
                    reply.setClick(reply.getClick() - 1);
                }
                reply.setIs_click(is_click);
                notifyDataSetChanged();
            }
            // The msg toast is shown whatever the result value was.
            ApplicationUtil.showToast(context, data.optString("msg", context.getResources().getString(R.string.network_err)));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    static class ReplyViewHolder {
        public ImageView headerPhoto;
        public TextView nickname;
        public TextView content;
        public TextView likeCount;
        public TextView reportButton;
    }
}
