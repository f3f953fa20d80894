/*
 * Lists daily sign-in rewards in a RecyclerView, one EverSign per day. onCreateViewHolder inflates
 * item_sign, and SignViewHolder.bind picks the reward text from the sign's type, loads its photo,
 * and numbers the day from the row position.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.EverSign;
import com.telvadex.asmoonlivecom.util.GlideUtil;
import com.telvadex.asmoonlivecom.util.SpannableStringUtils;

import java.util.List;

public class SignAdapter extends RecyclerView.Adapter<SignAdapter.SignViewHolder> {
    private List<EverSign> signs;
    private Activity activity;
    public SignAdapter(Activity activity, List<EverSign> signs) {
        this.activity = activity;
        this.signs = signs;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; it is read by reference, so the caller's later changes show
        // once the adapter is notified.
        return signs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SignViewHolder holder, int position) {
       holder.bind(position);
    }

    @NonNull
    @Override
    public SignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView adds the row itself.
        final View view = activity.getLayoutInflater().inflate(R.layout.item_sign, parent, false);
        return new SignViewHolder(view);
    }

    class SignViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText;
        private TextView dayText;
        private ImageView photoImage;

        public SignViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.tv_send_name);
            this.photoImage = itemView.findViewById(R.id.iv_send_img);
            this.dayText = itemView.findViewById(R.id.tv_day);
        }

        /**
         * Type 0 and type 2 show the name, and type 1 shows "+" and the amount. Type 3 shows the
         * amount in minutes with a call-duration label on a second line, and the builder applies
         * setProportion(0.8f) after that label. Any other type leaves nameText as it was, so a
         * recycled holder keeps its earlier text. The day is position + 1, so position 0 shows day
         * 1.
         */
        public void bind(int position){
            final EverSign sign = signs.get(position);
            int type = sign.getType();
            switch (type) {
                case 0:
                    nameText.setText(sign.getName());
                    break;
                case 1:
                    nameText.setText("+" + sign.getNum());
                    break;
                case 2:
                    nameText.setText(sign.getName());
                    break;
                case 3:
                    SpannableStringBuilder builder = SpannableStringUtils.getBuilder("+"+sign.getNum() + "min\n")
                            .append("通话时长")
                            .setProportion(0.8f)
                            .create();
                    nameText.setText(builder);
            }
            GlideUtil.loadImage(photoImage,sign.getPhoto_url());
            dayText.setText("第" + (position + 1) + "天");
        }
    }

}
