/*
 * Formats chat timestamps for display and decides whether two messages are close enough in time,
 * using TimeUtil for the date tests.
 */
package com.telvadex.asmoonlivecom.util;

import java.text.SimpleDateFormat;

public class ChatTimeLogic {


    /**
     * 获取消息的显示时间
     */
    public static String getMessageTime(long messageTime) {

        if (TimeUtil.isToday(messageTime)) {
            return TimeUtil.getTodayTime(messageTime);
        } else if (TimeUtil.isThisYear(messageTime)) {
            return TimeUtil.getFormatTime(messageTime, new SimpleDateFormat("MM-dd"));
        } else {
            return TimeUtil.getFormatTime(messageTime, new SimpleDateFormat("yyyy-MM-dd"));
        }
    }

    /**
     * 两条消息的时间间隔是否在3分钟以内
     */
    public static boolean isBettewTowMinute(long leftTime, long rightTime) {
        long discrepancyTime = Math.abs(leftTime - rightTime);
        // The order of the two times does not matter because of abs. In MINUTE units, a gap of 2.5
        // gives a quotient of 2 and returns true, while a gap of 3 gives 3 and returns false.
        if (discrepancyTime > TimeUtil.MINUTE && discrepancyTime / TimeUtil.MINUTE > 2) {
            return false;
        } else {
            return true;
        }
    }
}
