/*
 * Runs an audio drill over rows from a database cursor: for each row it plays a short sequence of
 * mp3 clips, shows the row's word, meaning, example and learning state, and then moves to the next
 * row. onCreate reads the chosen range and the stored playback settings, queries the rows and
 * schedules the first clip. mVoiceRunnable loads and plays the clip named by mQuestionId,
 * mLanguage and mNumber; onCompletion calls selectVoice to pick the next clip or set isNextBar,
 * then posts either mVoiceRunnable or mNextRunnable after the play interval. mNextRunnable
 * advances the number seek bar, and onProgressChanged repositions the cursor, refreshes the views
 * and restarts the clip sequence. The flags isVoicePlay, isVoiceDelay and isNextDelay record
 * whether playback is on and which delayed task is pending, so the play button can cancel or
 * repost the right one.
 */
package com.alvodex.BW4002.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.model.VoicePlay;
import com.alvodex.BW4002.view.AutoResizeTextView;

import java.io.File;
import java.text.DecimalFormat;

public class VoiceLearningActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener , VoicePlay.OnAudioComletionListener{

	/**
	 * Reports the end of each clip to onCompletion, which drives the clip sequence and the move to
	 * the next row.
	 */
	private VoicePlay mVoicePlay = null;
	private CheckBox mRepeatCheckBox = null;
	/**
	 * Whether playback is on; when false, mVoiceRunnable still loads the clip but does not start
	 * it, and the play button shows the play image.
	 */
	private boolean isVoicePlay = true;

	private static final String FONT_RED = "<Font Color=\"red\">";
	private static final String SUB_FONT_RED = "<Font Color=\"#eb6c74\">";

	private int mSelectRange;
	private int mSelectNum;
	/**
	 * mPlayRange and mPlayOrder only feed the cursor query; mPlayContents picks the clip sequence
	 * in selectVoice; mPlayInterval holds milliseconds once onCreate has converted it; mRepeatNum
	 * is how many extra passes each row gets.
	 */
	private int mPlayRange;
	private int mPlayOrder;
	private int mPlayContents;
	private int mPlayInterval;
	private int mRepeatNum;
	/**
	 * When set, only the view that matches the language of the clip being played is visible.
	 */
	private boolean isFlashCard;
	/**
	 * Set by selectVoice when a row's sequence and all its repeats are done; onCompletion then
	 * schedules mNextRunnable instead of another clip.
	 */
	private boolean isNextBar = false;
	private Context mThis;

	private AudioManager mAudioManager = null;
	private int mAudioMaxVolume;

	private Cursor mCursor = null;
	private ResourceEncoder mResourceEncoder;
	/**
	 * Number of extra passes already made over the current row; reset to 0 whenever the row
	 * changes.
	 */
	private int mRepeatCount = 0;

	Log mLog = Log.getLog("VoiceLearningActivity");

	/**
	 * All three handlers run on the creating thread's looper. mHandler posts the first clip and
	 * the double-tap timeout, mVoiceHandler posts delayed clips, and mNextHandler posts the
	 * delayed move to the next row.
	 */
	private Handler mHandler = new Handler(Looper.myLooper());
	private Handler mVoiceHandler = new Handler(Looper.myLooper()); 
	private Handler mNextHandler = new Handler(Looper.myLooper()); 

	/**
	 * mQuestionId, mLanguage and mNumber are set by selectVoice and together name the mp3 file
	 * that mVoiceRunnable loads.
	 */
	private String mQuestionId;
	private String mLanguage;
	private String mNumber;
	private SeekBar mVolumeSeekbar;
	private SeekBar mNumberSeekbar;
	/**
	 * True while the user drags the number bar; onProgressChanged then only records the progress,
	 * and onStopTrackingTouch makes the single jump on release.
	 */
	private boolean isDragSeekbar;

	/**
	 * Last progress of the number bar, from 0 to the row count; a value equal to the count means
	 * the position past the last row.
	 */
	private int mNumberProgress;
	private ImageButton mBtnPlay;
	/**
	 * Set by onKeyDown around its own setProgress on the volume bar so that onProgressChanged
	 * skips its setStreamVolume call for that update.
	 */
	private boolean manualChanged;

	/**
	 * Index of the current clip within the row's sequence; incremented by onCompletion and reset
	 * to 0 on each row change.
	 */
	private int mPlayCount = 0;
	private TextView mWordDetailText;

	private ImageView mHinshiView;
	/**
	 * Markers searched for, in a fixed order, by meanchangeImage.
	 */
	private static final String HINSHI_MEI = "mei";
	private static final String HINSHI_DOU = "dou";
	private static final String HINSHI_FUKU = "fuku";
	private static final String HINSHI_ZEN = "zen";
	private static final String HINSHI_KEI = "kei";
	private static final String HINSHI_SETU = "setu";
	private static final String HINSHI_DAI = "dai";

	private File mFile;
	private TextView mExampleText;
	private TextView mCurrentNumText;
	private AutoResizeTextView mWordText;

	private String mFolderNum;

	private SoundEffectPlay mSound;
	/**
	 * Set once the sound effects finish loading and checked before every mSound.play; it stays
	 * false when effects are off, so mSound, which is then null, is never used.
	 */
	private boolean isLoadComplete = false;
	/**
	 * True from the moment a delayed mVoiceRunnable is posted until it runs successfully, so the
	 * play button knows to cancel or repost it.
	 */
	private boolean isVoiceDelay = false;
	/**
	 * True while a delayed mNextRunnable is pending; cleared when it runs or is cancelled by a row
	 * change.
	 */
	private boolean isNextDelay = false;

	/**
	 * In sp; setViews resets the word view to this size before each word so every word starts from
	 * the same size.
	 */
	private static final float DEFAULT_WORD_TEXT_SIZE = 32;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voice_learning);

		mThis = this;

		mVoicePlay = new VoicePlay(this);
		mVoicePlay.setOnAudioComletionListener(this);

		mResourceEncoder = new ResourceEncoder();

		// Sound effects are created and loaded only when this setting is on; the listener sets
		// isLoadComplete once loading ends.
		if(mSettingPlaySoundEffect) {
			mSound  = new SoundEffectPlay(this, 3);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

				@Override
				public void onLoadComplete() {
					isLoadComplete = true;
				}
			});
			mSound.load(CommonDefinition.SE_TAP_01, CommonDefinition.SE_TAP_02, CommonDefinition.SE_TAP_03, CommonDefinition.SE_KACHI_05);
		}

		Intent intent = getIntent();
		// Without extras, the screen defaults to stage range number 1.
		mSelectRange = intent.getIntExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
		mSelectNum = intent.getIntExtra(getString(R.string.intent_extra_selected_num), 1);

		// GROUP1 to GROUP5 hold stored option indices; the same preference file also holds REPEAT,
		// which the repeat toggle writes in onClick.
		SharedPreferences preferences = getSharedPreferences("PREVIOUS_VOICE_RESULT", MODE_PRIVATE);

		mPlayRange = preferences.getInt("GROUP1", 0);
		mPlayOrder = preferences.getInt("GROUP2", 0);
		mPlayContents = preferences.getInt("GROUP3", 0);
		mPlayInterval = preferences.getInt("GROUP4", 0);
		mRepeatNum = preferences.getInt("GROUP5", 0);
		isFlashCard = preferences.getBoolean("FRASH", true);

		// 設定値(0-3)を再生間隔(ミリ秒)に変換
		switch (mPlayInterval) {
		// Values outside 0-3 are left as they are and later used directly as milliseconds; a
		// stored 5 would give a 5 ms gap.
		case 0:
			mPlayInterval = 100;
			break;
		case 1:
			mPlayInterval = 500;
			break;
		case 2:
			mPlayInterval = 1000;
			break;
		case 3:
			mPlayInterval = 2000;
			break;
		}

		// Must run after mSelectRange and mSelectNum are read, since it builds the title and
		// number range from them.
		setHeader();

		// The views are looked up before the query because setViews, called just below, writes to
		// them.
		mWordText = (AutoResizeTextView) findViewById(R.id.voice_learning_word);
		mWordDetailText = (TextView) findViewById(R.id.voice_learning_word_detail);
		mExampleText = (TextView) findViewById(R.id.voice_leaning_example);
		mCurrentNumText = (TextView) findViewById(R.id.current_test_num);
		mHinshiView = (ImageView) findViewById(R.id.voice_learning_word_detail_hinshi);

		mRepeatCheckBox = (CheckBox) findViewById(R.id.toggle_switch);

		findViewById(R.id.header_btn_left).setOnClickListener(this);
		findViewById(R.id.header_btn_right).setOnClickListener(this);

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		mAudioMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		mBtnPlay = (ImageButton) findViewById(R.id.btn_play);
		mBtnPlay.setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_rwd)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_fwd)).setOnClickListener(this);

		// The cursor stays open for the life of the activity; every row change moves it, and
		// onDestroy closes it.
		mCursor = DatabaseReadAccesser.getVoiceData(mThis, mSelectRange, mSelectNum, mPlayRange, mPlayOrder);

		// Views and clip fields are filled, and playback starts, only when the query returned at
		// least one row.
		if(mCursor.moveToFirst()){
			// selectVoice must come before setViews, because setViews reads mLanguage to choose
			// the flash card view.
			selectVoice();
			setViews();
			// The first clip starts 50 ms after onCreate reaches this point.
			mHandler.postDelayed(mVoiceRunnable , 50);
		}

		// Counts are shown with four digits, so 37 rows appear as "0037".
		DecimalFormat mF = new DecimalFormat("0000");

		TextView allTest = (TextView) findViewById(R.id.all_test_num);
		allTest.setText(mF.format(mCursor.getCount()));

		mVolumeSeekbar = (SeekBar) findViewById(R.id.seekbar_volume);
		mVolumeSeekbar.setMax(mAudioMaxVolume);
		mVolumeSeekbar.setProgress(curent);

		mVolumeSeekbar.setOnSeekBarChangeListener(this);

		mNumberSeekbar = (SeekBar) findViewById(R.id.seekbar_test_number);
		// The maximum is the row count, not count minus one, so the bar has one extra position
		// past the last row, which onProgressChanged treats as the end.
		mNumberSeekbar.setMax(mCursor.getCount());
		mNumberSeekbar.setOnSeekBarChangeListener(this);

		findViewById(R.id.number_checkbox).setOnClickListener(this);
		findViewById(R.id.test_number).setOnClickListener(this);
		findViewById(R.id.state_layout).setOnClickListener(this);
		findViewById(R.id.toggle_switch).setOnClickListener(this);

		//リピート初期化
		if(preferences.getBoolean("REPEAT", false)) {
			mRepeatCheckBox.setChecked(true);
		} else {
			mRepeatCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.header_btn_right) {
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_TAP_03);
			}
			// CLEAR_TOP brings back an existing TopActivity instance and removes the activities
			// above it.
			Intent intent = new Intent(getApplicationContext(), TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (id == R.id.btn_rwd) {
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_TAP_03);
			}
			// First tap restarts the current row from its first clip; a second tap within 200 ms
			// moves the bar to the previous row, and the bar's change handler loads it.
			mBtnPlay.setBackgroundResource(R.drawable.selector_btn_pause);
			// 200ms以内の2回目のタップで前の問題へ戻る
			if(isDoubleTap){
				isDoubleTap = false;
				mNumberSeekbar.setProgress(mCursor.getPosition()-1);
			} else {
				isNextBar = false;
				mPlayCount = 0;
				mRepeatCount = 0;

				// With mPlayCount just reset to 0, this selects the first clip of the row's
				// sequence.
				selectVoice();
				mVoiceHandler.removeCallbacks(mVoiceRunnable);

				// The restart is skipped when the bar sits at the past-end position, where
				// playback has been stopped.
				if(mNumberProgress < mCursor.getCount()){

					if(isNextDelay) {
						mNextHandler.removeCallbacks(mNextRunnable);
					}

					isVoicePlay = true;
					isNextDelay = false;
					isVoiceDelay = true;
					mVoiceHandler.postDelayed(mVoiceRunnable, 50);
				}
				// Arms the double tap; the runnable posted below clears it after 200 ms.
				isDoubleTap = true;
				Runnable tapPlayRunnable = new Runnable() {

					@Override
					public void run() {
						isDoubleTap = false;
					}
				};
				mHandler.removeCallbacks(tapPlayRunnable);
				mHandler.postDelayed(tapPlayRunnable, 200);
			}
		} else if (id == R.id.btn_play) {
			// Pausing cancels whichever step is active: a pending move to the next row, a pending
			// clip, or the clip now playing.
			if(isVoicePlay){
				isVoicePlay = false;
				mBtnPlay.setBackgroundResource(R.drawable.selector_btn_play);
				if(isNextDelay) {
					mNextHandler.removeCallbacks(mNextRunnable);
				}else if(isVoiceDelay){
					mVoiceHandler.removeCallbacks(mVoiceRunnable);
					mLog.d("isVoiceDelay:true");
				}else{
					mLog.d("isVoiceDelay:false");
					mVoicePlay.pause();
				}
			}else{
				// Resuming reposts a pending step with the full interval, not the time that was
				// left; a paused clip resumes through play.
				isVoicePlay = true;
				mBtnPlay.setBackgroundResource(R.drawable.selector_btn_pause);
				if(isNextDelay){
					mNextHandler.postDelayed(mNextRunnable, mPlayInterval);
				}else if(isVoiceDelay){
					mVoiceHandler.postDelayed(mVoiceRunnable, mPlayInterval);
				}else{
					mVoicePlay.play();
				}
			}
		} else if (id == R.id.btn_fwd) {
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_TAP_03);
			}
			mBtnPlay.setBackgroundResource(R.drawable.selector_btn_pause);
			isVoicePlay = true;
			// With repeat on, the last row wraps to the first: with 10 rows at position 9, 10 <=
			// 10 so progress becomes 0. Without repeat, progress becomes the row count, the
			// past-end position, which stops playback.
			if(mRepeatCheckBox.isChecked()) {
				if(mCursor.getCount() <= mCursor.getPosition()+1) {
					mNumberSeekbar.setProgress(0);
				} else {
					mNumberSeekbar.setProgress(mCursor.getPosition()+1);
				}
			} else {
				mNumberSeekbar.setProgress(mCursor.getPosition()+1);
			}
		} else if (id == R.id.number_checkbox) {
			mLog.d("numbercheckbox");
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_TAP_03);
			}
			// Changing this checkbox fires the listener set in setViews, which writes the new
			// state to the database.
			CheckBox mCheckBox = (CheckBox) findViewById(R.id.my_check);
			if(mCheckBox.isChecked()){
				mCheckBox.setChecked(false);
			}
			else {
				mCheckBox.setChecked(true);
			}
		} else if (id == R.id.toggle_switch) {
			// A checkbox has already toggled itself when its click listener runs, so the stored
			// value is the new state.
			SharedPreferences preferences = getSharedPreferences("PREVIOUS_VOICE_RESULT", MODE_PRIVATE);
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_TAP_02);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("REPEAT", mRepeatCheckBox.isChecked());

			editor.commit();
		}
	}
	/**
	 * Loads the clip for the current mQuestionId, mLanguage and mNumber, and starts it if playback
	 * is on; an empty result shows an error dialog and returns without playing.
	 */
	private final Runnable mVoiceRunnable = new Runnable(){

		@Override
		public void run() {
			// Stops whatever clip is playing before new data replaces it.
			mVoicePlay.stop();
			// For question_id 12, language "nihongo" and number 5 the path ends in
			// "/.BW4002/ReSourceImage2/12_nihongo_0005.mp3" under the app's external files
			// directory.
			byte[] mVoiceData = mResourceEncoder.loadFile(getExternalFilesDir(null).toString() + "/.BW4002/ReSourceImage" + languageToFolderNum(mLanguage)+"/"+mQuestionId + "_" +mLanguage +"_" + mNumber + ".mp3");
			if(mVoiceData.length == 0) {
				showDialogWithWrongDataMsg();
				return;
			} else {

				mVoicePlay.setVoiceData(mVoiceData);
				// When paused, the clip is loaded but not started; the play button later starts it
				// through mVoicePlay.play.
				if(isVoicePlay){
					mVoicePlay.play();
				}

				//フラッシュカードも次の音声作成時フラッシュカードのみを変更
				if(isFlashCard){

					// Only the view matching the clip's language is shown; a language other than
					// these three leaves visibility unchanged.
					if(mLanguage.equals("tango")) {

						findViewById(R.id.voice_learning_word).setVisibility(View.VISIBLE);
						findViewById(R.id.voice_learning_nihongo).setVisibility(View.INVISIBLE);
						findViewById(R.id.voice_leaning_example).setVisibility(View.INVISIBLE);
					}
					if(mLanguage.equals("nihongo")) {

						findViewById(R.id.voice_learning_word).setVisibility(View.INVISIBLE);
						findViewById(R.id.voice_learning_nihongo).setVisibility(View.VISIBLE);
						findViewById(R.id.voice_leaning_example).setVisibility(View.INVISIBLE);
					}
					if(mLanguage.equals("reibun")) {

						findViewById(R.id.voice_learning_word).setVisibility(View.INVISIBLE);
						findViewById(R.id.voice_learning_nihongo).setVisibility(View.INVISIBLE);
						findViewById(R.id.voice_leaning_example).setVisibility(View.VISIBLE);
					}
				}
			}
			// Cleared only after a clip has been loaded, so the play button from now on pauses the
			// clip instead of cancelling a post.
			isVoiceDelay = false;
		}

	};

	/**
	 * Fills every row view from the cursor's current row; callers first move the cursor and call
	 * selectVoice, because the flash card part below reads mLanguage.
	 */
	private void setViews(){
		TextView test_num = (TextView) findViewById(R.id.test_number);
		// The number is padded to four digits, so 7 shows as "0007".
		test_num.setText(String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number"))));

		final CheckBox mCheckBox = (CheckBox) findViewById(R.id.my_check);
		if(DatabaseReadAccesser.isCheckNumber(mThis, mCursor.getInt(mCursor.getColumnIndexOrThrow("number")))){
			mCheckBox.setChecked(true);
		}else{
			mCheckBox.setChecked(false);
		}
		((CheckBox) findViewById(R.id.my_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked){
					DatabaseWriteAccesser.updateMyCheck(mThis, mCursor.getInt(mCursor.getColumnIndexOrThrow("number")), true, true);
				}
				else {
					DatabaseWriteAccesser.updateMyCheck(mThis, mCursor.getInt(mCursor.getColumnIndexOrThrow("number")), false, true);
				}
			}
		});

		ImageView view1 = (ImageView) findViewById(R.id.state1);
		ImageView view2 = (ImageView) findViewById(R.id.state2);

		int state = mCursor.getInt(mCursor.getColumnIndexOrThrow("local_learning_state"));

		// State 0 shows no mark, 1 one wrong mark, 2 one correct mark, 3 two correct marks; any
		// other value shows none.
		switch (state) {
		case 0:
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			break;
		case 1:
			view1.setVisibility(View.VISIBLE);
			view1.setImageResource(R.drawable.img_wrong_s);
			view2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			view1.setVisibility(View.VISIBLE);
			view1.setImageResource(R.drawable.img_correct_s);
			view2.setVisibility(View.INVISIBLE);
			break;
		case 3:
			view1.setVisibility(View.VISIBLE);
			view1.setImageResource(R.drawable.img_correct_s);
			view2.setVisibility(View.VISIBLE);
			view2.setImageResource(R.drawable.img_correct_s);
			break;

		default:
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			break;
		}

		mWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_WORD_TEXT_SIZE);
		mWordText.setTextResizeIfNeeded(mCursor.getString(mCursor.getColumnIndexOrThrow("word")));

		String mHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("meaning"));
		// The hinshi value is put in front of the meaning so meanchangeImage can find its marker,
		// show the matching icon and strip it.
		mHinshi = mCursor.getString(mCursor.getColumnIndexOrThrow("hinshi")) + mHinshi;
		mWordDetailText.setText(meanchangeImage(mHinshi));
		String mExample = mCursor.getString(mCursor.getColumnIndexOrThrow("example"));

		// The match is exact and case-sensitive; any other spelling of the red font tag keeps its
		// color.
		mExample = mExample.replaceAll(FONT_RED, SUB_FONT_RED);

		//BRタグ以降の例文を消去
		String[] mTmpStr = mExample.split("<BR>");
		// When the text has no <BR>, split returns the whole string as the only element.
		mExample = mTmpStr[0];
		Spanned spanned = Html.fromHtml(mExample, Html.FROM_HTML_MODE_LEGACY);

		mExampleText.setText(spanned);
		DecimalFormat mF = new DecimalFormat("0000");
		// Cursor positions start at 0, so position 0 shows as "0001".
		String currentNum = mF .format(mCursor.getPosition()+1);
		mCurrentNumText.setText(currentNum);

		if(isFlashCard){

			if(mLanguage.equals("tango")) {

				findViewById(R.id.voice_learning_word).setVisibility(View.VISIBLE);
				findViewById(R.id.voice_learning_nihongo).setVisibility(View.INVISIBLE);
				findViewById(R.id.voice_leaning_example).setVisibility(View.INVISIBLE);
			}
			if(mLanguage.equals("nihongo")) {

				findViewById(R.id.voice_learning_word).setVisibility(View.INVISIBLE);
				findViewById(R.id.voice_learning_nihongo).setVisibility(View.VISIBLE);
				findViewById(R.id.voice_leaning_example).setVisibility(View.INVISIBLE);
			}
			if(mLanguage.equals("reibun")) {

				findViewById(R.id.voice_learning_word).setVisibility(View.INVISIBLE);
				findViewById(R.id.voice_learning_nihongo).setVisibility(View.INVISIBLE);
				findViewById(R.id.voice_leaning_example).setVisibility(View.VISIBLE);
			}

		}
	}

	private void setHeader() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		TextView headerSubTitle = (TextView) findViewById(R.id.header_sub_title);
		ImageButton headerBtnLeft = (ImageButton) findViewById(R.id.header_btn_left);
		ImageButton headerBtnRight = (ImageButton) findViewById(R.id.header_btn_right);

		headerBtnLeft.setVisibility(View.VISIBLE);
		headerBtnLeft.setBackgroundResource(R.drawable.selector_header_btn_back);
		headerBtnRight.setVisibility(View.VISIBLE);
		headerBtnRight.setBackgroundResource(R.drawable.selector_header_btn_top);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setTextSize(16f);
		headerSubTitle.setVisibility(View.VISIBLE);
		headerSubTitle.setTextColor(Color.rgb(178, 178, 178));

		// For number n with group size M, the range runs from 1+(n-1)*M to n*M, and the last group
		// (n equal to ROUND_NUM or STAGE_NUM) adds 2 to the end; with M of 400, round 3 would show
		// No.0801～1200.
		switch (mSelectRange) {
		case CommonDefinition.SELECT_ALL_RANGE:
			headerTitle.setText("全範囲");
			headerSubTitle.setText("No.0001～4002");
			break;
		case CommonDefinition.SELECT_ROUND_RANGE:
			headerTitle.setText("ROUND " + String.format("%1$02d", mSelectNum));
			headerSubTitle.setText("No."+String.format("%1$04d", (1+((mSelectNum-1)*CommonDefinition.MAX_ROUND_RANGE_DATA))) + "～" +String.format("%1$04d", (mSelectNum * CommonDefinition.MAX_ROUND_RANGE_DATA+((mSelectNum == CommonDefinition.ROUND_NUM)?2:0))));
			break;
		case CommonDefinition.SELECT_STAGE_RANGE:
			headerTitle.setText("STAGE " + String.format("%1$02d", mSelectNum));
			headerSubTitle.setText("No."+String.format("%1$04d", (1+((mSelectNum-1)*CommonDefinition.MAX_STAGE_RANGE_DATA))) + "～" +String.format("%1$04d", (mSelectNum * CommonDefinition.MAX_STAGE_RANGE_DATA+((mSelectNum == CommonDefinition.STAGE_NUM)?2:0))));
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the markers in a fixed order and acts only on the first found: sets the matching icon
	 * and replaces each occurrence of that marker with a space. A string with both dou and mei
	 * gets ic_verb and keeps mei. With no marker the string is returned as is and the icon from
	 * the previous row stays.
	 */
	private String meanchangeImage(String meanString){
		String returnString;
		if(meanString.indexOf(HINSHI_DOU)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_verb, null));
			returnString = meanString.replaceAll(HINSHI_DOU, " ");
		}else if(meanString.indexOf(HINSHI_MEI)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_noun, null));
			returnString = meanString.replaceAll(HINSHI_MEI, " ");
		}else if(meanString.indexOf(HINSHI_FUKU)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_adverb, null));
			returnString = meanString.replaceAll(HINSHI_FUKU, " ");
		}else if(meanString.indexOf(HINSHI_ZEN)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_preposition, null));
			returnString = meanString.replaceAll(HINSHI_ZEN, " ");
		}else if(meanString.indexOf(HINSHI_KEI)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_adjective, null));
			returnString = meanString.replaceAll(HINSHI_KEI, " ");
		}else if(meanString.indexOf(HINSHI_SETU)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_conjunction, null));
			returnString = meanString.replaceAll(HINSHI_SETU, " ");
		}else if(meanString.indexOf(HINSHI_DAI)!=-1){
			mHinshiView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pronoun, null));
			returnString = meanString.replaceAll(HINSHI_DAI, " ");
		}else{
			returnString = meanString;
		}
		return returnString;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int id = seekBar.getId();
		// Moves made by the user set the stream volume; moves made by onKeyDown are skipped once
		// through manualChanged.
		if (id == R.id.seekbar_volume) {
			if(manualChanged){
				manualChanged = false;
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		} else if (id == R.id.seekbar_test_number) {
			// The progress is always recorded; during a drag nothing else happens, so the row does
			// not change at each step of the drag.
			mNumberProgress = progress;
			if(!isDragSeekbar){
				if(mCursor!=null){
					isNextBar = false;
					mPlayCount = 0;
					mRepeatCount = 0;
					mVoicePlay.stop();
					int seqProgress = 0;
					// The past-end position maps to the last row so the cursor move succeeds: with
					// 10 rows, progress 10 moves to row 9.
					if(mNumberProgress==mCursor.getCount()) {
						seqProgress = mNumberProgress -1;
					}else {
						seqProgress = mNumberProgress;
					}
					if(mCursor.moveToPosition(seqProgress)){
						selectVoice();
						setViews();
						mVoiceHandler.removeCallbacks(mVoiceRunnable);
						// At the past-end position, repeat wraps to 0, which re-enters this method
						// for the first row; without repeat, playback stops and the play image is
						// shown.
						if(mNumberProgress >= mCursor.getCount()){
							if (mRepeatCheckBox.isChecked()) {
								mNumberSeekbar.setProgress(0);
							} else {
								isVoicePlay = false;
								mBtnPlay.setBackgroundResource(R.drawable.selector_btn_play);
								mVoicePlay.stop();
							}
						}else{
							if(isNextDelay) {
								mNextHandler.removeCallbacks(mNextRunnable);
							}
							isNextDelay = false;
							isVoiceDelay = true;
							// Only a user move turns playback back on. Moves made by code keep the
							// current play or pause state; the forward and rewind buttons turn it
							// on themselves.
							if(fromUser){
								isVoicePlay = true;
							}

							// isVoiceDelay is already true here, so a pause within these 50 ms
							// cancels this post.
							mVoiceHandler.postDelayed(mVoiceRunnable, 50);
						}
					}
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.seekbar_test_number) {
			isDragSeekbar = true;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Does the jump deferred during the drag; unlike onProgressChanged it always turns
		// playback on, and at the past-end position it stops even with repeat on.
		if (seekBar.getId() == R.id.seekbar_test_number) {
			mBtnPlay.setBackgroundResource(R.drawable.selector_btn_pause);
			isDragSeekbar = false;
			if(mCursor!=null){
				mLog.d("progress:"+mNumberProgress+" CursorPosition:"+mCursor.getPosition()+" CursorCount:"+mCursor.getCount());
				int seqProgress = 0;
				if(mNumberProgress==mCursor.getCount()) {
					seqProgress = mNumberProgress -1;
				}else {
					seqProgress = mNumberProgress;
				}
				if(mCursor.moveToPosition(seqProgress)){
					isNextBar = false;
					mPlayCount = 0;
					mRepeatCount = 0;
					selectVoice();
					setViews();
					mVoiceHandler.removeCallbacks(mVoiceRunnable);
					if(mNumberProgress >= mCursor.getCount()){
						isVoicePlay = false;
						mBtnPlay.setBackgroundResource(R.drawable.selector_btn_play);
						mVoicePlay.stop();
					}else{
						if(isNextDelay) {
							mNextHandler.removeCallbacks(mNextRunnable);
						}
						isNextDelay = false;
						isVoicePlay = true;
						isVoiceDelay = true;
						mVoiceHandler.postDelayed(mVoiceRunnable, 50);
					}
				}
			}
		}
	}

	/**
	 * Maps a clip language to the folder number in the clip path; any value not listed gives "1".
	 */
	private String languageToFolderNum(String language){
		String folderNum = "1";
		if(language.equals("tango")){
			folderNum = "1";

		}
		if(language.equals("nihongo")) {
			folderNum = "2";
		}
		if(language.equals("reibun")) {
			folderNum = "3";
		}
		if(language.equals("hatsuon")) {

			folderNum = "4";
		}
		return folderNum;

	}

	/**
	 * Plays the advance effect and moves the bar one row on, which reaches onProgressChanged with
	 * fromUser false, so the play state is kept; from the last row it reaches the past-end
	 * position and stops.
	 */
	private final Runnable mNextRunnable = new Runnable() {

		@Override
		public void run() {
			if(isLoadComplete) {
				mSound.play(CommonDefinition.SE_KACHI_05);
			}
			mNumberSeekbar.setProgress(mCursor.getPosition()+1);
			isNextDelay = false;
		}
	};

	/**
	 * Example with mPlayContents 1 and mRepeatNum 1: tango and nihongo play, mPlayCount 2 hits the
	 * default case with mRepeatCount 0 < 1, so the pair plays again; the next mPlayCount 2 finds 1
	 * >= 1, sets isNextBar, and the row advance is scheduled instead of a clip.
	 */
	@Override
	public void onCompletion() {
		mPlayCount++;
		selectVoice();

		// On a row change the clip fields are left untouched; onProgressChanged sets them for the
		// new row.
		if(isNextBar){
			mPlayCount = 0;
			isNextBar = false;
			mNextHandler.removeCallbacks(mNextRunnable);
			mNextHandler.postDelayed(mNextRunnable, mPlayInterval);
			isNextDelay = true;
		}
		else {
			mVoiceHandler.removeCallbacks(mVoiceRunnable);
			mVoiceHandler.postDelayed(mVoiceRunnable, mPlayInterval);
			isVoiceDelay = true;
		}
	}

	/**
	 * Sets the clip fields for mPlayCount within the sequence chosen by mPlayContents: 0 plays
	 * tango, nihongo, reibun; 1 tango, nihongo; 2 nihongo, tango; 3 tango, reibun. Past the end it
	 * either restarts the sequence for a repeat or sets isNextBar. Any other mPlayContents sets
	 * nothing.
	 */
	private void selectVoice() {
		switch (mPlayContents) {
		case 0:
			switch (mPlayCount) {
			case 0:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "tango";
				break;
			case 1:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "nihongo";
				break;
			case 2:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "reibun";
				break;

			default:
				if(mRepeatCount >= mRepeatNum){

					isNextBar = true;
					mRepeatCount = 0;
				} else {
					// The nested call runs with mPlayCount 0, so it sets the first clip and goes
					// no deeper.
					mRepeatCount++;
					mPlayCount = 0;
					selectVoice();
				}
				break;
			}
			break;
		case 1:
			switch (mPlayCount) {
			case 0:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "tango";
				break;
			case 1:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "nihongo";
				break;

			default:
				if(mRepeatCount >= mRepeatNum){
					isNextBar = true;
					mRepeatCount = 0;
				} else {
					mRepeatCount++;
					mPlayCount = 0;
					selectVoice();
				}


				break;
			}
			break;
		case 2:
			switch (mPlayCount) {
			case 0:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "nihongo";
				break;
			case 1:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "tango";
				break;

			default:
				if(mRepeatCount >= mRepeatNum){
					isNextBar = true;
					mRepeatCount = 0;
				} else {
					mRepeatCount++;
					mPlayCount = 0;
					selectVoice();
				}

				break;
			}
			break;
		case 3:
			switch (mPlayCount) {
			case 0:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "tango";
				break;
			case 1:
				mQuestionId = String.format("%d",mCursor.getInt(mCursor.getColumnIndexOrThrow("question_id")));
				mNumber     = String.format("%1$04d", mCursor.getInt(mCursor.getColumnIndexOrThrow("number")));
				mLanguage = "reibun";
				break;

			default:
				if(mRepeatCount >= mRepeatNum){
					isNextBar = true;
					mRepeatCount = 0;
				} else {
					mRepeatCount++;
					mPlayCount = 0;
					selectVoice();
				}

				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * True for 200 ms after a rewind tap; a second rewind tap in that window goes to the previous
	 * row.
	 */
	private boolean isDoubleTap = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		{
			// The volume bar is moved to one step from the current stream volume, keeping it in
			// line with the volume keys.
			manualChanged = true;
			int mCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mVolumeSeekbar.setProgress(mCurrent+1);
			// setProgress reports a change at once; at the top end there is none to skip.
			manualChanged = false;
		}
		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		{
			manualChanged = true;
			int mCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if(mCurrent >= 0){
				mVolumeSeekbar.setProgress(mCurrent-1);
				manualChanged = false;
			}
		}
		break;
		// Back closes this screen.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the shared database handles, removes the pending clip and row-advance posts before
	 * the cursor they read is closed, stops audio, then closes the cursor.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DatabaseReadAccesser.closeDatabaseOpenHelper();
		DatabaseReadAccesser.closeSQLiteDatabase();

		mNextHandler.removeCallbacks(mNextRunnable);
		mVoiceHandler.removeCallbacks(mVoiceRunnable);

		mVoicePlay.stop();
		mCursor.close();
	}

}
