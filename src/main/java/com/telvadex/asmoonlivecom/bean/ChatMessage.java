/*
 * Models one chat message: sender and target, content and time, a numeric content type, contact
 * tagging, group sequencing values and an optional two-answer choice. Most fields are public and
 * are also exposed through M-prefixed getters and setters. One constructor fills every stored
 * field at once. The is... predicates compare mContentType with fixed codes, while the contact
 * predicates combine mContactType with what mContent contains.
 */
package com.telvadex.asmoonlivecom.bean;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized messages readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 536871008;
    /**
     * A boxed Long, unlike every other numeric field, so it can be null, as it is after either
     * shorter constructor.
     */
    private Long _id;
    public int mUserId;
    public int mTargetId;
    public String mContent;
    public long mTime;
    public boolean mIsMine;
    public int mContentType;
    public int mVoiceTime;
    public int mSpeakerId;
    public int mContactType;// 0 is none, 1 is QQ, 2 is WX, 3 is PHONE
    /**
     * isGroupMsg treats any value above 0 as a group message; 0 and negative ids count as none.
     * ChatUser.getMsgGroupId caches the first such id it finds.
     */
    public int mGroupId;
    public int mGroupNextStep;
    public int mGroupNextStepInterval;
    /**
     * ChatUser.isFromFemaleSpecial tests for the value 1 here on a user's last message.
     */
    public int mSortType;
    public int mIsRead;
    public int mMsgId;
    public boolean isFault;
    public int mPhotoType;
    public int chatType;
    private String showTime;
    private String answer_one;
    private String answer_two;
    private boolean hasAnwser;
    private int answerType;

    public ChatMessage() {
    }

    /**
     * Sets every stored field at once. The argument order differs from the declaration order, with
     * isFault last after answerType, so positional callers must follow the parameter list, not the
     * field list.
     */
    public ChatMessage(Long _id, int mUserId, int mTargetId, String mContent, long mTime, boolean mIsMine, int mContentType, int mVoiceTime, int mSpeakerId, int mContactType, int mGroupId, int mGroupNextStep, int mGroupNextStepInterval, int mSortType, int mIsRead, int mMsgId, int mPhotoType, int chatType, String showTime, String answer_one, String answer_two, boolean hasAnwser, int answerType, boolean isFault) {
        this._id = _id;
        this.mUserId = mUserId;
        this.mTargetId = mTargetId;
        this.mContent = mContent;
        this.mTime = mTime;
        this.mIsMine = mIsMine;
        this.mContentType = mContentType;
        this.mVoiceTime = mVoiceTime;
        this.mSpeakerId = mSpeakerId;
        this.mContactType = mContactType;
        this.mGroupId = mGroupId;
        this.mGroupNextStep = mGroupNextStep;
        this.mGroupNextStepInterval = mGroupNextStepInterval;
        this.mSortType = mSortType;
        this.mIsRead = mIsRead;
        this.mMsgId = mMsgId;
        this.mPhotoType = mPhotoType;
        this.chatType = chatType;
        this.showTime = showTime;
        this.answer_one = answer_one;
        this.answer_two = answer_two;
        this.hasAnwser = hasAnwser;
        this.answerType = answerType;
        this.isFault = isFault;
    }

    /**
     * Leaves every field except the target at its default and sets mSpeakerId to -1, the same
     * starting value ChatUser gives its speaker id.
     */
    public ChatMessage(int mTargetId) {
        this.mTargetId = mTargetId;
        mSpeakerId = -1;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getAnswer_one() {
        return answer_one;
    }

    public String getAnswer_two() {
        return answer_two;
    }

    public int getChatType() {
        return chatType;
    }

    public boolean getHasAnwser() {
        return hasAnwser;
    }

    public boolean getIsFault() {
        return isFault;
    }

    public int getMContactType() {
        return mContactType;
    }

    public String getMContent() {
        return mContent;
    }

    public int getMContentType() {
        return mContentType;
    }

    public int getMGroupId() {
        return mGroupId;
    }

    public int getMGroupNextStep() {
        return mGroupNextStep;
    }

    public int getMGroupNextStepInterval() {
        return mGroupNextStepInterval;
    }

    public boolean getMIsMine() {
        return mIsMine;
    }

    public int getMIsRead() {
        return mIsRead;
    }

    public int getMMsgId() {
        return mMsgId;
    }

    public int getMPhotoType() {
        return mPhotoType;
    }

    public int getMSortType() {
        return mSortType;
    }

    public int getMSpeakerId() {
        return mSpeakerId;
    }

    public int getMTargetId() {
        return mTargetId;
    }

    public long getMTime() {
        return mTime;
    }

    public int getMUserId() {
        return mUserId;
    }

    public int getMVoiceTime() {
        return mVoiceTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public Long get_id() {
        return _id;
    }

    /**
     * Each kind predicate tests one exact code: isText 1, isVoice 2, isPicture 3, isVideo 4,
     * isAudio 5, isPresent 6, isRequestPresent 7, isSysRequestPresent 8, isPhoto 10,
     * isVideoNotReceiveRequest 11, isVideoRequestHasRefuse 12. The value 9 and any other value
     * match none of them.
     */
    public boolean isAudio() {
        return mContentType == 5;
    }

    /**
     * True only when a contact type is set and mContent contains the bracketed marker. A null
     * mContent throws NullPointerException here and in the other two content checks.
     */
    public boolean isContact() {
        return mContactType > 0 && mContent.contains("[[已屏蔽]]");
    }

    /**
     * Uses the same type test but looks for any asterisk instead of the marker. For example, type
     * 3 with "138****" gives true, and type 0 always gives false.
     */
    public boolean isContactFiltered() {
        return mContactType > 0 && mContent.contains("*");
    }

    public boolean isContactPhone() {
        return mContactType == 3;
    }

    public boolean isContactQQ() {
        return mContactType == 1;
    }

    public boolean isContactWX() {
        return mContactType == 2;
    }

    /**
     * True when the type and the marker disagree: the marker without a contact type, or a contact
     * type without the marker. For example, type 2 with "hi" gives true, type 2 with the marker
     * gives false, and type 0 with plain text gives false.
     */
    public boolean isExceptionalContact() {
        return (mContactType <= 0 && mContent.contains("[[已屏蔽]]")) ||
                (mContactType > 0 && !mContent.contains("[[已屏蔽]]"));
    }

    /**
     * Uses plain equality, so isGroupEqual(0) is true for every message whose group id is 0.
     */
    public boolean isGroupEqual(int groupId) {
        return mGroupId == groupId;
    }

    public boolean isGroupMsg() {
        return mGroupId > 0;
    }

    public boolean isPhoto() {
        return mContentType == 10;
    }

    public boolean isPicture() {
        return mContentType == 3;
    }

    public boolean isPresent() {
        return mContentType == 6;
    }

    public boolean isRequestPresent() {
        return mContentType == 7;
    }

    public boolean isSysRequestPresent() {
        return mContentType == 8;
    }

    public boolean isText() {
        return mContentType == 1;
    }

    public boolean isVideo() {
        return mContentType == 4;
    }

    public boolean isVideoNotReceiveRequest() {
        return mContentType == 11;
    }

    public boolean isVideoRequestHasRefuse() {
        return mContentType == 12;
    }

    public boolean isVoice() {
        return mContentType == 2;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setAnswer_one(String answer_one) {
        this.answer_one = answer_one;
    }

    public void setAnswer_two(String answer_two) {
        this.answer_two = answer_two;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setHasAnwser(boolean hasAnwser) {
        this.hasAnwser = hasAnwser;
    }

    public void setIsFault(boolean isFault) {
        this.isFault = isFault;
    }

    public void setMContactType(int mContactType) {
        this.mContactType = mContactType;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public void setMContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    public void setMGroupId(int mGroupId) {
        this.mGroupId = mGroupId;
    }

    public void setMGroupNextStep(int mGroupNextStep) {
        this.mGroupNextStep = mGroupNextStep;
    }

    public void setMGroupNextStepInterval(int mGroupNextStepInterval) {
        this.mGroupNextStepInterval = mGroupNextStepInterval;
    }

    public void setMIsMine(boolean mIsMine) {
        this.mIsMine = mIsMine;
    }

    public void setMIsRead(int mIsRead) {
        this.mIsRead = mIsRead;
    }

    public void setMMsgId(int mMsgId) {
        this.mMsgId = mMsgId;
    }

    public void setMPhotoType(int mPhotoType) {
        this.mPhotoType = mPhotoType;
    }

    public void setMSortType(int mSortType) {
        this.mSortType = mSortType;
    }

    public void setMSpeakerId(int mSpeakerId) {
        this.mSpeakerId = mSpeakerId;
    }

    public void setMTargetId(int mTargetId) {
        this.mTargetId = mTargetId;
    }

    public void setMTime(long mTime) {
        this.mTime = mTime;
    }

    public void setMUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public void setMVoiceTime(int mVoiceTime) {
        this.mVoiceTime = mVoiceTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Lists only the identity, content, time, type and fault fields, so group, contact and answer
     * fields never appear in logs.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "_id=" + _id +
                ", mUserId=" + mUserId +
                ", mTargetId=" + mTargetId +
                ", mContent='" + mContent + '\'' +
                ", mTime=" + mTime +
                ", mIsMine=" + mIsMine +
                ", mContentType=" + mContentType +
                ", mVoiceTime=" + mVoiceTime +
                ", isFault=" + isFault +
                '}';
    }
}
