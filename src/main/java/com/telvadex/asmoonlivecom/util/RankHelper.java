/*
 * Turns a user's sex, rank and experience into a hint saying how much experience the next level
 * needs, and turns a rank id into a badge icon. Experience thresholds come from two integer array
 * resources, one for the female path and one for the male path, while icons come from two
 * five-entry drawable tables. A single instance is created lazily with double-checked locking.
 */
package com.telvadex.asmoonlivecom.util;

import android.content.Context;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.bean.User;

/**
 * 等级帮助类
 */
public class RankHelper {
    private static RankHelper instance;

    private int[] maleIcons = {
            R.drawable.sy_ic_male_1, R.drawable.sy_ic_male_2
            , R.drawable.sy_ic_male_3, R.drawable.sy_ic_male_4
            , R.drawable.sy_ic_male_5
    };
    private int[] femaleIcons = {
            R.drawable.sy_ic_female_1, R.drawable.sy_ic_female_2
            , R.drawable.sy_ic_female_3, R.drawable.sy_ic_female_4
            , R.drawable.sy_ic_female_5

    };

    /**
     * levels[rank] is read as the threshold of the next level: with levels {0, 100, 300}, rank 1
     * and userExp 40 the hint shows 60. Rank 0 or any rank at or past the array end gets the fixed
     * top-level text.
     */
    private String getFemaleExperienceText(Context context, int rank, int userExp) {
        String tip = "您已是最高等级";
        int[] levels = context.getResources().getIntArray(R.array.anchor_level);
        if (rank < levels.length && rank > 0) {
            int needExp = levels[rank] - userExp;
            tip = context.getString(R.string.text_rank_experience_female, needExp);
        }
        return tip;
    }

    /**
     * Unlike the female path, rank 0 is accepted here, so levels[0] minus userExp is shown; rank
     * at or past the array end gives the top-level text.
     */
    private String getMaleExperienceText(Context context, int rank, int userExp) {
        String tip = "您已是最高等级";
        int[] levels = context.getResources().getIntArray(R.array.user_level);

        if (rank < levels.length) {
            int needExp = levels[rank] - userExp;
            tip = context.getString(R.string.text_rank_experience_male, needExp);
        }
        return tip;
    }

    public static RankHelper getHelper() {
        if (instance == null) {
            synchronized (RankHelper.class) {
                if (instance == null) {
                    instance = new RankHelper();
                }
            }
        }
        return instance;

    }

    /**
     * Only sex 2 uses the female tables; every other value uses the male ones.
     */
    public String getRankExperienceBy(Context context, int sex, int rank, int userExp) {
        String tip;
        if (sex != User.FEMALE) {
            tip = getMaleExperienceText(context.getApplicationContext(), rank, userExp);
        } else {
            tip = getFemaleExperienceText(context.getApplicationContext(), rank, userExp);
        }
        return tip;
    }

    public int getRankIconBy(int rankId, int sex) {
        // Every ten rank ids share one icon: rankId 23 gives index 2, the third icon, and anything
        // from 50 up is clamped to the last of the five.
        int level = rankId / 10;
        if (level >= femaleIcons.length) {
            level = femaleIcons.length - 1;
        }
        int resId;
        // Here only sex 2 is female, as in getRankExperienceBy.
        if (sex == User.FEMALE) {
            resId = femaleIcons[level];
        } else {
            resId = maleIcons[level];
        }
        return resId;
    }

    /**
     * Returns the helper's own arrays, so a caller that writes into the result changes the icons
     * every later lookup returns.
     */
    public int[] getRankIconsBy(int sex) {
        int[] icons;
        if (sex == User.FEMALE) {
            icons = femaleIcons;
        } else {
            icons = maleIcons;
        }
        return icons;
    }
}
