/*
 * Menu of how-to topics. Each row opens HowToDetailActivity with the matching HowToDetail value,
 * and the header buttons either close this screen or jump to the top screen. Tap sounds load
 * asynchronously and play only after the load callback has set loadComplete. mIsClick lets only
 * the first tap through until onResume clears it again.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.model.SoundEffectPlay;

/**
 * How toMenu画面（イラスト）
 *
 */
public class HowToActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * SEの再生
	 */
    private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;
    private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
    /**
     * Sound Effectの読み込み状態
     * SoundPoolが生成後すぐに読み込まれないためのflag
     */
    private boolean loadComplete;
    /** 効果音再生関連 */
    private SoundEffectPlay mSound;
    /**
     * 連打対応
     */
    private boolean mIsClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.how_to);

		setDefaultHeader(R.string.header_title_how_to, 0, true, true, this);

    	//イラスト画面表示
		Resources res = getResources();
		String[] howToMenu = res.getStringArray(R.array.how_to_list);
		// Row ids pair by index with the how_to_list string array, so the array needs at least
		// five entries in the same order as these ids.
		int[] id = {R.id.how_to_test, R.id.how_to_pos, R.id.how_to_wordbook,
				R.id.how_to_voice_learning, R.id.how_to_effective_learning};
		for (int i = 0; i < id.length; i++) {
			LinearLayout layout = (LinearLayout)findViewById(id[i]);
			layout.setOnClickListener(this);
			((TextView)layout.findViewById(R.id.txt_line)).setText(howToMenu[i]);
		}

		//SoundPoolの生成
		if(mSettingPlaySoundEffect){
			// mSound exists only when sound effects are on. Every play call also requires
			// loadComplete, which only mSound's callback sets, so mSound is never used while null.
			mSound = new SoundEffectPlay(this, 1/*SoundPool同時再生*/);
			//すべての音声読み込み終了判定
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				@Override
				public void onLoadComplete() {
					loadComplete = true;	//読み込み終了flag
				}
			});
			//読み込み
			mSound.load(SE_TAP_01,SE_TAP_03);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();

        // Re-enables taps when the user returns from a screen started by onClick.
        mIsClick = false;
    }

	/**
	 * クリックリスナ
	 */
	@Override
		public void onClick(View v) {
		// Drops repeated taps so that a double tap cannot start two screens; the flag stays set
		// until onResume.
		if (mIsClick) {
			return;
		}

		mIsClick = true;

		int id = v.getId();

		// Built up front for the topic rows; the header branches do not use it.
		Intent intent = new Intent (getApplicationContext(), HowToDetailActivity.class);

		// ★ボタン(左ボタン)押した場合の処理
		if (id == R.id.header_btn_left) {
			finish();

		// Topボタン(右ボタン)押した場合の処理
		} else if (id == R.id.header_btn_right) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_03);
			}

			// CLEAR_TOP returns to an existing TopActivity and closes the screens above it, this
			// one included.
			Intent intentTop = new Intent(getApplicationContext(), TopActivity.class);
			intentTop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentTop);

		// 問題の解き方押した場合の処理
		} else if (id == R.id.how_to_test) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			};
			// The enum value travels as a Serializable extra, which HowToDetailActivity reads back
			// under the same key.
			intent.putExtra(getString(R.string.intent_extra_key_how_to), HowToDetailActivity.HowToDetail.TEST);
			startActivity(intent);

		// 品詞の見分け方押した場合の処理
		} else if (id == R.id.how_to_pos) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			};
			intent.putExtra(getString(R.string.intent_extra_key_how_to), HowToDetailActivity.HowToDetail.POS);
			startActivity(intent);

		// 単語帳の使い方
		} else if (id == R.id.how_to_wordbook) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			};
			intent.putExtra(getString(R.string.intent_extra_key_how_to), HowToDetailActivity.HowToDetail.WORDBOOK);
			startActivity(intent);

		// 音声学習機能の使い方
		} else if (id == R.id.how_to_voice_learning) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			};
			intent.putExtra(getString(R.string.intent_extra_key_how_to), HowToDetailActivity.HowToDetail.VOICE_LEARNING);
			startActivity(intent);

		// 効果的な学習方法
		} else if (id == R.id.how_to_effective_learning) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				mSound.play(SE_TAP_01);
			};
			intent.putExtra(getString(R.string.intent_extra_key_how_to), HowToDetailActivity.HowToDetail.EFFECTIVE_LEARNING);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

			// Null when sound effects were off at creation.
			if(mSound != null){
				mSound.unloadAllSound();
				mSound.release();
			}
	}
}
