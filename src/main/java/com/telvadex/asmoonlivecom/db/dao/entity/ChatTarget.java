/*
 * Holds one chat partner's data as a plain mutable entity. It is filled either by the full
 * constructor, or by the no-argument constructor followed by setters, and getters read it back.
 * setValueByChatUser copies a ChatUser into it for a given user id and turns that bean's boolean
 * flags into 0/1 ints, so every flag field here is an int. toString renders most of the fields as
 * text.
 */
package com.telvadex.asmoonlivecom.db.dao.entity;

import com.telvadex.asmoonlivecom.bean.ChatUser;

public class ChatTarget{
	/**
	 * Boxed, so it is null on an object built with the no-argument constructor until set_id or the
	 * full constructor supplies it; the same holds for mId and mUserId, while every primitive
	 * field starts at 0.
	 */
	private Long _id;
	private Integer mId;
	/**
	 * Filled from the userId argument of setValueByChatUser, not from the ChatUser, whereas mId
	 * comes from chatUser.mId.
	 */
	private Integer mUserId;
	private String  mNickname;
	private String  mHeadImageUrl;
	private int     mUnreadNum;
	/**
	 * Numeric distance. setValueByChatUser never writes it, so only the full constructor or
	 * setMDistance changes it.
	 */
	private int     mDistance;
	/**
	 * mIsGetReply, mIsVip, mIsFiltered, mEnable, mHaveRedEnvelope and mIsOpenRedEnvelope hold 1 or
	 * 0 when filled by setValueByChatUser, which maps true to 1 and false to 0. Their setters
	 * accept any int.
	 */
	private int     mIsGetReply;
	private int     mTotalStep;
	private int     mSpeakerId;
	private int     mIsVip;
	private int     mKeepLevel;
	private int     mUserType;
	private int     mIsFiltered;
	private int     mEnable;
	private int     mVideoPrice;
	private int     mAudioPrice;

	/**
	 * Text form of distance, separate from the int mDistance; setValueByChatUser copies
	 * chatUser.distance into this field only.
	 */
	private String  distance;

	private int     mHaveRedEnvelope;
	private int     mIsOpenRedEnvelope;
	private String  mTitle;
	private int     mLevel;
	private int     noble;
	private int     superNoble;


	/**
	 * The parameter order does not follow the field order: distance comes last, after superNoble,
	 * though its field sits after mAudioPrice, so a positional call must pass the distance string
	 * at the end.
	 */
	public ChatTarget(final Long _id, final Integer mId, final Integer mUserId, final String mNickname, final String
			mHeadImageUrl, final int mUnreadNum, final int mDistance, final int mIsGetReply, final int mTotalStep, final int
			mSpeakerId, final int mIsVip, final int mKeepLevel, final int mUserType, final int mIsFiltered, final int mEnable,
			final
			int mVideoPrice, final int mAudioPrice, final int mHaveRedEnvelope, final int mIsOpenRedEnvelope, final String
			mTitle,
			final int mLevel, final int noble, final int superNoble, final String distance) {
		this._id = _id;
		this.mId = mId;
		this.mUserId = mUserId;
		this.mNickname = mNickname;
		this.mHeadImageUrl = mHeadImageUrl;
		this.mUnreadNum = mUnreadNum;
		this.mDistance = mDistance;
		this.mIsGetReply = mIsGetReply;
		this.mTotalStep = mTotalStep;
		this.mSpeakerId = mSpeakerId;
		this.mIsVip = mIsVip;
		this.mKeepLevel = mKeepLevel;
		this.mUserType = mUserType;
		this.mIsFiltered = mIsFiltered;
		this.mEnable = mEnable;
		this.mVideoPrice = mVideoPrice;
		this.mAudioPrice = mAudioPrice;
		this.mHaveRedEnvelope = mHaveRedEnvelope;
		this.mIsOpenRedEnvelope = mIsOpenRedEnvelope;
		this.mTitle = mTitle;
		this.mLevel = mLevel;
		this.noble = noble;
		this.superNoble = superNoble;
		this.distance = distance;
	}

	/**
	 * Leaves boxed fields null and int fields 0; callers then fill it through setters or
	 * setValueByChatUser.
	 */
	public ChatTarget() {
	}

	public String getDistance() {
		return this.distance;
	}

	public int getMAudioPrice() {
		return this.mAudioPrice;
	}

	public int getMDistance() {
		return this.mDistance;
	}

	public int getMEnable() {
		return this.mEnable;
	}

	public int getMHaveRedEnvelope() {
		return this.mHaveRedEnvelope;
	}

	public String getMHeadImageUrl() {
		return mHeadImageUrl;
	}

	public Integer getMId() {
		return this.mId;
	}

	public int getMIsFiltered() {
		return this.mIsFiltered;
	}

	public int getMIsGetReply() {
		return this.mIsGetReply;
	}

	public int getMIsOpenRedEnvelope() {
		return this.mIsOpenRedEnvelope;
	}

	public int getMIsVip() {
		return this.mIsVip;
	}

	public int getMKeepLevel() {
		return this.mKeepLevel;
	}

	public int getMLevel() {
		return this.mLevel;
	}

	public String getMNickname() {
		return this.mNickname;
	}

	public int getMSpeakerId() {
		return this.mSpeakerId;
	}

	public String getMTitle() {
		return this.mTitle;
	}

	public int getMTotalStep() {
		return this.mTotalStep;
	}

	public int getMUnreadNum() {
		return this.mUnreadNum;
	}

	public Integer getMUserId() {
		return this.mUserId;
	}

	public int getMUserType() {
		return this.mUserType;
	}

	public int getMVideoPrice() {
		return this.mVideoPrice;
	}

	public int getNoble() {
		return this.noble;
	}

	public int getSuperNoble() {
		return this.superNoble;
	}

	public Long get_id() {
		return this._id;
	}

	public void setDistance(final String distance) {
		this.distance = distance;
	}

	public void setMAudioPrice(final int mAudioPrice) {
		this.mAudioPrice = mAudioPrice;
	}

	public void setMDistance(final int mDistance) {
		this.mDistance = mDistance;
	}

	public void setMEnable(final int mEnable) {
		this.mEnable = mEnable;
	}

	public void setMHaveRedEnvelope(final int mHaveRedEnvelope) {
		this.mHaveRedEnvelope = mHaveRedEnvelope;
	}

	public void setMHeadImageUrl(final String mHeadImageUrl) {
		this.mHeadImageUrl = mHeadImageUrl;
	}

	public void setMId(final Integer mId) {
		this.mId = mId;
	}

	public void setMIsFiltered(final int mIsFiltered) {
		this.mIsFiltered = mIsFiltered;
	}

	public void setMIsGetReply(final int mIsGetReply) {
		this.mIsGetReply = mIsGetReply;
	}

	public void setMIsOpenRedEnvelope(final int mIsOpenRedEnvelope) {
		this.mIsOpenRedEnvelope = mIsOpenRedEnvelope;
	}

	public void setMIsVip(final int mIsVip) {
		this.mIsVip = mIsVip;
	}

	public void setMKeepLevel(final int mKeepLevel) {
		this.mKeepLevel = mKeepLevel;
	}

	public void setMLevel(final int mLevel) {
		this.mLevel = mLevel;
	}

	public void setMNickname(final String mNickname) {
		this.mNickname = mNickname;
	}

	public void setMSpeakerId(final int mSpeakerId) {
		this.mSpeakerId = mSpeakerId;
	}

	public void setMTitle(final String mTitle) {
		this.mTitle = mTitle;
	}

	public void setMTotalStep(final int mTotalStep) {
		this.mTotalStep = mTotalStep;
	}

	public void setMUnreadNum(final int mUnreadNum) {
		this.mUnreadNum = mUnreadNum;
	}

	public void setMUserId(final Integer mUserId) {
		this.mUserId = mUserId;
	}

	public void setMUserType(final int mUserType) {
		this.mUserType = mUserType;
	}

	public void setMVideoPrice(final int mVideoPrice) {
		this.mVideoPrice = mVideoPrice;
	}

	public void setNoble(final int noble) {
		this.noble = noble;
	}

	public void setSuperNoble(final int superNoble) {
		this.superNoble = superNoble;
	}

	/**
	 * Overwrites every field except _id and mDistance. The userId argument goes to mUserId, each
	 * ChatUser boolean becomes 1 or 0, and all other values are copied as they are. For example, a
	 * ChatUser with mIsVip true and mEnable false leaves mIsVip at 1 and mEnable at 0. Because _id
	 * is untouched, calling this on an object loaded earlier keeps its row key.
	 */
	public void setValueByChatUser(int userId, ChatUser chatUser) {
		setMId(chatUser.mId);
		setMUserId(userId);
		setMNickname(chatUser.mNickname);
		setMHeadImageUrl(chatUser.mHeadImageUrl);
		setMUnreadNum(chatUser.mUnreadNum);
		setMIsGetReply(chatUser.mIsGetReply ? 1 : 0);
		setMTotalStep(chatUser.mTotalStep);
		setMSpeakerId(chatUser.mSpeakerId);
		setMIsVip(chatUser.mIsVip ? 1 : 0);
		setMKeepLevel(chatUser.mKeepLevel);
		setMUserType(chatUser.mUserType);
		setMIsFiltered(chatUser.mIsFiltered ? 1 : 0);
		setMEnable(chatUser.mEnable ? 1 : 0);
		setMVideoPrice(chatUser.mVideoPrice);
		setMAudioPrice(chatUser.mAudioPrice);
		setMHaveRedEnvelope(chatUser.mHaveRedEnvelope ? 1 : 0);
		setMIsOpenRedEnvelope(chatUser.mIsOpenRedEnvelope ? 1 : 0);
		setMTitle(chatUser.mTitle);
		setMLevel(chatUser.mLevel);
		// The source names differ here: chatUser.mNoble feeds noble, while superNoble and distance
		// keep the same name on both sides.
		setNoble(chatUser.mNoble);
		setSuperNoble(chatUser.superNoble);
		setDistance(chatUser.distance);
	}

	public void set_id(final Long _id) {
		this._id = _id;
	}

	/**
	 * The distance and mLevel fields are not part of this text, so two objects that differ only in
	 * those print the same.
	 */
	@Override public String toString() {
		return "ChatTarget{" +
				"_id=" +
				_id +
				", mId=" +
				mId +
				", mUserId=" +
				mUserId +
				", mNickname='" +
				mNickname +
				'\'' +
				", mHeadImageUrl='" +
				mHeadImageUrl +
				'\'' +
				", mUnreadNum=" +
				mUnreadNum +
				", mDistance=" +
				mDistance +
				", mIsGetReply=" +
				mIsGetReply +
				", mTotalStep=" +
				mTotalStep +
				", mSpeakerId=" +
				mSpeakerId +
				", mIsVip=" +
				mIsVip +
				", mKeepLevel=" +
				mKeepLevel +
				", mUserType=" +
				mUserType +
				", mIsFiltered=" +
				mIsFiltered +
				", mEnable=" +
				mEnable +
				", mVideoPrice=" +
				mVideoPrice +
				", mAudioPrice=" +
				mAudioPrice +
				", mHaveRedEnvelope=" +
				mHaveRedEnvelope +
				", mIsOpenRedEnvelope=" +
				mIsOpenRedEnvelope +
				", mTitle='" +
				mTitle +
				'\'' +
				", noble=" +
				noble +
				", superNoble=" +
				superNoble +
				'}';
	}
}
