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

    /**
     * Holds the caller's list by reference, so later changes to that list show up only after
     * notifyDataSetChanged.
     */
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
        // A null list is shown as an empty list rather than throwing.
        if(userEvaluates != null)
            return userEvaluates.size();
        else
            return 0;
    }

    /**
     * Unlike getCount, this does not check for a null list.
     */
    @Override
    public Object getItem(int position) {
        return userEvaluates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are recycled, so every field filled here has to be set on every bind, or it keeps the
     * previous row's value.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserEvaluate mUserEvaluate = userEvaluates.get(position);
        UserEvaluateViewHolder mUserEvaluateViewHolder = null;

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_evaluate, parent, false);
            mUserEvaluateViewHolder = new UserEvaluateViewHolder();

            mUserEvaluateViewHolder.headPhoto = (ImageCircleView) convertView.findViewById(R.id.iv_header_photo);
            mUserEvaluateViewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            mUserEvaluateViewHolder.label1 = (RoundTextView) convertView.findViewById(R.id.rtv_label_1);
            mUserEvaluateViewHolder.label2 = (RoundTextView) convertView.findViewById(R.id.rtv_label_2);
            mUserEvaluateViewHolder.label3 = (RoundTextView) convertView.findViewById(R.id.rtv_label_3);
            convertView.setTag(mUserEvaluateViewHolder);
        }else {
            mUserEvaluateViewHolder = (UserEvaluateViewHolder) convertView.getTag();
        }
        mUserEvaluateViewHolder.nickname.setText(mUserEvaluate.getNickname());
        // Only the first three labels are shown, because the layout has three label views; any
        // further labels are ignored.
        List<ImpressLabel> mLabels = mUserEvaluate.getImpressLabels();
        boolean hasLabels = mLabels != null && !mLabels.isEmpty();
        mUserEvaluateViewHolder.label1.setVisibility(hasLabels ? View.VISIBLE : View.GONE);
        if (!hasLabels) {
            mUserEvaluateViewHolder.label2.setVisibility(View.GONE);
            mUserEvaluateViewHolder.label3.setVisibility(View.GONE);
        }
        if (mLabels != null) {
            int count = 0;
            if(mLabels.size() > 3) {
                count = 3;
            } else {
                count = mLabels.size();
            }
            for (int index=0;index<count;index++){
                ImpressLabel mLabel = mLabels.get(index);
                if (index == 0) {
                    mUserEvaluateViewHolder.label1.setText(mLabel.getContent());
                    // Color.parseColor throws IllegalArgumentException on text it cannot parse,
                    // such as a value without the leading '#'.
                    mUserEvaluateViewHolder.label1.setBackgroungColor(Color.parseColor(mLabel.getColor()));
                } else if (index == 1) {
                    mUserEvaluateViewHolder.label2.setText(mLabel.getContent());
                    mUserEvaluateViewHolder.label2.setBackgroungColor(Color.parseColor(mLabel.getColor()));
                } else if (index == 2) {
                    mUserEvaluateViewHolder.label3.setText(mLabel.getContent());
                    mUserEvaluateViewHolder.label3.setBackgroungColor(Color.parseColor(mLabel.getColor()));
                }
            }
            // label1 is never hidden here; only label2 and label3 are switched to match how many
            // labels were filled.
            if (count == 1) {
                mUserEvaluateViewHolder.label2.setVisibility(View.GONE);
                mUserEvaluateViewHolder.label3.setVisibility(View.GONE);
            } else if (count  == 2) {
                mUserEvaluateViewHolder.label2.setVisibility(View.VISIBLE);
                mUserEvaluateViewHolder.label3.setVisibility(View.GONE);
            } else if (count == 3) {
                mUserEvaluateViewHolder.label2.setVisibility(View.VISIBLE);
                mUserEvaluateViewHolder.label3.setVisibility(View.VISIBLE);
            }
        }
        // The male default image shows while the head image loads, or if it cannot be loaded.
        ImageHelper.loadImage(mUserEvaluate.getHead_image(), mUserEvaluateViewHolder.headPhoto, R.drawable.sy_ic_head_male);
        return convertView;
    }

    private class UserEvaluateViewHolder {
        ImageCircleView headPhoto;
        TextView nickname;
        RoundTextView label1;
        RoundTextView label2;
        RoundTextView label3;
    }
}
