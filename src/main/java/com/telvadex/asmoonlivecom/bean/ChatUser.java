/*
 * Represents one conversation partner: profile and pricing fields plus the list of messages
 * exchanged. Identity is the int mId alone, which equals and hashCode both use. The conversation's
 * group id is found lazily from the messages and cached in the private mMsgGroupId. setKeepLevel
 * treats 0 as unset and, once a level is stored, only lets it go down.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatUser implements Serializable {
    /**
     * Fixed negative ids. Because equality uses mId alone, any ChatUser carrying one of these ids
     * matches any other with the same id.
     */
    public static final transient int MATCHMAKER_ID = -1;
    public static final transient int SECRETARY_ID = -2;
    public static final transient int CUSTOMER_SERVICE_ID = -3;
    public static final transient int ASISTAN_ID = -4;

    public int mId;
    public String mNickname;
    public String mHeadImageUrl;
    public ArrayList<ChatMessage> mMsgList = new ArrayList<>();
    public int mUnreadNum;
    public boolean mIsGetReply;
    /**
     * Marked transient, so Java serialization skips it and a restored user has mTotalStep 0.
     */
    public transient int mTotalStep;

    public int mSpeakerId = -1;

    public boolean mIsVip;

    private int mMsgGroupId;

    public int mKeepLevel;

    public int mUserType;

    public boolean mIsFiltered;
    public boolean mEnable;

    public int mVideoPrice;

    public int mAudioPrice;

    public boolean mIsOpenRedEnvelope;
    public boolean mHaveRedEnvelope;
    public String mTitle;

    public int mLevel;
    public int mNoble;
    public int superNoble;

    public String age;

    public String distance;

    /**
     * The copy gets its own list but shares the same ChatMessage objects. Editing a message
     * through one user shows in the other, while adding or removing list entries does not.
     */
    public ChatUser copy() {
        ChatUser chatUser = new ChatUser();
        chatUser.mId = mId;
        chatUser.mNickname = mNickname;
        chatUser.mHeadImageUrl = mHeadImageUrl;
        chatUser.mMsgList.addAll(mMsgList);
        chatUser.mUnreadNum = mUnreadNum;
        chatUser.mIsGetReply = mIsGetReply;
        chatUser.mTotalStep = mTotalStep;
        chatUser.mSpeakerId = mSpeakerId;
        chatUser.mIsVip = mIsVip;
        chatUser.mMsgGroupId = mMsgGroupId;
        chatUser.mKeepLevel = mKeepLevel;
        chatUser.mUserType = mUserType;
        chatUser.mIsFiltered = mIsFiltered;
        chatUser.mEnable = mEnable;
        chatUser.mVideoPrice = mVideoPrice;
        chatUser.mAudioPrice = mAudioPrice;
        chatUser.mIsOpenRedEnvelope = mIsOpenRedEnvelope;
        chatUser.mHaveRedEnvelope = mHaveRedEnvelope;
        chatUser.mTitle = mTitle;
        chatUser.mLevel = mLevel;
        chatUser.mNoble = mNoble;
        chatUser.superNoble = superNoble;
        chatUser.age = age;
        chatUser.distance = distance;
        return chatUser;
    }

    /**
     * The class check runs before the identity shortcut, so a subclass instance never equals a
     * ChatUser. Distinct objects with the same mId are equal, so list contains and set lookups
     * match by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (getClass() != obj.getClass()) {
                return false;
            } else if (this == obj) {
                return true;
            } else {
                return mId == ((ChatUser) obj).mId;
            }
        }
    }

    @Override
    public int hashCode() {
        return mId;
    }

    /**
     * Returns the cached id if it is positive; otherwise scans messages in list order and caches
     * the first group message's id. With no group message it returns 0 without caching, so later
     * calls scan again. A cached id stays even after its messages are removed.
     */
    public int getMsgGroupId() {
        if (mMsgGroupId > 0) {
            return mMsgGroupId;
        }
        for (ChatMessage message : mMsgList) {
            if (message.isGroupMsg()) {
                mMsgGroupId = message.mGroupId;
                return mMsgGroupId;
            }
        }
        return 0;
    }

    public boolean hasGroupMsg() {
        if (mMsgGroupId > 0) {
            return true;
        }
        return getMsgGroupId() > 0;
    }

    public boolean isFromFemaleSpecial() {
        // Looks only at the last list entry. The empty check returns false before get, which would
        // otherwise throw IndexOutOfBoundsException.
        int len = mMsgList.size();
        if (len == 0) {
            return false;
        }
        return mMsgList.get(len - 1).mSortType == 1;
    }

    public boolean isRobot() {
        return mUserType == 1;
    }

    /**
     * Keeps the smallest level, with 0 meaning unset. From 0, passing 3 stores 3 and returns true;
     * then 5 returns false; then 2 stores 2 and returns true. Passing 0 or a negative value also
     * counts as lower, and storing 0 makes the level unset again.
     */
    public boolean setKeepLevel(int level) {
        if (mKeepLevel == 0) {
            mKeepLevel = level;
            return true;
        } else if (mKeepLevel > level) {
            mKeepLevel = level;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ChatUser{" +
                "mId=" + mId +
                ", mNickname='" + mNickname + '\'' +
                ", mHeadImageUrl='" + mHeadImageUrl + '\'' +
                ", mMsgList=" + mMsgList +
                ", mUnreadNum=" + mUnreadNum +
                ", mIsGetReply=" + mIsGetReply +
                ", mIsVip=" + mIsVip +
                ", mMsgGroupId=" + mMsgGroupId +
                ", mKeepLevel=" + mKeepLevel +
                ", mUserType=" + mUserType +
                ", mIsFiltered=" + mIsFiltered +
                ", mEnable=" + mEnable +
                ", mVideoPrice=" + mVideoPrice +
                ", mAudioPrice=" + mAudioPrice +
                ", mHaveRedEnvelope=" + mHaveRedEnvelope +
                ", mIsOpenRedEnvelope=" + mIsOpenRedEnvelope +
                ", mTitle='" + mTitle + '\'' +
                ", mLevel=" + mLevel +
                ", noble=" + mNoble +
                ", superNoble=" + superNoble +
                ", age=" + age +
                ", distance=" + distance +
                '}';
    }
}
