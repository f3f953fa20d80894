/*
 * Binds a list of UserEvaluate entries to list rows, each showing a nickname, a round head photo
 * and up to three colored impress labels. getView inflates item_user_evaluate only for rows the
 * list cannot recycle, caches the subviews in a holder stored as the row's tag, and then rewrites
 * the text, label colors and visibilities on every bind. Because every bind rewrites these fields,
 * a reused row never keeps the previous entry's labels. The list is kept by reference, so changes
 * to it show after the adapter is notified.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.ImpressLabel;
import com.telvadex.asmoonlivecom.bean.UserEvaluate;
import com.telvadex.asmoonlivecom.util.ImageHelper;
import com.telvadex.asmoonlivecom.widget.ImageCircleView;
import com.telvadex.asmoonlivecom.widget.RoundTextView;

import java.util.List;

/**
 * 用户评价Adapter
 */
public class UserEvaluateAdapter  extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<UserEvaluate> userEvaluates;

    public UserEvaluateAdapter(Context context, List<UserEvaluate> userEvaluates) {
        this.context = context;
        this.userEvaluates = userEvaluates;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never calls getItem or getView; those two
        // methods index the list directly.
        if(userEvaluates != null)
            return userEvaluates.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return userEvaluates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The entry is read before the row is set up; position must be below getCount().
        UserEvaluate userEvaluate = userEvaluates.get(position);
        UserEvaluateViewHolder holder = null;

        // convertView is null only when no recycled row is available; the subviews are then looked
        // up once and the holder is stored as the tag so later binds skip findViewById.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_evaluate, parent, false);
            holder = new UserEvaluateViewHolder();

            holder.headPhoto = (ImageCircleView) convertView.findViewById(R.id.iv_header_photo);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.label1 = (RoundTextView) convertView.findViewById(R.id.rtv_label_1);
            holder.label2 = (RoundTextView) convertView.findViewById(R.id.rtv_label_2);
            holder.label3 = (RoundTextView) convertView.findViewById(R.id.rtv_label_3);
            convertView.setTag(holder);
        }else {
            holder = (UserEvaluateViewHolder) convertView.getTag();
        }
        holder.nickname.setText(userEvaluate.getNickname());
        List<ImpressLabel> labels = userEvaluate.getImpressLabels();
        // Label visibility is reset on every bind because a recycled row may still show labels
        // from another entry; with a null or empty list all three labels are hidden.
        boolean hasLabels = labels != null && !labels.isEmpty();
        holder.label1.setVisibility(hasLabels ? View.VISIBLE : View.GONE);
        if (!hasLabels) {
            holder.label2.setVisibility(View.GONE);
            holder.label3.setVisibility(View.GONE);
        }
        if (labels != null) {
            int count = 0;
            // Only the first three labels are shown; for example five labels give count 3, and two
            // labels give count 2.
            if(labels.size() > 3) {
                count = 3;
            } else {
                count = labels.size();
            }
            for (int index=0;index<count;index++){
                ImpressLabel label = labels.get(index);
                if (index == 0) {
                    holder.label1.setText(label.getContent());
                    // The color string must be in a form Color.parseColor accepts, such as
                    // "#RRGGBB", or the call throws IllegalArgumentException.
                    holder.label1.setBackgroungColor(Color.parseColor(label.getColor()));
                } else if (index == 1) {
                    holder.label2.setText(label.getContent());
                    holder.label2.setBackgroungColor(Color.parseColor(label.getColor()));
                } else if (index == 2) {
                    holder.label3.setText(label.getContent());
                    holder.label3.setBackgroungColor(Color.parseColor(label.getColor()));
                }
            }
            // label1 was already made visible above, so only label2 and label3 depend on count;
            // for example count 2 shows label2 and hides label3. An empty list matches no branch
            // and keeps the hiding done earlier.
            if (count == 1) {
                holder.label2.setVisibility(View.GONE);
                holder.label3.setVisibility(View.GONE);
            } else if (count  == 2) {
                holder.label2.setVisibility(View.VISIBLE);
                holder.label3.setVisibility(View.GONE);
            } else if (count == 3) {
                holder.label2.setVisibility(View.VISIBLE);
                holder.label3.setVisibility(View.VISIBLE);
            }
        }
        // The photo is reloaded on every bind, with sy_ic_head_male passed as the default
        // drawable.
        ImageHelper.loadImage(userEvaluate.getHead_image(), holder.headPhoto, R.drawable.sy_ic_head_male);
        return convertView;
    }

    /**
     * Holds one row's subviews; each inflated row keeps its own instance in its tag.
     */
    private class UserEvaluateViewHolder {
        ImageCircleView headPhoto;
        TextView nickname;
        RoundTextView label1;
        RoundTextView label2;
        RoundTextView label3;
    }
}
