/*
 * Holds one record with its own id, status, time and amounts, plus two nested profile objects, one
 * for each party. Each nested object has the same four String fields but a different type, so one
 * cannot be assigned where the other is expected. Neither the outer class nor the nested ones
 * implement Serializable, unlike most beans in this package, so they cannot be written with Java
 * serialization as they stand.
 */
package com.telvadex.asmoonlivecom.bean;

public class Guard {

    /**
     * free_time and gold are Strings, while ctime is an int; conversions between them fall to the
     * caller.
     */
    private String free_time;
    private String gold;
    private int ctime;
    /**
     * id is an int here while uid and user_id are Strings, so comparing them needs a conversion.
     */
    private int id;
    private int status;
    private String uid;
    private String user_id;
    /**
     * Both nested references are null until set, so a caller must check them before reading their
     * fields.
     */
    private AnchorInfo anchor_info;
    private UserInfo user_info;

    public AnchorInfo getAnchor_info() {
        return anchor_info;
    }

    public int getCtime() {
        return ctime;
    }

    public String getFree_time() {
        return free_time;
    }

    public String getGold() {
        return gold;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setAnchor_info(AnchorInfo anchor_info) {
        this.anchor_info = anchor_info;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setFree_time(String free_time) {
        this.free_time = free_time;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    /**
     * Static nested class with the same fields as AnchorInfo; its level is a String, not a number.
     */
    public static class UserInfo{
        private String head_image;
        private String id;
        private String level;
        private String nickname;

        public String getHead_image() {
            return head_image;
        }

        public String getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Holds the same four Strings as UserInfo, kept as a separate type so the two roles stay
     * distinct at compile time.
     */
    public static class AnchorInfo{
        private String head_image;
        private String id;
        private String level;
        private String nickname;

        public String getHead_image() {
            return head_image;
        }

        public String getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
