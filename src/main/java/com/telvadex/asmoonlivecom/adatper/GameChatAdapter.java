/*
 * Renders game chat messages in a list, with one item_game_chat row per GameChat and a holder
 * reused across recycled rows. Type 0 messages show a rank badge when the level is above 0,
 * followed by an HTML-formatted nickname and content line. Type 2 messages hide the badge and show
 * a formatted notice built from the nickname and gold amount.
 */
package com.telvadex.asmoonlivecom.adatper;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.GameChat;
import com.telvadex.asmoonlivecom.util.RankHelper;

import java.util.List;

public class GameChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<GameChat> chats;

    public GameChatAdapter(Context context, List<GameChat> chats) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chats = chats;
    }

    /**
     * Fills the game_chat_content resource with the nickname plus a full-width colon and the
     * content, then parses the result as HTML. Over the whole text, the first line is indented by
     * 100 pixels and later lines by 0.
     */
    private SpannableString buildChatText(String nickname, String content) {
        String html = context.getString(R.string.game_chat_content, nickname + "：", content);
        Spanned spanned = Html.fromHtml(html);
        SpannableString spannableString = new SpannableString(spanned);
        spannableString.setSpan(new LeadingMarginSpan.Standard(100, 0), 0, spanned.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never asks getView or getItem for a position.
        return (chats != null) ? chats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GameChat chat = chats.get(position);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_game_chat, parent, false);
            holder.rankLevel = (TextView) view.findViewById(R.id.tv_rank_level);
            holder.content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only types 0 and 2 are bound; a recycled row given any other type keeps the badge and
        // text it showed before.
        if (chat.getType() == 0) {
            if (chat.getLevel() > 0) {
                // The badge background is chosen from both level and sex, and the level number is
                // drawn over it; for example, level 5 shows the text 5.
                int icon = RankHelper.getHelper().getRankIconBy(chat.getLevel(), chat.getSex());
                holder.rankLevel.setBackgroundResource(icon);
                holder.rankLevel.setText(String.valueOf(chat.getLevel()));
                holder.rankLevel.setVisibility(View.VISIBLE);
            } else {
                holder.rankLevel.setVisibility(View.GONE);
            }
            holder.content.setText(buildChatText(chat.getNickname(), chat.getContent()));
        } else  if (chat.getType() == 2) {
            holder.rankLevel.setVisibility(View.GONE);
            holder.content.setText(Html.fromHtml(context.getString(R.string.game_notice, chat.getNickname(), chat.getGold())));
        }
        return view;
    }

    private class ViewHolder {
        private TextView rankLevel;
        private TextView content;
    }
}
