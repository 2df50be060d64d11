/*
 * Holds the outcome of one question in a test, together with the word data for it, through plain
 * getters and setters. It implements Serializable, so every field, including the three strings, is
 * written when an instance is serialized.
 */
package com.alvodex.BW4002.bean;

import com.alvodex.BW4002.common.CommonDefinition;

import java.io.Serializable;

/**
 * テスト結果を保持する構造体
 */
public class TestResultData implements Serializable {

	/* 設問番号
	 */
	private int mNumber;
	
	/* 正誤
	 */
	private boolean isCorrect;
	
	/* 学習状態
	 */
	private int mLearningState;
	
	/* 解答選択状態
	 */
	private boolean isCheck;
	
	/* 単語
	 */
	private String mWord;
	
	/* 品詞
	 */
	private String mHinshi;
	
	/* 意味
	 */
	private String mMean;
	
	/*
	 *  コンストラクタ
	 */
	public TestResultData(){
		// Defaults go through the setters: number 1, unchecked, STATE_UNADMINISTERED (0), empty
		// word and hinshi, and not correct. mMean is not set here and stays null until setMean is
		// called.
		setNumber(1);
		setCheck(false);
		setLearningState(CommonDefinition.STATE_UNADMINISTERED);
		setWord("");
		setHinshi("");
		setCorrect(false);
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int mNumber) {
		this.mNumber = mNumber;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public int getLearningState() {
		return mLearningState;
	}

	public void setLearningState(int mLearningState) {
		this.mLearningState = mLearningState;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getWord() {
		return mWord;
	}

	public void setWord(String mWord) {
		this.mWord = mWord;
	}

	public String getHinshi() {
		return mHinshi;
	}

	public void setHinshi(String mHinshi) {
		this.mHinshi = mHinshi;
	}

	public String getMean() {
		return mMean;
	}

	public void setMean(String mMean) {
		this.mMean = mMean;
	}

}
