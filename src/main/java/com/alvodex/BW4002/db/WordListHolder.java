/*
 * Holds one word-list entry as plain fields, each with a getter and a setter; nothing is validated
 * or derived, so every value comes back exactly as it was set.
 */
package com.alvodex.BW4002.db;

/**
 * 単語リスト用ホルダー
 *
 */
public class WordListHolder {
	
	/**
	 * The ints default to 0 and the strings to null until a setter runs; mMean_state has the same
	 * name as the mean_state column written in DatabaseWriteAccesser.
	 */
	private int mId;
	private int mNumber;
	private int mLocal_my_state;
	private int mLocal_my_chack;
	private int mMean_state;
	private String mWord;
	private String mMean;
	private String mHinshi;
	
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public int getNumber() {
		return mNumber;
	}
	public void setNumber(int mNumber) {
		this.mNumber = mNumber;
	}
	public int getLocal_my_state() {
		return mLocal_my_state;
	}
	public void setLocal_my_state(int mLocal_my_state) {
		this.mLocal_my_state = mLocal_my_state;
	}
	public int getLocal_my_chack() {
		return mLocal_my_chack;
	}
	public void setLocal_my_chack(int mLocal_my_chack) {
		this.mLocal_my_chack = mLocal_my_chack;
	}
	public int getMean_state() {
		return mMean_state;
	}
	public void setMean_state(int mMean_state) {
		this.mMean_state = mMean_state;
	}
	public String getWord() {
		return mWord;
	}
	public void setWord(String mWord) {
		this.mWord = mWord;
	}
	public String getMean() {
		return mMean;
	}
	public void setMean(String mMean) {
		this.mMean = mMean;
	}
	public String getHinshi() {
		return mHinshi;
	}
	public void setHinshi(String mHinshi) {
		this.mHinshi = mHinshi;
	}
	
}
