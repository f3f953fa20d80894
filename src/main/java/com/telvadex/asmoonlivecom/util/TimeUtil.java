/*
 * Static helpers that turn timestamps and durations into display strings and compare times with
 * the current time. They use SimpleDateFormat and Calendar in the default time zone and locale,
 * creating a new formatter on each call except where the caller passes one in. Units differ by
 * method: getFormatTime(long), getFriendlyTime, getWeekOfDate and isThisWeek multiply their input
 * by 1000, treating it as seconds; the others take milliseconds, and the duration helpers take
 * plain seconds.
 */
package com.telvadex.asmoonlivecom.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	 /** 一分钟毫秒数. */
	 public static final long MINUTE = 60 * 1000;
	 /** 一小时毫秒数. */
	 public static final long HOUR = 60 * 60 * 1000;
	 /** 一天毫秒数. */
	 public static final long DAY = 24 * 60 * 60 * 1000;

	    /**
	     * 获取倒计时时间（分:秒）
	     * @param second
	     */
	    public static String formatTotalView(int second){
	        // For 125 this gives m=2 and s=5, so "02:05". Minutes are not capped at 60, so 3725
	        // gives "62:05"; padding applies only below 10.
	        int m = second /60;
	        int s = second %60;
	        String minuteText = m +"";
	        String secondText = s +"";
	        if(m <10){
	            minuteText = "0"+minuteText;
	        }
	        if(s <10){
	            secondText = "0"+secondText;
	        }
	        return minuteText +":" +secondText;
	    }

	    /**
     * 获取当前日期
     *
     * @return yyyy/MM/dd
     */
    public static String getCurrenDate() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }
	 
	  /**
     * 获取今天日期
     *
     * @return yyyy-MM-dd
     */
    public static String getToday() {
    	 SimpleDateFormat sdf;
         Date now;
     	 
     	 now = new Date();
     	 sdf = new SimpleDateFormat("yyyy-MM-dd");

         return sdf.format(now);
    }
    
  /**
     * 毫秒时间戳转时间
     *
     * @param time 毫秒时间戳
     * @return HH:mm
     */
    public static String getTodayTime(long time) {
    	 SimpleDateFormat sdf;
         Date date;

        date = new Date(time );
     	 sdf = new SimpleDateFormat("HH:mm");

         return sdf.format(date);
    }
    
    /**
     * 秒级时间戳转日期时间
     *
     * @param time 秒级时间戳
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getFormatTime(long time) {
    	 SimpleDateFormat sdf;
         Date date;

        date = new Date(time *1000);
     	 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

         return sdf.format(date);
    }

	/**
	 * 按指定格式格式化毫秒时间戳
	 */
	public static String getFormatTime(long time, SimpleDateFormat inputTimeFormat) {
		Date date = new Date(time);
		return inputTimeFormat.format(date);
	}

	public static boolean isToday(long time) {
        return isSameFormattedTime(time, "yyyy-MM-dd");

    }

	public static boolean isThisYear(long time){
		return isSameFormattedTime(time, "yyyy");
	}

	/**
	 * Two times match when their formatted text matches: with "yyyy-MM-dd" that means the same
	 * calendar day in the default time zone.
	 */
	private static boolean isSameFormattedTime(long time, String format){
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String formattedTime = sdf.format(date);
		String formattedNow = sdf.format(System.currentTimeMillis());
		if (formattedTime.equals(formattedNow)) {
			return true;
		} else {
			return false;
		}
	}

	 /**
	     * 将秒数转成 时:分
	     * @param seconds
	     * @return
	     */
	    public static String getCallLiveTime(long seconds) {
	        // For 3725 seconds this gives hour 1 and minute 2, so "1:2", with no zero padding;
	        // leftover seconds are dropped.
	        int hourCount = (int) (seconds / 3600);
	        int tempMinute = (int) ((seconds - hourCount * 3600) / 60);
	        return hourCount + ":" + tempMinute;
	    }
	    
	 public static boolean isBettewDuraction(long time1, long time2,
	            long duration) {
	        long gap = Math.abs(time1 - time2);
	        // The comparison is strict, so a gap exactly equal to duration returns false.
	        if (gap < duration) {
	            return true;
	        } else {
	            return false;
	        }
	    }
    public static String getFriendlyTime(long time) {
        Date date = new Date(time);
        long currentTime = new Date().getTime();
        // For a time 2 hours ago the duration is 7,200,000 ms, which exceeds HOUR and gives
        // "2小时前". The comparisons are strict, so exactly one minute still reads "刚刚", and future
        // times also read "刚刚".
        long duration = currentTime - date.getTime() * 1000;
        String tip = "刚刚";
        if (duration > DAY) {
            duration = duration / DAY;
            tip = duration + "天前";
        } else if (duration > HOUR) {
            duration = duration / HOUR;
            tip = duration + "小时前";
        } else if (duration > MINUTE) {
            duration = duration / MINUTE;
            tip = duration + "分钟前";
        }
        return tip;
    }

    /**
     * 毫秒时间戳转日期时间
     *
     * @param time
     * @return yyyy/MM/dd HH:mm:ss
     */
    public static String stampToDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    public static int getLeftDay(int time) {
		// Seconds are converted to days and rounded up: 90000 seconds is about 1.04 days, giving
		// 2, and 0 gives 0.
		return (int) Math.ceil(time / 60.0 / 60 / 24);
	}

    public static String getWeekOfDate (long timeStamp) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeStamp * 1000));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weekDays,
        // which starts at Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    public static boolean isThisWeek(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        // The current week is read before setTime replaces the calendar's time with the timestamp.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        calendar.setTime(new Date(timestamp * 1000));
        // The timestamp is in seconds. Week numbering follows the default locale's rules for the
        // first day of the week. The same week number in another year lies far more than 8 days away.
        return calendar.get(Calendar.WEEK_OF_YEAR) == currentWeek
                && Math.abs(System.currentTimeMillis() - timestamp * 1000) < 8 * DAY;
    }
}
