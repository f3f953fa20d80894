/*
 * Holds one video and its owner's profile for the video page as Gson parses it, with the date
 * terms in a nested DateCondition. Every scalar is a string, counts and the bought flag included.
 * Only click and isbuy have setters, so only they can change after parsing.
 */
package com.telvadex.asmoonlivecom.bean;

/**
 * A video with its owner's profile and date terms, as the video page shows it; Gson fills it by
 * JSON key.
 */
public class VideoOwner {

    private String uid;
    private String vid;
    private String title;
    private String thumb;
    private String url;
    private String head_image;
    private String nickname;
    private String age;
    private String bust;
    private String sex;
    private String place;
    private String idea;
    private String purpose;
    /**
     * click and send_gift_count are strings, so counting with them needs parsing first.
     */
    private String click;
    private String isbuy;
    private String send_gift_count;
    /**
     * Stays null when the JSON has no date_condition object, so check it before reading its
     * fields.
     */
    private DateCondition date_condition;

    public String getAge() {
        return age;
    }

    public String getBust() {
        return bust;
    }

    public String getClick() {
        return click;
    }

    public DateCondition getDate_condition() {
        return date_condition;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getIdea() {
        return idea;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlace() {
        return place;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getSend_gift_count() {
        return send_gift_count;
    }

    public String getSex() {
        return sex;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }

    /**
     * These two setters store a new play count or bought state in the parsed object.
     */
    public void setClick(String click) {
        this.click = click;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    /**
     * The owner's terms for a date: what she wants, the place, and other notes.
     */
    public static class DateCondition {

        /**
         * Gson fills these private fields by reflection and nothing else sets them; being static,
         * DateCondition needs no VideoOwner instance to be created.
         */
        private String content;
        private String site;
        private String tips;

        public String getContent() {
            return content;
        }

        public String getSite() {
            return site;
        }

        public String getTips() {
            return tips;
        }
    }
}
