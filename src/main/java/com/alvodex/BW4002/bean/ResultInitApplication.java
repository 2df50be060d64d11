/*
 * Records the outcome code of each start-up step: database initialisation and three downloads.
 * Every field starts at UNEXECUTED (-999) and is replaced through its setter by SUCCESS (0) or a
 * negative failure code. That way -999 tells a step that never ran apart from one that failed.
 */
package com.alvodex.BW4002.bean;

/** アプリ起動後、初回の処理結果を保持する */
public class ResultInitApplication {

	/** 共通 未実行 */
	public static final int UNEXECUTED = -999;

	/** 共通 成功 */
	public static final int SUCCESS = 0;

	/** DB作成 失敗 */
	public static final int CODE_FAILED_CREATE_DB = -1;


    /** ダウンロード処理 共通 失敗 */
    public static final int DOWNLOAD_FAILED = -2;


	/** ファイル出力 失敗 */
	public static final int FILE_WRITE_FAILED = -3;


	/** DB初期化 結果 */
	private int mResultInitDb = UNEXECUTED;

	/** ダウンロード結果 日本語 */
	private int mResultDownloadJapanese = UNEXECUTED;

	/** ダウンロード結果 英語 */
	private int mResultDownloadEnglish = UNEXECUTED;

	/** ダウンロード結果 英語(Fast) */
	private int mResultDownloadEnglishFast = UNEXECUTED;


	public int getResultInitDb() {
		return mResultInitDb;
	}

	/**
	 * Setters store any int without checking it against the codes above.
	 */
	public void setResultInitDb(int result) {
		this.mResultInitDb = result;
	}

	public int getResultDownloadJapanese() {
		return mResultDownloadJapanese;
	}

	public void setResultDownloadJapanese(int mResultDownloadJapanese) {
		this.mResultDownloadJapanese = mResultDownloadJapanese;
	}

	public int getResultDownloadEnglish() {
		return mResultDownloadEnglish;
	}

	public void setResultDownloadEnglish(int mResultDownloadEnglish) {
		this.mResultDownloadEnglish = mResultDownloadEnglish;
	}

	public int getResultDownloadEnglishFast() {
		return mResultDownloadEnglishFast;
	}

	public void setResultDownloadEnglishFast(int mResultDownloadEnglishFast) {
		this.mResultDownloadEnglishFast = mResultDownloadEnglishFast;
	}
}
