package com.alvodex.BW4002.app;

/**
 * テスト結果画面
 */
public class TestResultActivity extends BaseActivity {

	private boolean isLocal = true;
	private boolean isTimeOver;

	public boolean isLocal() {
		return isLocal;
	}

	public boolean getIsTimeOver() {
		return isTimeOver;
	}

	public void playTap03() {
	}
}
