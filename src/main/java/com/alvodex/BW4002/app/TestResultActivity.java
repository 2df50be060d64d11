/*
 * Shows the outcome of a finished word test. It reads the answers and mode flags from the
 * launching intent and shows the correct, wrong and total counts on three digit counters. Unless
 * time ran out, it writes the results to the database and may show a clear or perfect image. In
 * local mode it also sets per-stage, per-round and all-range clear flags in shared preferences; in
 * POS mode it saves a history record instead. Tapping a row opens word details and the check marks
 * are re-read on return, and the footer either retests only the wrong answers or leaves the
 * screen.
 */
package com.alvodex.BW4002.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.adapter.TestResultListAdapter;
import com.alvodex.BW4002.bean.HistoryData;
import com.alvodex.BW4002.bean.TestResultData;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.view.RollView;

import java.util.ArrayList;

/**
 * テスト結果画面
 */
public class TestResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Log mLog = Log.getLog("TestResultActivity");

	/** true:LOCAL / false:POS */
	private boolean isLocal = true;
	/** 時間切れで終わったテストか */
	private boolean isTimeOver;
	/** 再テストの結果か */
	private boolean isReTest;
	/** 0:全範囲 / 1:ラウンド / 2:ステージ */
	private int mSelectRange;
	/** ラウンド・ステージ番号 */
	private int mSelectNum;
	/** 解答順の結果 */
	private ArrayList<TestResultData> mResultList;
	/**
	 * Kept as a field so onActivityResult can hand it fresh check data and redraw the list.
	 */
	private TestResultListAdapter mAdapter;
	private SoundEffectPlay mSound;
	/**
	 * Set only by the sound's load callback. It stays false when sound effects are off and mSound
	 * is null, so playTap03 checking it also keeps it from touching a null mSound.
	 */
	private boolean isLoadComplete = false;

	/** ラウンドクリア画像 */
	private static final int[] CLEAR_ROUND_IMG = { R.drawable.img_clear_round_1, R.drawable.img_clear_round_2,
			R.drawable.img_clear_round_3, R.drawable.img_clear_round_4, R.drawable.img_clear_round_5,
			R.drawable.img_clear_round_6, R.drawable.img_clear_round_7, R.drawable.img_clear_round_8 };

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_result);

		// TestPagerAdapter.setNextPageが渡す値
		Intent intent = getIntent();
		// A missing extra falls back to the stage range. The value later indexes the three-entry
		// kind array, so it must be 0, 1 or 2.
		mSelectRange = intent.getIntExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
		mSelectNum = intent.getIntExtra(getString(R.string.intent_extra_selected_num), 1);
		// The cast is unchecked, and the list must be present because size() is called on it right
		// away.
		mResultList = (ArrayList<TestResultData>) intent.getSerializableExtra("test_result_data");
		isTimeOver = intent.getBooleanExtra("is_time_over", false);
		isReTest = intent.getBooleanExtra("is_retest", false);
		// Any play mode other than POS counts as local, including a missing extra, which defaults
		// to PLAY_MODE_TEST.
		isLocal = (intent.getIntExtra(getString(R.string.intent_extra_stage_list), CommonDefinition.PLAY_MODE_TEST) != CommonDefinition.PLAY_MODE_POS);
		mLog.d("count:" + mResultList.size() + " timeOver:" + isTimeOver + " reTest:" + isReTest);

		setDefaultHeader(R.string.header_title_test_result, 0, true, true, null);

		if (mSettingPlaySoundEffect) {
			mSound = new SoundEffectPlay(this, 2);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				@Override
				public void onLoadComplete() {
					isLoadComplete = true;
				}
			});
			mSound.load(CommonDefinition.SE_TAP_03);
		}

		int correctCount = 0;
		for (TestResultData data : mResultList) {
			if (data.isCorrect()) {
				correctCount++;
			}
		}
		// The wrong count is derived as total minus correct. For example, 37 correct out of 40
		// gives green 037, red 003 and gray 040.
		setRollView(R.id.roll_view1, RollView.NUM_COLOR_GREEN, correctCount);
		setRollView(R.id.roll_view2, RollView.NUM_COLOR_RED, mResultList.size() - correctCount);
		setRollView(R.id.roll_view3, RollView.NUM_COLOR_GRAY, mResultList.size());

		// 時間切れの場合は学習状態を保存しない（一覧も前回の状態を表示する）
		int resultImage = 0;
		// Time-over skips both the database write and the clear check, so the time-over image is
		// the only one that can show.
		if (isTimeOver) {
			resultImage = R.drawable.img_timeover;
		} else {
			DatabaseWriteAccesser.updateTestResult(this, mResultList, isLocal);
			if (isLocal) {
				// Returns 0 when nothing was newly cleared, which leaves room for the perfect
				// image below.
				resultImage = updateClearFlag();
			}
			// A newly earned clear image takes precedence, so a perfect score that also clears a
			// stage shows the clear image.
			if (resultImage == 0 && correctCount == mResultList.size()) {
				resultImage = R.drawable.img_perfect;
			}
		}
		// With 0, the image view keeps whatever visibility the layout gives it.
		if (resultImage != 0) {
			ImageView image = (ImageView) findViewById(R.id.test_result_image_field);
			image.setImageResource(resultImage);
			image.setVisibility(View.VISIBLE);
		}

		// POSでは受験履歴を残す（次回のアップロードで送信される）
		if (!isLocal) {
			// Indexed by mSelectRange, so the order must match the range values 0, 1 and 2.
			int[] kind = { R.string.txt_all, R.string.txt_round, R.string.txt_stage };
			DatabaseWriteAccesser.saveHistroyData(this, new HistoryData.Builder()
					.jisshiDay(System.currentTimeMillis())
					.kosuNo(mSelectNum)
					.testTyp(mSelectRange)
					.testTypeNm(getString(kind[mSelectRange]))
					.qCount(mResultList.size())
					.rightCount(correctCount)
					.wrongCount(mResultList.size() - correctCount)
					.build());
		}

		mAdapter = new TestResultListAdapter(this, R.layout.test_result_list_item, mResultList);
		ListView listView = (ListView) findViewById(R.id.test_result_list_view);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// 間違えた問題が無ければ再テストできない
		findViewById(R.id.footer_btn_retest).setVisibility(correctCount < mResultList.size() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.footer_btn_retest).setOnClickListener(this);
		findViewById(R.id.footer_btn_top_2).setOnClickListener(this);
	}

	/**
	 * 3桁のカウンターに数値を止める
	 */
	private void setRollView(int id, int color, int num) {
		RollView rollView = (RollView) findViewById(id);
		rollView.setColor(color);
		// Each counter shows the hundreds, tens and ones digits. A value of 1000 or more loses its
		// leading digit, so 1234 shows as 234.
		rollView.setStopFirst(num / 100 % 10);
		rollView.setStopSecond(num / 10 % 10);
		rollView.setStopThird(num % 10);
	}

	/**
	 * テスト範囲のステージ・ラウンド・全範囲がすべて習得済みになっていればクリアフラグを立てる。
	 * StageListActivityがこのフラグでラウンド・全範囲のテストを開く。
	 * @return 新たなクリアを表す画像ID。無ければ0
	 */
	private int updateClearFlag() {
		SharedPreferences pref = getSharedPreferences(CommonDefinition.ROUND_CLEAR_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int image = 0;
		// 範囲に含まれるステージ（全範囲:1-40、ラウンドn:5n-4〜5n、ステージn:n）
		int first = (mSelectRange == CommonDefinition.SELECT_ALL_RANGE) ? 1 : (mSelectRange == CommonDefinition.SELECT_ROUND_RANGE) ? mSelectNum * 5 - 4 : mSelectNum;
		int last = (mSelectRange == CommonDefinition.SELECT_ALL_RANGE) ? CommonDefinition.STAGE_NUM : (mSelectRange == CommonDefinition.SELECT_ROUND_RANGE) ? mSelectNum * 5 : mSelectNum;
		for (int stage = first; stage <= last; stage++) {
			// Flags already set skip the database query, so each stage reports a new clear at most
			// once.
			if (!pref.getBoolean("local_stage" + stage, false)
					&& DatabaseReadAccesser.getExplanationData(this, CommonDefinition.SELECT_STAGE_RANGE, stage, true)) {
				editor.putBoolean("local_stage" + stage, true);
				// Later matches overwrite image, so the last newly cleared level checked wins: all
				// range over rounds over stages, and within a loop the highest number.
				image = R.drawable.img_clear_stage;
			}
		}
		// A stage maps to round (stage + 4) / 5, so stages 11 to 15 give round 3 and stage 7 gives
		// round 2. CLEAR_ROUND_IMG has eight entries, so round must stay between 1 and 8.
		for (int round = (first + 4) / 5; round <= (last + 4) / 5; round++) {
			if (!pref.getBoolean("local_round" + round, false)
					&& DatabaseReadAccesser.getExplanationData(this, CommonDefinition.SELECT_ROUND_RANGE, round, true)) {
				editor.putBoolean("local_round" + round, true);
				image = CLEAR_ROUND_IMG[round - 1];
			}
		}
		// The all-range check runs after every local test, whatever range was tested.
		if (!pref.getBoolean(CommonDefinition.LOCAL_ALL, false)
				&& DatabaseReadAccesser.getExplanationData(this, CommonDefinition.SELECT_ALL_RANGE, 0, true)) {
			editor.putBoolean(CommonDefinition.LOCAL_ALL, true);
			image = R.drawable.img_clear_all;
		}
		editor.commit();
		return image;
	}

	/**
	 * 結果の単語番号（一覧の順）
	 */
	private ArrayList<Integer> getNumbers() {
		// The numbers are in list order, so a row position from onItemClick is also an index into
		// this list.
		ArrayList<Integer> numbers = new ArrayList<>();
		for (TestResultData data : mResultList) {
			numbers.add(data.getNumber());
		}
		return numbers;
	}

	/**
	 * 行のタップで単語詳細を開く
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		playTap03();
		Intent intent = new Intent(this, WordListDetailActivity.class);
		intent.putIntegerArrayListExtra("NUMBER_LIST", getNumbers());
		// This is the tapped row's index into NUMBER_LIST, not a word number.
		intent.putExtra("SELECT_NUMBER", position);
		intent.putExtra("is_local", isLocal);
		intent.putExtra("from_result", true);
		// The request code and result code are ignored; onActivityResult refreshes after any
		// return.
		startActivityForResult(intent, 0);
	}

	/**
	 * 単語詳細から戻ったらマイチェックを読み直す
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<Integer> numbers = getNumbers();
		Cursor cursor = DatabaseReadAccesser.getMyCheck(this, numbers);
		// The cursor is closed right after this call, so the adapter must take what it needs from
		// it during setMyCheck.
		mAdapter.setMyCheck(cursor, numbers);
		cursor.close();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.footer_btn_retest) {
			playTap03();
			// 間違えた問題だけで再テスト
			ArrayList<Integer> wrongNumbers = new ArrayList<>();
			for (TestResultData data : mResultList) {
				if (!data.isCorrect()) {
					wrongNumbers.add(data.getNumber());
				}
			}
			Intent intent = new Intent(this, TestActivity.class);
			intent.putIntegerArrayListExtra(TestActivity.RE_TEST_KEY, wrongNumbers);
			intent.putExtra("select_range", mSelectRange);
			intent.putExtra(getString(R.string.intent_extra_selected_num), mSelectNum);
			// Turns isLocal back into the play-mode extra that onCreate read, so the retest keeps
			// the same range and mode.
			intent.putExtra(getString(R.string.intent_extra_stage_list), isLocal ? CommonDefinition.PLAY_MODE_TEST : CommonDefinition.PLAY_MODE_POS);
			startActivity(intent);
			// Finishing keeps this result screen from staying under the new test.
			finish();
		} else if (id == R.id.footer_btn_top_2) {
			playTap03();
			// POSではテスト画面と同じくステージ一覧へ戻る
			if (isLocal) {
				Intent intent = new Intent(getApplicationContext(), TopActivity.class);
				// CLEAR_TOP removes the screens above an existing Top instance instead of stacking
				// a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSound is null when sound effects are off.
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean getIsTimeOver() {
		return isTimeOver;
	}

	public void playTap03() {
		if (isLoadComplete) {
			mSound.play(CommonDefinition.SE_TAP_03);
		}
	}
}
