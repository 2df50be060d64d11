/*
 * Shows one how-to topic as a vertical stack of illustrations. onCreate reads the HowToDetail
 * value from the intent, sets the header to that value's label and passes it to setContents.
 * setContents resolves each picture by name on a worker thread and posts the view additions
 * through mHandler to the thread that created the activity. onDestroy clears mHandler, which the
 * worker checks before each picture, then frees the views and sounds.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.model.SoundEffectPlay;

import java.text.DecimalFormat;

/**
 * イラストActivity
 * 各機能の使い方をイラストを用いて表示する
 *
 */
public class HowToDetailActivity extends BaseActivity implements View.OnClickListener {
	/** 効果音再生 */
	private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
	/** 効果音再生関連 */
	private SoundEffectPlay mSound;
	/**
	 * SoundPoolが生成後すぐに読み込まれないためのflag
	 */
	private boolean loadComplete;

	/**
	 * Bound to the looper of the thread that creates the activity, so all posted view work runs
	 * there. onDestroy sets it to null as the stop signal for setContents.
	 */
	private Handler mHandler = new Handler(Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.how_to_detail);

		// インテンションからHowToDetailの種類を取得する
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
	    	HowToDetail howTo = null;

	    	// The typed getSerializable overload exists from API 33; older versions use the
	    	// untyped call with a cast.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				howTo = (HowToDetail)extras.getSerializable(getString(R.string.intent_extra_key_how_to), HowToDetail.class);
			} else {
				howTo = (HowToDetail)extras.getSerializable(getString(R.string.intent_extra_key_how_to));
			}

	    	//ヘッダー設定
	    	setDefaultHeader(howTo.getLabelId(), 0, true, false, this);

	    	//イラスト表示設定
	    	setContents(howTo);
	    }

		//SoundPoolの生成
		if(mSettingPlaySoundEffect){
			//SoundPoolの生成
			mSound = new SoundEffectPlay(this, 1/*SoundPool同時再生*/);

			//すべての音声のリロード完了判定
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				@Override
				public void onLoadComplete() {
					loadComplete = true;	//読み込み完了flag
				}
			});

	    	//リロード
			mSound.load(SE_TAP_03);
		}
	}

	/**
	 * コンテンツ設定
	 * @param howTo 表示するコンテンツ
	 */
	private void setContents(final HowToDetail howTo) {
		// Copied into finals so the worker thread can read them.
		final int start = howTo.getStartNumber();
		final int end   = howTo.getEndNumber();
		final String fileName = howTo.getFileName();

		new Thread(new Runnable() {
			@Override
			public void run() {
		    	Resources res = getResources();
				final LinearLayout parent = (LinearLayout)findViewById(R.id.parent);

				DecimalFormat decfmt = new DecimalFormat("00");

				// Both margins are read once in pixels and reused for every picture.
				int infoDetailImgMargin = res.getDimensionPixelSize(R.dimen.info_detail_img_margin);
				int howToSideMargin     = res.getDimensionPixelSize(R.dimen.how_to_detail_img_margin_side);

				// 表示するイラストの枚数分(start～end)繰り返す
				for (int i = start; i <= end; i++) {
					// onDestroy drops the handler: stop adding once the screen is gone
					final Handler handler = mHandler;
					if (handler == null) {
						break;
					}
					//left,top,right,bottom
					final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					//単語帳・効果的な学習方法のイラストマージン
					if(i==start && (howTo == HowToDetail.WORDBOOK || howTo == HowToDetail.EFFECTIVE_LEARNING)) {
						// The first picture gets a top margin, and for WORDBOOK and
						// EFFECTIVE_LEARNING a bottom margin as well. POS 2 and EFFECTIVE_LEARNING
						// 4 get no margin. The pictures in the side-only list get left and right
						// margins, and every other picture gets sides plus bottom.
						layoutParams.setMargins(0, infoDetailImgMargin, 0, infoDetailImgMargin);
					} else if( i == start ){
						layoutParams.setMargins(0, infoDetailImgMargin, 0, 0);
					//マージンを設定しないイラスト
					} else if( (howTo == HowToDetail.POS && i==2 ) ||
							   (howTo == HowToDetail.EFFECTIVE_LEARNING && i==4)){
						//マージンなし
					//左右のみマージンを設定するイラスト
					} else if( (howTo == HowToDetail.TEST && i==1) ||
							   (howTo == HowToDetail.POS && i==1) ||
							   (howTo == HowToDetail.POS && i==3) ||
							   (howTo == HowToDetail.POS && i==7) ||
							   (howTo == HowToDetail.VOICE_LEARNING && i==1) ||
							   (howTo == HowToDetail.VOICE_LEARNING && i==3) ){
						layoutParams.setMargins(howToSideMargin, 0, howToSideMargin, 0);
					} else {
						layoutParams.setMargins(howToSideMargin, 0, howToSideMargin, infoDetailImgMargin);
					}

					// Builds the drawable name from the topic prefix and a two-digit number: TEST
					// with i = 1 gives img_test_01. A name with no matching drawable yields 0.
					final int drawableId = res.getIdentifier(fileName + decfmt.format(i), "drawable", getPackageName());
					final ImageView img = new ImageView(getApplicationContext());
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					img.setAdjustViewBounds(true);
					// The view is added on the handler's thread; posts run in order, so pictures
					// and spacers appear in loop order.
					handler.post(new Runnable() {
						@Override
						public void run() {
							img.setImageResource(drawableId);
							parent.addView(img, layoutParams);
						}
					});


					// 問題の解き方：3枚目の画像の後にはダミーを置かない
					if (!(howTo == HowToDetail.TEST && i==3)) {
						// The spacer is a separate view added right after its picture, with the
						// same full-width, wrap-height size.
						final LinearLayout.LayoutParams dummylayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						// ダミーImageViewを作成する
						final ImageView dummy = new ImageView(getApplicationContext());
						dummy.setScaleType(ImageView.ScaleType.CENTER_INSIDE);	//ダミー設定のため利用
						dummy.setAdjustViewBounds(true);

						// img_dummy follows the last picture, POS 2 and EFFECTIVE_LEARNING 3;
						// every other gap gets img_dummy_margin.
						if ((i == end) ||																						//最後のイラスト
							(howTo == HowToDetail.POS && i==2) ||																//2枚目のイラスト(品詞)
							(howTo == HowToDetail.EFFECTIVE_LEARNING && i==3) )	{												//3枚目のイラスト(効果的な学習)

							handler.post(new Runnable() {
								@Override
								public void run() {
									dummy.setImageResource(R.drawable.img_dummy);
									parent.addView(dummy, dummylayoutParams);
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									dummy.setImageResource(R.drawable.img_dummy_margin);
									parent.addView(dummy, dummylayoutParams);
								}
							});
						}
					}
				}
			}
		}).start();
	}

	/**
	 * クリックリスナー
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		//★ボタン(左ボタン)押した場合の処理
		if (id == R.id.header_btn_left) {
			finish();

		//Topボタン(右ボタン)押した場合の処理
		} else if (id == R.id.header_btn_right) {
			//button音
			if(loadComplete && mSettingPlaySoundEffect){
				// loadComplete is set only by mSound's callback, so mSound is non-null whenever
				// this plays.
				mSound.play(SE_TAP_03);
			};

	    	Intent intent = new Intent(getApplicationContext(), TopActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//imageviewを解放する
		cleanupView(findViewById(R.id.how_to_detail_root));

		// The worker sees this null at its next per-picture check; posts that were already queued
		// are not removed here.
		if(mHandler != null){
			mHandler = null;
		}

			if(mSound != null){
				mSound.unloadAllSound();
				mSound.release();
			}

		// Asks the runtime for a garbage collection after the drawables have been dropped.
		System.gc();
	}

	/**
	 * HowTo表示種類
	 *
	 */
	protected enum HowToDetail {
		/** 問題の解き方 */
		TEST(1, 6, R.string.header_title_how_to_test, "img_test_"),
		/** 品詞の見分け方 */
		POS(1, 8, R.string.header_title_how_to_pos, "img_pos_"),
		/** 単語帳の使い方 */
		WORDBOOK(1, 2, R.string.header_title_how_to_wordbook, "img_wordbook_"),
		/** 音声学習機能の使い方 */
		VOICE_LEARNING(1, 4, R.string.header_title_how_to_voice_learning, "img_voice_"),
		/** 効果的な学習方法 */
		EFFECTIVE_LEARNING(1, 6, R.string.header_title_how_to_effectiv_learning, "img_effective_");


		/** イラスト表示開始位置 */
		private int start;
		/** イラスト表示終了位置 */
		private int end;
		/** Labelリソース */
		private int labelId;
		/** ファイル名 */
		private String fileName;

		/**
		 * start and end are inclusive picture numbers, so POS runs from img_pos_01 to img_pos_08;
		 * file is the drawable name prefix.
		 */
		HowToDetail(int strt, int en, int id, String file) {
			start = strt;
			end = en;
			labelId = id;
			fileName = file;
		}

		/**
		 * イラスト開始位置取得
		 * @return イラスト開始位置
		 */
		public int getStartNumber() {
			return start;
		}

		/**
		 * イラスト終了位置取得
		 * @return イラスト終了位置
		 */
		public int getEndNumber() {
			return end;
		}

		/**
		 * Labelリソース取得
		 * @return Labelリソース
		 */
		public int getLabelId() {
			return labelId;
		}

		/**
		 * ファイル名取得
		 * @return ファイル名
		 */
		public String getFileName() {
			return fileName;
		}
	}
}
