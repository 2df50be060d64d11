/*
 * Shows a test-setup screen whose launching Intent supplies a range kind, a selection number,
 * per-stage clear counts and a play mode. It restores three radio-group choices from the
 * "PREVIOUS_RESULT" preferences, fills a header summary through setStageState, and labels the
 * fourth option of group 2 through setCountLabel. The start button saves the choices and hands the
 * range and mode to TestActivity. In POS mode the right header button runs login, upload, lock-off
 * and logout calls on worker threads and posts each result back to the UI thread, where
 * showCustomDialog and showPosErrorDialog chain the follow-up dialogs. Every tap sound waits for
 * the load callback and for the sound setting flag, which a broadcast can switch at runtime.
 */
package com.alvodex.BW4002.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.common.GetPosErrorText;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.PosConnect;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.settings.TestSettings;

import java.util.ArrayList;
import java.util.Map;

public class TestSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public static final String RANDOM_SEED = "RANDOM_SEED";
	public static final String SELECTED_MODE = "SELECTED_MODE";
	public static final String SORT_MODE = "SORT_MODE";
	/**
	 * Preference file name opened into mPref in onCreate.
	 */
	public static final String PREF_NAME = "WordList_Pref";

	/**
	 * Mode values arrive in the Intent extra keyed by intent_extra_stage_list. They pick the
	 * header texts and header buttons, and only PLAY_MODE_POS makes isLocal false. Any other value
	 * takes the default branch of each switch.
	 */
	static final int PLAY_MODE_TEST = 0;
	static final int PLAY_MODE_WORD = 1;
	static final int PLAY_MODE_VOICE = 2;
	static final int PLAY_MODE_POS = 3;

	/**
	 * Radio ids in button order. The position in each array is the index kept in the matching
	 * mCheckItemNumber field and saved to preferences, so a stored index must stay below the array
	 * length (3, 4 and 3). Otherwise the restore in onCreate throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int ids1[] = { R.id.group1_radio0, R.id.group1_radio1, R.id.group1_radio2 };
	private int ids2[] = { R.id.group2_radio0, R.id.group2_radio1, R.id.group2_radio2, R.id.group2_radio3 };
	private int ids3[] = { R.id.group3_radio0, R.id.group3_radio1, R.id.group3_radio2 };
	private RadioGroup mRadioGroup1;
	private RadioGroup mRadioGroup2;
	private RadioGroup mRadioGroup3;
	/**
	 * Selected index per group. Group 1's index chooses the branch in setCountLabel. Group 2's
	 * index 3 is the count option whose label setCountLabel writes. The start button tests group 1
	 * and group 2 together.
	 */
	private int mCheckItemNumber1;
	private int mCheckItemNumber2;
	private int mCheckItemNumber3;
	/**
	 * Question count shown on group 2's fourth option. The start button refuses to launch when it
	 * is 0 in the cases it checks.
	 */
	private int mCount;
	/**
	 * Range kind compared with the CommonDefinition SELECT_*_RANGE constants. mSelectNum is the
	 * 1-based round or stage number within that range.
	 */
	private int mSelectRange;
	private int mSelectNum;

	/**
	 * Per-stage counts from the "Sum_Untrained" extra, indexed by stage number minus one.
	 * setStageState reads STAGE_NUM entries for the whole range, five entries for a round, and one
	 * entry for a stage.
	 */
	private int[] mStageClear;
	/**
	 * Total from mStageClear for the selected range. setStageState fills it and setCountLabel
	 * subtracts it.
	 */
	int mSumState;
	/**
	 * Passed to TestActivity as "not_learning_count".
	 */
	int mNotLearningCount = 0;

	private int mMode = PLAY_MODE_TEST;

	Log mLog;

	// for POS
	private boolean isLocal = false;
	private boolean isClick = false;
	/**
	 * Single progress dialog created once in onCreate and reused. Each PROGRESS_DIALOG request
	 * resets its content, and the worker-thread callbacks cancel it.
	 */
	private Dialog mProgressDialog;
	/**
	 * Type codes for showCustomDialog. A code with no case falls to the default branch and shows
	 * nothing.
	 */
	private static final int POS_END_DIALOG = 0;
	private static final int PROGRESS_DIALOG = 2;
	private static final int POS_FAILED_DIALOG = 3;
	private static final int POS_CAUSE_DIALOG = 4;
	private static final int POS_UP_END_DIALOG = 5;
	private static final int POS_RBT_DIALOG = 6;
	/**
	 * Holds the "token" saved after login and the "lockId" read by the lock-off and upload calls.
	 * After a successful upload it also holds "clearCount".
	 */
	private SharedPreferences mPosPref;
	/**
	 * Result of the most recent POS sequence. Worker threads replace it. The failed and cause
	 * dialogs key their texts on its status.
	 */
	private PosResponseCode mPosResCode = new PosResponseCode();
	/**
	 * Bound to the main looper, so posUpLoad can show toasts even though it runs on a worker
	 * thread.
	 */
	private Handler mToastHandler = new Handler(Looper.getMainLooper());
	/**
	 * Application context used for database reads and toasts from code that may run on worker
	 * threads.
	 */
	private Context mThis;
	private SharedPreferences mPrefLoginSuccess;

	// SE
	private SoundEffectPlay mSound;
	/**
	 * SE_TAP_02 plays for radio changes and dialog buttons, SE_TAP_03 for the setting button, the
	 * right header button and the alert OK button, and SE_TAP_04 for the start button.
	 */
	private static final int SE_TAP_02 = CommonDefinition.SE_TAP_02;
	private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
	private static final int SE_TAP_04 = CommonDefinition.SE_TAP_04;
	/**
	 * Set only by the load-completion callback. Every play call checks it before
	 * mSettingPlaySoundEffect, so no sound plays until loading finishes.
	 */
	private boolean loadComplete;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mChangeSoundEffectSettingReceiver;

	private SharedPreferences mPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_setting);

		this.mThis = this.getApplicationContext();
		Intent intent = getIntent();
		mSelectRange = intent.getIntExtra("select_range", CommonDefinition.SELECT_STAGE_RANGE);
		mSelectNum = intent.getIntExtra(getString(R.string.intent_extra_selected_num), 1);
		// The launching Intent must carry extras, because getExtras() is dereferenced directly.
		// The array must also cover every index setStageState reads for the chosen range.
		mStageClear = intent.getExtras().getIntArray("Sum_Untrained");

		// for POS
		mMode = intent.getIntExtra(getString(R.string.intent_extra_stage_list), PLAY_MODE_TEST);

		// Same full-screen style the PROGRESS_DIALOG case relies on when it reuses this dialog.
		this.mProgressDialog = new Dialog(this, R.style.DialogFullscreen);

		this.mPref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		this.mPosPref = getSharedPreferences("PosSettingsPreferences", Context.MODE_PRIVATE);

		// ポス導入がある場合のブランチ文
		this.isLocal = (this.mMode != PLAY_MODE_POS);

		// Set header item.
		int headerTitleStringId;
		int headerSubTitleStringId;
		// The first switch picks the header texts. The second switch decides who handles the
		// header buttons.
		switch (mMode) {
		case PLAY_MODE_TEST:
			headerTitleStringId = R.string.header_title_test_setting;
			headerSubTitleStringId = R.string.header_sub_title_test_setting;
			break;
		case PLAY_MODE_WORD:
			headerTitleStringId = R.string.header_title_contents_word;
			headerSubTitleStringId = R.string.header_sub_title_contents_word;
			break;
		case PLAY_MODE_VOICE:
			headerTitleStringId = R.string.header_title_contents_voice;
			headerSubTitleStringId = R.string.header_sub_title_contents_voice;
			break;
		case PLAY_MODE_POS:
			headerTitleStringId = R.string.header_title_pos_test_setting;
			headerSubTitleStringId = R.string.header_sub_title_pos_test_setting;
			break;
		default:
			headerTitleStringId = R.string.header_title_contents_pos_test;
			headerSubTitleStringId = R.string.header_sub_title_contents_pos_test;
			break;
		}
		// This first call sets the texts with no listener. Test, voice and any unknown mode repeat
		// the call with this activity as listener. Word and POS modes instead wire their header
		// buttons by hand below.
		setDefaultHeader(headerTitleStringId, headerSubTitleStringId, false, true, null);

		// Set header buttons.
		switch (mMode) {
		case PLAY_MODE_TEST:
		case PLAY_MODE_VOICE:
		default:
			setDefaultHeader(headerTitleStringId, headerSubTitleStringId, false, true, this);
			break;
		case PLAY_MODE_WORD:
			// Word mode shows a back button on the left and a search button on the right. The
			// search button opens WordListActivity in onClick.
			ImageButton leftButton = ((ImageButton) this.findViewById(R.id.header_btn_left));
			leftButton.setBackgroundResource(R.drawable.selector_header_btn_back);
			leftButton.setOnClickListener(this);
			leftButton.setVisibility(View.VISIBLE);

			ImageButton rightButton = ((ImageButton) this.findViewById(R.id.header_btn_right));
			rightButton.setBackgroundResource(R.drawable.selector_header_btn_search);
			rightButton.setOnClickListener(this);
			rightButton.setVisibility(View.VISIBLE);
			break;
		case PLAY_MODE_POS:
			// POS mode shows a back button on the left and a logout button on the right. The
			// logout button leads to the end or upload dialog in onClick.
			ImageButton leftButtonPosTthi = ((ImageButton) this.findViewById(R.id.header_btn_left));
			leftButtonPosTthi.setBackgroundResource(R.drawable.selector_header_btn_back);
			leftButtonPosTthi.setOnClickListener(this);
			leftButtonPosTthi.setVisibility(View.VISIBLE);

			ImageButton rightButtonPosTthi = ((ImageButton) findViewById(R.id.header_btn_right));
			rightButtonPosTthi.setBackgroundResource(R.drawable.selector_btn_logout);
			rightButtonPosTthi.setOnClickListener(this);
			rightButtonPosTthi.setVisibility(View.VISIBLE);
			break;
		}

		// 変数 mSumStateに選択範囲のクリア数を格納
		setStageState();

            /* 前回の設定を復元します */
		final SharedPreferences previousPref = getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);

		// Saved index, or 0 on first launch.
		mCheckItemNumber1 = previousPref.getInt("GROUP1", 0);
		mRadioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		// check() runs before the listener is attached, so restoring a choice neither fires
		// onCheckedChanged nor plays a sound.
		mRadioGroup1.check(ids1[mCheckItemNumber1]);
		mRadioGroup1.setOnCheckedChangeListener(this);

		// Colours the restored choice white and the other buttons grey, the same rule
		// onCheckedChanged applies on each change.
		for (int i = 0; i < mRadioGroup1.getChildCount(); i++) {
			if (((RadioButton) mRadioGroup1.getChildAt(i)).getId() == ids1[mCheckItemNumber1]) {
				((RadioButton) mRadioGroup1.getChildAt(i)).setTextColor(0xffffffff);
			} else {
				((RadioButton) mRadioGroup1.getChildAt(i)).setTextColor(0xff7f7f7f);
			}
		}

		mCheckItemNumber2 = previousPref.getInt("GROUP2", 0);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		mRadioGroup2.check(ids2[mCheckItemNumber2]);
		mRadioGroup2.setOnCheckedChangeListener(this);

		for (int i = 0; i < mRadioGroup2.getChildCount(); i++) {
			if (((RadioButton) mRadioGroup2.getChildAt(i)).getId() == ids2[mCheckItemNumber2]) {
				((RadioButton) mRadioGroup2.getChildAt(i)).setTextColor(0xffffffff);
			} else {
				((RadioButton) mRadioGroup2.getChildAt(i)).setTextColor(0xff7f7f7f);
			}
		}

		mCheckItemNumber3 = previousPref.getInt("GROUP3", 0);
		mRadioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
		mRadioGroup3.check(ids3[mCheckItemNumber3]);
		mRadioGroup3.setOnCheckedChangeListener(this);

		for (int i = 0; i < mRadioGroup3.getChildCount(); i++) {
			if (((RadioButton) mRadioGroup3.getChildAt(i)).getId() == ids3[mCheckItemNumber3]) {
				((RadioButton) mRadioGroup3.getChildAt(i)).setTextColor(0xffffffff);
			} else {
				((RadioButton) mRadioGroup3.getChildAt(i)).setTextColor(0xff7f7f7f);
			}
		}

		// SE
		if (mSettingPlaySoundEffect) {
			mSound = new SoundEffectPlay(TestSettingActivity.this, 3);

			// ロード完了リスナーの実装
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

				@Override
				public void onLoadComplete() {
					// Runs once the three tap sounds have loaded. From then on, play calls are
					// allowed.
					loadComplete = true;
				}
			});
			mSound.load(SE_TAP_02, SE_TAP_03, SE_TAP_04);
		}
		// Follows changes to the sound setting while this screen is open. Turning sound on creates
		// and loads a player only if none exists yet. Turning it off keeps the player, and the
		// flag check then skips playback.
		mChangeSoundEffectSettingReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Bundle.getBoolean returns false when the key is absent, so a broadcast without
				// the extra turns sounds off.
				mSettingPlaySoundEffect = bundle.getBoolean(getString(R.string.intent_extra_change_sound_effect_setting));
				if (mSettingPlaySoundEffect) {
					// 再生ON
					if (mSound == null) {
						mSound = new SoundEffectPlay(TestSettingActivity.this, 3);
						mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {

							@Override
							public void onLoadComplete() {
								loadComplete = true;
							}
						});
						mSound.load(SE_TAP_02, SE_TAP_03, SE_TAP_04);
					}
				}
			}
		};

		// The receiver only gets broadcasts with this action.
		IntentFilter intentfilter = new IntentFilter("change_sound_effect_setting");
		registerReceiver(mChangeSoundEffectSettingReceiver, intentfilter);

		// スタートボタン
		ImageButton startButton = (ImageButton) findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);

		// 設定ボタン
		ImageButton settingButton = (ImageButton) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);

		// Must stay after setStageState(), since setCountLabel() subtracts mSumState, and after
		// mRadioGroup1 is restored, since it switches on mCheckItemNumber1.
		setCountLabel();
	}

	/**
	 * Shows an error dialog whose message depends on which step failed, taken from sequenceNo.
	 * When perthError is set, meaning the step returned no status, it uses the separate purse text
	 * instead. A null argument shows nothing and returns null. Otherwise it returns the shown
	 * dialog.
	 */
	private Dialog showPosErrorDialog(PosResponseCode posResCode) {
		Dialog newDialog = null;

		if (posResCode != null) {
			int resourceId = 0;

			switch (posResCode.sequenceNo) {
			case PosResponseCode.SEQUENCE_NO_LOGIN:
				resourceId = R.string.dialog_pos_error_login;
				if (posResCode.perthError) {
					resourceId = R.string.dialog_pos_purse_error_login;
				}
				break;
			case PosResponseCode.SEQUENCE_NO_ACQUIRED:
				resourceId = R.string.dialog_pos_error_acquired;
				if (posResCode.perthError) {
					resourceId = R.string.dialog_pos_purse_error_acquired;
				}
				break;
			case PosResponseCode.SEQUENCE_NO_EXAM:
				resourceId = R.string.dialog_pos_error_exam;
				if (posResCode.perthError) {
					resourceId = R.string.dialog_pos_purse_error_exam;
				}
				break;
			case PosResponseCode.SEQUENCE_NO_RBT_LOCK_OFF:
				resourceId = R.string.dialog_pos_error_rbt_lock_off;
				if (posResCode.perthError) {
					resourceId = R.string.dialog_pos_purse_error_rbt_lock_off;
				}
				break;
			case PosResponseCode.SEQUENCE_NO_LOGOUT:
				resourceId = R.string.dialog_pos_error_logout;
				if (posResCode.perthError) {
					resourceId = R.string.dialog_pos_purse_error_logout;
				}
				break;
			}

			// Inflated without a parent because the dialog supplies the window.
			View convertView = LayoutInflater.from(this).inflate(R.layout.pos_error_dialog, null);
			((TextView) convertView.findViewById(R.id.text_dialog_message)).setText(resourceId);

			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertView);
			CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(newDialog);

			dialogFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				public void onDismiss() {

				}
			});

			dialogFragment.show(getSupportFragmentManager(), "POS_ERROR_DIALOG");

			// "Yes" returns to TopActivity, and FLAG_ACTIVITY_CLEAR_TOP drops any activities
			// stacked above it.
			Button positiveButton = (Button) newDialog.findViewById(R.id.pos_yes_button);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					Intent startTopActivity = new Intent(getApplicationContext(), TopActivity.class);
					startTopActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startTopActivity);

				}
			});

			final Dialog posErrorDialog = newDialog;
			// "No" only closes the dialog and leaves the user on this screen.
			Button negativeButton = (Button) newDialog.findViewById(R.id.pos_no_button);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					posErrorDialog.cancel();
				}
			});
		}

		return newDialog;
	}

	/**
	 * Builds and shows the dialog for a type code and returns null in every case, so callers use
	 * it only for that effect. Within POS mode the dialogs hand off to each other. The end dialog
	 * logs in and then logs out. The upload dialog uploads and then opens the end dialog. The
	 * failed dialog leads to retry, the cause dialog or the lock-off dialog, and the cause dialog
	 * returns to the failed dialog.
	 */
	private Dialog showCustomDialog(int type) {
		Dialog newDialog = null;

		switch (type) {
		case POS_END_DIALOG:
			View convertViewEnd = LayoutInflater.from(this).inflate(R.layout.pos_dialog_end, null);
			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertViewEnd);
			CustomDialogFragment dialogFragmentEnd = CustomDialogFragment.newInstance(newDialog);
			dialogFragmentEnd.show(getSupportFragmentManager(), "POS_END_DIALOG");

			final Dialog posEndDialog = newDialog;
			Button posTopButton = (Button) posEndDialog.findViewById(R.id.pos_top_button);
			// Shows the progress dialog, then logs in and out on a worker thread. On success it
			// opens TopActivity, otherwise showPosErrorDialog.
			posTopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					showCustomDialog(PROGRESS_DIALOG);
					// This click runs on the UI thread, so the handler posts the result back to
					// the UI thread.
					final Handler handler = new Handler(Looper.myLooper());
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							mPosResCode = new PosResponseCode();
							PosConnect posConnect = new PosConnect();

							Context context = getApplicationContext();
							// Logs in with the id and password decrypted from string resources.
							Map<String, String> login = posConnect.login(
									ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_id_key), ""),
									ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_pw_key), ""));
							final String posResponseCode = login.get("status");
							mPosResCode.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGIN;
							mPosResCode.status = posResponseCode;

							// The token is committed before posLogout runs, because posLogout
							// reads "token" back from mPosPref. commit() writes synchronously.
							if (mPosResCode != null && mPosResCode.isSuccess()) {
								// レスポンスからtokenを取得
								SharedPreferences.Editor editor = mPosPref.edit();
								editor.putString("token", login.get("token"));
								editor.commit();

								// On success, the logout result replaces the login result. After a
								// failed login, mPosResCode keeps the login step so the error
								// dialog names it.
								mPosResCode = posLogout();
							}

							handler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.cancel();
									posEndDialog.cancel();
									if (mPosResCode != null && mPosResCode.isSuccess()) {
										Intent startTopActivity = new Intent(getApplicationContext(), TopActivity.class);
										startTopActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(startTopActivity);
									} else {
										showPosErrorDialog(mPosResCode);
									}
								}
							});
						}
					});
					thread.start();
				}
			});
			break;
		// The progress dialog ignores outside touches, and its key listener returns true for every
		// key, including back. It closes only when a worker callback cancels it.
		case PROGRESS_DIALOG:
			View convertViewProgress = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
			mProgressDialog.setContentView(convertViewProgress);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(mProgressDialog);
			dialogFragment.show(getSupportFragmentManager(), "PROGRESS_DIALOG");
			break;
		// Titles come from GetPosErrorText maps keyed by the status string. A status with no entry
		// shows the unknown title followed by the raw status.
		case POS_FAILED_DIALOG:
			View convertViewPosFailed = LayoutInflater.from(this).inflate(R.layout.pos_dialog_failed, null);
			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertViewPosFailed);
			CustomDialogFragment dialogFragmentPosFailed = CustomDialogFragment.newInstance(newDialog);
			dialogFragmentPosFailed.show(getSupportFragmentManager(), "POS_FAILED_DIALOG");

			final Dialog posFailedDialog = newDialog;
			TextView titleText = (TextView) posFailedDialog.findViewById(R.id.pos_failed_dialog_title);
			Integer resId = GetPosErrorText.posErrorTitle().get(mPosResCode.status);
			if (resId != null) {
				titleText.setText(getString(resId));
			} else {
				String unknownTitle = getString(R.string.pos_error_title_unknown) + "\n" + mPosResCode.status;
				titleText.setText(unknownTitle);
			}
			TextView subTitleText = (TextView) posFailedDialog.findViewById(R.id.pos_failed_dialog_sub_title);
			resId = GetPosErrorText.posErrorSubTitle().get(mPosResCode.status);
			if (resId != null) {
				subTitleText.setText(getString(resId));
			} else {
				subTitleText.setText(getString(R.string.pos_error_subtitle_unknown));
			}

			Button retryButton = (Button) posFailedDialog.findViewById(R.id.pos_retry_button);
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					// Retry checks the stored history again. No history opens the end dialog; some
					// history opens the upload dialog.
					ArrayList<Map<String, String>> historyData = DatabaseReadAccesser.getHistoryData(mThis);
					if (historyData.isEmpty()) {
						showCustomDialog(POS_END_DIALOG);
					} else {
						showCustomDialog(POS_UP_END_DIALOG);
					}
					posFailedDialog.cancel();
				}
			});

			Button closeButton = (Button) posFailedDialog.findViewById(R.id.pos_close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					posFailedDialog.cancel();
					// Close offers the lock-off dialog instead of retrying.
					showCustomDialog(POS_RBT_DIALOG);
				}
			});

			Button causeButton = (Button) posFailedDialog.findViewById(R.id.pos_cause_button);
			causeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					showCustomDialog(POS_CAUSE_DIALOG);
					posFailedDialog.cancel();
				}
			});
			break;
		// Shows the cause and the suggested measure for the current status, with unknown texts
		// when a map lacks it. Closing rebuilds the failed dialog from the same mPosResCode.
		case POS_CAUSE_DIALOG:
			View convertViewPosCause = LayoutInflater.from(this).inflate(R.layout.pos_dialog_cause, null);
			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertViewPosCause);
			CustomDialogFragment dialogFragmentPosCause = CustomDialogFragment.newInstance(newDialog);
			dialogFragmentPosCause.show(getSupportFragmentManager(), "POS_CAUSE_DIALOG");

			final Dialog posCauseDialog = newDialog;
			Integer msgId = GetPosErrorText.posCauseMessage().get(mPosResCode.status);
			if (msgId != null) {
				((TextView) posCauseDialog.findViewById(R.id.pos_cause_message)).setText(msgId);
			} else {
				String unknownMsg = getString(R.string.pos_error_cause_unknown) + "\n" + mPosResCode.status;
				((TextView) posCauseDialog.findViewById(R.id.pos_cause_message)).setText(unknownMsg);
			}
			msgId = GetPosErrorText.posMeasureMessage().get(mPosResCode.status);
			if (msgId != null) {
				((TextView) posCauseDialog.findViewById(R.id.pos_measure_message)).setText(msgId);
			} else {
				((TextView) posCauseDialog.findViewById(R.id.pos_measure_message))
						.setText(R.string.pos_error_measure_unknown);
			}

			Button causeCloseButton = (Button) posCauseDialog.findViewById(R.id.pos_cause_close_button);
			causeCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					posCauseDialog.cancel();
					showCustomDialog(POS_FAILED_DIALOG);
				}
			});
			break;
		// Asks whether to upload. The dismiss listener makes the left header button clickable
		// again.
		case POS_UP_END_DIALOG:
			View convertViewUpEnd = LayoutInflater.from(this).inflate(R.layout.pos_dialog_end_upload, null);
			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertViewUpEnd);
			CustomDialogFragment dialogFragmentUpEnd = CustomDialogFragment.newInstance(newDialog);
			dialogFragmentUpEnd.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {

				@Override
				public void onDismiss() {
					ImageButton homeButton = (ImageButton) findViewById(R.id.header_btn_left);
					homeButton.setClickable(true);
				}
			});
			dialogFragmentUpEnd.show(getSupportFragmentManager(), "POS_UP_NO_END_DIALOG");

			final Dialog posUpNoEndDialog = newDialog;
			Button posYesButton = (Button) posUpNoEndDialog.findViewById(R.id.pos_yes_button);
			posYesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					showCustomDialog(PROGRESS_DIALOG);
					final Handler handler = new Handler(Looper.myLooper());
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs login, the two learning uploads and the history upload off the
							// UI thread.
							mPosResCode = posUpLoad();

							handler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.cancel();
									posUpNoEndDialog.cancel();

									// After a successful upload, clearCount is reset to 0 and the
									// end dialog is offered. That dialog logs in again before
									// logging out.
									if (mPosResCode != null && mPosResCode.isSuccess()) {
										// 修得数更新
										mPosPref = getSharedPreferences("PosSettingsPreferences", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = mPosPref.edit();
										editor.putInt("clearCount", 0);
										editor.commit();

										showCustomDialog(POS_END_DIALOG);
									} else {
										showPosErrorDialog(mPosResCode);
									}
								}
							});
						}
					});
					thread.start();
				}
			});

			Button posNoButton = (Button) posUpNoEndDialog.findViewById(R.id.pos_no_button);
			posNoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					posUpNoEndDialog.cancel();
				}
			});
			break;
		// "Yes" runs posLogout and then always opens TopActivity. The logout result is not read.
		case POS_RBT_DIALOG:
			View convertViewRbt = LayoutInflater.from(this).inflate(R.layout.pos_dialog_rbt, null);
			newDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			newDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			newDialog.setContentView(convertViewRbt);
			CustomDialogFragment dialogFragmentRbt = CustomDialogFragment.newInstance(newDialog);
			dialogFragmentRbt.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {

				@Override
				public void onDismiss() {
					ImageButton homeButton = (ImageButton) findViewById(R.id.header_btn_left);
					homeButton.setClickable(true);
				}
			});
			dialogFragmentRbt.show(getSupportFragmentManager(), "RBT_DIALOG");

			final Dialog rbtDialog = newDialog;
			Button rbtYesButton = (Button) rbtDialog.findViewById(R.id.pos_yes_button);
			rbtYesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					showCustomDialog(PROGRESS_DIALOG);
					final Handler handler = new Handler(Looper.myLooper());
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							posLogout();
							handler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.cancel();
									rbtDialog.cancel();
									Intent startTopActivity = new Intent(getApplicationContext(), TopActivity.class);
									startTopActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(startTopActivity);
								}
							});
						}
					});
					thread.start();
				}
			});

			Button rbtNoButton = (Button) rbtDialog.findViewById(R.id.pos_no_button);
			rbtNoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete) {
						if (mSettingPlaySoundEffect)
							mSound.play(SE_TAP_02);
					}
					rbtDialog.cancel();
				}
			});
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Turns the checked id into a group index. Only group 1 recomputes the count label, because
	 * setCountLabel's branch depends on it. An id that matches no case leaves the index unchanged,
	 * but the colours still follow checkedId.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (group == mRadioGroup1) {
			if (checkedId == R.id.group1_radio0) {
				mCheckItemNumber1 = 0;
			} else if (checkedId == R.id.group1_radio1) {
				mCheckItemNumber1 = 1;
			} else if (checkedId == R.id.group1_radio2) {
				mCheckItemNumber1 = 2;
			}
			setCountLabel();

		} else if (group == mRadioGroup2) {
			if (checkedId == R.id.group2_radio0) {
				mCheckItemNumber2 = 0;
			} else if (checkedId == R.id.group2_radio1) {
				mCheckItemNumber2 = 1;
			} else if (checkedId == R.id.group2_radio2) {
				mCheckItemNumber2 = 2;
			} else if (checkedId == R.id.group2_radio3) {
				mCheckItemNumber2 = 3;
			}
		} else if (group == mRadioGroup3) {
			if (checkedId == R.id.group3_radio0) {
				mCheckItemNumber3 = 0;
			} else if (checkedId == R.id.group3_radio1) {
				mCheckItemNumber3 = 1;
			} else if (checkedId == R.id.group3_radio2) {
				mCheckItemNumber3 = 2;
			}
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((RadioButton) group.getChildAt(i)).getId() == checkedId) {
				((RadioButton) group.getChildAt(i)).setTextColor(0xffffffff);
			} else {
				((RadioButton) group.getChildAt(i)).setTextColor(0xff7f7f7f);
			}
		}
		if (loadComplete) {
			if (mSettingPlaySoundEffect) {
				mSound.play(SE_TAP_02);
			}
		}
	}

	/**
	 * Handles start, setting and both header buttons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_start) {
			if (loadComplete) {
				if (mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_04);
				}
			}
			// 選択した出題順序と出題範囲が存在しない場合の処理
			final ImageButton btnStart = (ImageButton) v;
			// The start button is disabled at once so a second tap cannot launch twice. The alert
			// path enables it again when the alert is dismissed. The launch path finishes the
			// activity.
			btnStart.setClickable(false);
			btnStart.setEnabled(false);
			// && binds tighter than ||, so this reads: group 2 on the count option, mCount 0, and
			// group 1 on option 2 or 1. For example, option 1 with every word of the range cleared
			// gives mCount 0 and shows the alert.
			if (mCheckItemNumber2 == 3 && mCount == 0 && mCheckItemNumber1 == 2 || mCheckItemNumber2 == 3
					&& mCount == 0 && mCheckItemNumber1 == 1) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("条件と一致する問題が見つかりませんでした")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (loadComplete) {
									if (mSettingPlaySoundEffect) {
										mSound.play(SE_TAP_03);
									}
								}
								dialog.dismiss();
							}
						}).create();
				alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(alertDialog);
				dialogFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {

					@Override
					public void onDismiss() {
						btnStart.setClickable(true);
						btnStart.setEnabled(true);
					}
				});
				dialogFragment.show(getSupportFragmentManager(), "DIALOG");

			} else {
				/*
				 * 今回の設定を保存します
				 */
				SharedPreferences previousPref = getSharedPreferences("PREVIOUS_RESULT", MODE_PRIVATE);
				// Saved choices are what onCreate restores next time.
				SharedPreferences.Editor previousEdit = previousPref.edit();
				previousEdit.putInt("GROUP1", mCheckItemNumber1);
				previousEdit.putInt("GROUP2", mCheckItemNumber2);
				previousEdit.putInt("GROUP3", mCheckItemNumber3);
				previousEdit.commit();

				// TestActivity gets the same range, number and mode, plus mNotLearningCount from
				// setCountLabel.
				Intent intent = new Intent(this, TestActivity.class);
				intent.putExtra("select_range", mSelectRange);
				intent.putExtra(getString(R.string.intent_extra_selected_num), mSelectNum);
				intent.putExtra("not_learning_count", mNotLearningCount);
				intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
				startActivity(intent);
				finish();
			}
		} else if (id == R.id.btn_setting) {
			if (loadComplete) {
				if (mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_03);
				}
			}
			Intent intent = new Intent(this, SettingActivity.class);
			intent.putExtra("Key_Setting", "");
			intent.putExtra(getString(R.string.intent_extra_stage_list), mMode);
			startActivity(intent);
		} else if (id == R.id.header_btn_left) {
			// Every mode finishes here.
			switch (mMode) {
			case PLAY_MODE_WORD:
				finish();
				break;
			case PLAY_MODE_TEST:
			case PLAY_MODE_VOICE:
			case PLAY_MODE_POS:
			default:
				finish();
				break;
			}
		} else if (id == R.id.header_btn_right) {
			if (loadComplete) {
				if (mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_03);
				}
			}
			// isLocal is true for every mode except POS. So the right header button goes to
			// TopActivity in test and voice modes, word mode's search button opens the word list,
			// and only POS reaches the logout or upload dialogs.
			if (isLocal && mMode != PLAY_MODE_WORD) {
				Intent startTopActivity = new Intent(getApplicationContext(), TopActivity.class);
				startTopActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startTopActivity);
			} else {
				// Only word and POS modes reach this branch.
				switch (mMode) {
				case PLAY_MODE_WORD:
					Intent startWordActivity = new Intent();
					// Opens the word list with selected number 0.
					startWordActivity.putExtra(getString(R.string.intent_extra_selected_num), 0);
					startWordActivity.setClass(getApplicationContext(), WordListActivity.class);
					startActivity(startWordActivity);
					break;
				case PLAY_MODE_VOICE:
				case PLAY_MODE_TEST:
					finish();
					break;
				case PLAY_MODE_POS:
					isClick = false;
					// 未アップロードのデータが無い場合
					ArrayList<Map<String, String>> historyDatas = DatabaseReadAccesser.getHistoryData(mThis);
					if (historyDatas.isEmpty()) {
						showCustomDialog(POS_END_DIALOG);
					} else {
						// 未アップロードのデータが有る場合
						showCustomDialog(POS_UP_END_DIALOG);
					}
					break;
				}
			}
		}
	}

	/**
	 * Runs on a worker thread. It logs in, saves the token, uploads from getPosUploadData with
	 * false and then with true, and, if history rows exist, uploads them and deletes them locally.
	 * Each step overwrites sequenceNo and status, so the result names the last step reached. A
	 * non-"0" status stops the chain. Failures in the two learning uploads also post a toast with
	 * the code; login and history failures do not.
	 */
	private PosResponseCode posUpLoad() {
		PosResponseCode ulError = new PosResponseCode();
		PosConnect posConnect = new PosConnect();
		Context mContext = getApplicationContext();
		Map<String, String> loginAns = posConnect.login(ResourceEncoder.decryptedAES256GCM(mContext,
				getString(R.string.encrypted_id_key), ""), ResourceEncoder.decryptedAES256GCM(mContext,
				getString(R.string.encrypted_pw_key), ""));
		String posResponseCode = loginAns.get("status");
		ulError.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGIN;
		ulError.status = posResponseCode;
		if (posResponseCode != null && posResponseCode.equals("0")) {
			// レスポンスからtokenを取得
			SharedPreferences.Editor editor = mPosPref.edit();
			editor.putString("token", loginAns.get("token"));
			editor.commit();

			// rbt-chishikidanaUl1
			DatabaseReadAccesser readAccesser = new DatabaseReadAccesser();
			ArrayList<Map<String, String>> uploadData;
			uploadData = readAccesser.getPosUploadData(mThis, false);
			Map<String, String> rbtChishikidanaUl = posConnect.rbtChishikidanaUl(mPosPref.getString("token", ""),
					mPosPref.getInt("lockId", 0), uploadData);
			posResponseCode = rbtChishikidanaUl.get("status");
			ulError.sequenceNo = PosResponseCode.SEQUENCE_NO_ACQUIRED;
			ulError.status = posResponseCode;
			if (posResponseCode != null && posResponseCode.equals("0")) {
				// rbt-chishikidanaUl2
				uploadData = readAccesser.getPosUploadData(mThis, true);
				rbtChishikidanaUl = posConnect.rbtChishikidanaUl(mPosPref.getString("token", ""),
						mPosPref.getInt("lockId", 0), uploadData);
				posResponseCode = rbtChishikidanaUl.get("status");
				ulError.sequenceNo = PosResponseCode.SEQUENCE_NO_ACQUIRED;
				ulError.status = posResponseCode;
				if (posResponseCode != null && posResponseCode.equals("0")) {
					// rbt-historyUl
					ArrayList<Map<String, String>> historyData = DatabaseReadAccesser.getHistoryData(mThis);
					// With no history rows, the result keeps the second upload's "0" status and
					// counts as success.
					if (!historyData.isEmpty()) {
						String userId = ResourceEncoder.decryptedAES256GCM(mContext,
								getString(R.string.encrypted_id_key), "0");
						Map<String, String> rbtHistoryUl = posConnect.rbtHistoryUl(
								mPosPref.getString("token", "0"), userId, historyData);
						posResponseCode = rbtHistoryUl.get("status");
						ulError.sequenceNo = PosResponseCode.SEQUENCE_NO_EXAM;
						ulError.status = posResponseCode;
						if (posResponseCode != null && posResponseCode.equals("0")) {
							// 既にアップロード完了しているデータは、端末から削除する
							DatabaseWriteAccesser removeAccesser = new DatabaseWriteAccesser();
							// Local history is deleted only after the server accepts it, so a
							// failed upload keeps it for a later retry.
							removeAccesser.allDeleteHistoryData(mThis);
						}
					}
				} else {
					final String errorCode = posResponseCode;
					mToastHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mThis,
									"修得状況アップロードに失敗しました。\nErrorCode:" + errorCode, Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				final String errorCode = posResponseCode;
				mToastHandler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mThis,
								"修得状況アップロードに失敗しました。\nErrorCode:" + errorCode, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		// A null or empty status at the last step reached sets perthError, which makes isSuccess
		// false and selects the purse texts in showPosErrorDialog.
		if (TextUtils.isEmpty(ulError.status)) {
			ulError.perthError = true;
		}

		return ulError;
	}

	/**
	 * Releases the lock and then logs out. Logout runs only when lock-off returns "0", so a failed
	 * lock-off is reported at the lock-off step. Called on worker threads.
	 */
	private PosResponseCode posLogout() {
		PosResponseCode loError = new PosResponseCode();
		PosConnect posConnect = new PosConnect();

		// rbt-lockoff
		Map<String, String> rbtLockoff = posConnect.rbtLockoff(mPosPref.getString("token", "0"),
				mPosPref.getInt("lockId", 0));
		String posResponseCode = rbtLockoff.get("status");
		loError.sequenceNo = PosResponseCode.SEQUENCE_NO_RBT_LOCK_OFF;
		loError.status = posResponseCode;
		if (posResponseCode != null && posResponseCode.equals("0")) {
			// logout
			Map<String, String> logout = posConnect.logout(mPosPref.getString("token", "0"));
			posResponseCode = logout.get("status");
			loError.sequenceNo = PosResponseCode.SEQUENCE_NO_LOGOUT;
			loError.status = posResponseCode;
		}
		if (TextUtils.isEmpty(loError.status)) {
			loError.perthError = true;
		}

		return loError;
	}

	/**
	 * Result of a POS sequence. sequenceNo records the step that produced status, and
	 * showPosErrorDialog switches on it.
	 */
	private class PosResponseCode {
		final static int SEQUENCE_NO_NON = 0;
		final static int SEQUENCE_NO_LOGIN = 1;
		final static int SEQUENCE_NO_ACQUIRED = 2;
		final static int SEQUENCE_NO_EXAM = 3;
		final static int SEQUENCE_NO_RBT_LOCK_OFF = 4;
		final static int SEQUENCE_NO_LOGOUT = 5;

		/**
		 * Defaults to "0", so an instance no step has written counts as success.
		 */
		String status = "0";
		int sequenceNo = 0;
		boolean perthError = false;

		/**
		 * False when perthError is set. Otherwise true only when status equals "0".
		 */
		public boolean isSuccess() {
			if (perthError)
				return false;

			if (this.status != null && this.status.equals("0")) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Pairs with registerReceiver in onCreate. The player is released only if it was ever created,
	 * either at start or by the broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// close SE.
		unregisterReceiver(mChangeSoundEffectSettingReceiver);
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
	}

	// -------------------------------------------------------
	public void setCountLabel() {
		// Sets mCount, the question count shown on the fourth option of group 2. It depends on
		// mSumState, so setStageState() must already have run. Stage 40 holds 102 words and every
		// other stage 100. For example, with option 1 on range 1, round 8 and mSumState 120,
		// mCount is 502 - 120 = 382. It is then capped to 100, because countMax checks mSelectNum
		// against 40, not the range. TestActivity caps the question count the same way.
		switch (mCheckItemNumber1) {
		case 0:
			mCount = mSelectNum != CommonDefinition.STAGE_NUM ? CommonDefinition.MAX_STAGE_RANGE_DATA : 102;
			break;
		case 1:
			if (mSelectRange == CommonDefinition.SELECT_ALL_RANGE) {
				mCount = CommonDefinition.MAX_ALL_RANGE_DATA - mSumState;
			} else if (mSelectRange == CommonDefinition.SELECT_ROUND_RANGE) {
				mCount = (mSelectNum != CommonDefinition.ROUND_NUM ? CommonDefinition.MAX_ROUND_RANGE_DATA : 502) - mSumState;
			} else {
				mCount = (mSelectNum != CommonDefinition.STAGE_NUM ? CommonDefinition.MAX_STAGE_RANGE_DATA : 102) - mSumState;
			}
			// mNotLearningCount is taken before the cap below, so in the example above it stays
			// 382 while the label shows 100; TestActivity caps it to 100 when the test starts.
			// It is updated only for option 1; options 0 and 2 leave the previous value.
			mNotLearningCount = mCount;
			break;
		case 2:
			mCount = DatabaseReadAccesser.getCountMyWord(getApplicationContext(), mSelectRange, mSelectNum);
			break;
		}

		// Limit for the count label, based on whether mSelectNum is the last stage.
		int countMax = mSelectNum != CommonDefinition.STAGE_NUM ? CommonDefinition.MAX_STAGE_RANGE_DATA : 102;

		StringBuilder sb = new StringBuilder();
		// Options 1 and 2 below the limit get the "all" prefix before the number. Above the limit
		// the count is capped. Equal to the limit, and any count under option 0, shows the number
		// alone. Example: option 2 with 30 saved words in a stage gives the "all" prefix, then 30,
		// then the count suffix.
		if (mCount < countMax && mCheckItemNumber1 == 2 || mCount < countMax && mCheckItemNumber1 == 1) {
			sb.append(getString(R.string.test_setting_label_all));
		} else if (mCount > countMax && mCheckItemNumber1 == 2 || mCount > countMax && mCheckItemNumber1 == 1) {
			mCount = countMax == 102 ? 102 : CommonDefinition.MAX_STAGE_RANGE_DATA;
		}
		sb.append(mCount).append(getString(R.string.test_setting_label_num));

		// Group 2's container is found through TestSettings.NUM, and its fourth button carries the
		// label.
		LinearLayout group2 = (LinearLayout) findViewById(TestSettings.NUM.getId());
		RadioButton rb = (RadioButton) group2.findViewById(R.id.group2_radio3);
		rb.setText(sb.toString());
	}

	/**
	 * Fills the range summary: kind, cleared count and total. The whole range sums the first
	 * STAGE_NUM entries and pads to four digits. Round n sums stages 5n-5 to 5n-1; for example,
	 * round 3 sums indices 10 to 14. A single stage assigns its own entry. Summing starts from the
	 * value mSumState had when the method began, which is 0 on creation.
	 */
	private void setStageState() {

		TextView kind = (TextView) findViewById(R.id.kind_of_test);
		TextView num = (TextView) findViewById(R.id.master_num);
		TextView problemNum = (TextView) findViewById(R.id.problen_num);

		StringBuilder kindStr = new StringBuilder();
		StringBuilder numStr = new StringBuilder();
		StringBuilder problemNumStr = new StringBuilder();

		switch (mSelectRange) {
		case CommonDefinition.SELECT_ALL_RANGE:
			kindStr.append(getString(R.string.txt_all));
			problemNumStr.append("／4002語）");
			for (int i = 0; i < CommonDefinition.STAGE_NUM; i++) {
				mSumState += mStageClear[i];
			}
			numStr.append(String.format("%1$04d", mSumState));
			break;
		case CommonDefinition.SELECT_ROUND_RANGE:
			kindStr.append(getString(R.string.txt_round)).append(" ").append(mSelectNum);
			problemNumStr.append(mSelectNum != CommonDefinition.ROUND_NUM ? "／500語）" : "／502語）");
			for (int i = (mSelectNum * 5) - 5; i < mSelectNum * 5; i++) {
				mSumState += mStageClear[i];
			}
			numStr.append(String.format("%1$03d", mSumState));
			break;
		case CommonDefinition.SELECT_STAGE_RANGE:
			kindStr.append(getString(R.string.txt_stage)).append(" ")
					.append(String.format("%1$02d", mSelectNum));
			problemNumStr.append(mSelectNum != CommonDefinition.STAGE_NUM ? "／100語）" : "／102語）");
			mSumState = mStageClear[mSelectNum - 1];
			numStr.append(String.format("%1$03d", mStageClear[mSelectNum - 1]));
			break;
		// An unknown range kind shows only the stage word, leaving the counts blank and mSumState
		// unchanged.
		default:
			kindStr.append(getString(R.string.txt_stage));

			break;
		}

		// The kind text opens a full-width parenthesis that the total text closes.
		kind.setText(kindStr.append("（").toString());
		num.setText(numStr.toString());
		problemNum.setText(problemNumStr.toString());
	}
}
