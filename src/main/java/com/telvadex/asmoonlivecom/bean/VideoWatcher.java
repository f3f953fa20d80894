package com.telvadex.asmoonlivecom.bean;

/**
 * A user who watched a video (or sent it a gift); Gson fills it by JSON key.
 */
public class VideoWatcher {

    private WatcherUser user;

    public WatcherUser getUser() {
        return user;
    }

    /**
     * The watcher's own profile: avatar, nickname, city, and sex ("1" male, "2" female).
     */
    public static class WatcherUser {

        private String head_image;
        private String nickname;
        private String city;
        private String sex;

        public String getHead_image() {
            return head_image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCity() {
            return city;
        }

        public String getSex() {
            return sex;
        }
    }
}
