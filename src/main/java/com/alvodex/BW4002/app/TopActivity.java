/*
 * Runs the app's start screen. On creation it checks storage and wipes old resources when the
 * stored resource version is behind. With Wi-Fi it builds or updates the local database, then
 * fetches and encodes four archives in a resumable sequence whose progress is kept in shared
 * preferences. Each resume refreshes the cleared-question count, the buttons shown with or without
 * the Pos login, the sound effects, a once-a-second network check for the right footer button and
 * a news check against a stored timestamp. Pos login runs on worker threads and hands its status
 * code back to the main thread, which picks the success or failure dialog; a successful login also
 * pulls learning data and recomputes clear flags.
 */
package com.alvodex.BW4002.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.common.CustomProgressDialog;
import com.alvodex.BW4002.common.GetPosErrorText;
import com.alvodex.BW4002.common.Log;
import com.alvodex.BW4002.db.DatabaseOpenHelper;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.GetNewsXml;
import com.alvodex.BW4002.model.PosConnect;
import com.alvodex.BW4002.model.PosXmlItem;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.ResumeDownloader;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TopActivity extends BaseActivity implements View.OnClickListener {

	Log mLog = Log.getLog("TopActivity");

	/**
	 * Status code of the most recent Pos login. Worker threads in progressLogin and the login
	 * dialog write it; the main thread then reads it to choose the success or failure dialog and
	 * to look up error texts. It starts as "0".
	 */
	private String mPosResCode = "0";

	private Context mContext;
	private Context mThis;
	private View.OnClickListener mOnClickListener;

	private EditText mEditId;
	private EditText mEditPw;

	private Dialog mPosSuccessDialog;
	CustomProgressDialog mDlProgress;
	CustomProgressDialog mDbProgress;

	/**
	 * Set in onClick when an id is found in plain or encrypted storage. It decides whether a
	 * failed login retries directly or reopens the login form, and whether posLogin removes the
	 * plain id and pw entries.
	 */
	private boolean isSavedId = false;
	public static final String POS_PREFS_NAME = "PosSettingsPreferences";
	private SharedPreferences mPosPref;

	public static final String APP_INFO_PREFS_NAME = "ApplicationInfoPreferences";
	/**
	 * Holds download, encode and database state. onCreate opens it on PREFS_NAME, so it shares a
	 * file with mSettings. APP_INFO_PREFS_NAME and APPINFO_PREFS_NAME also serve as the int key of
	 * the database state, where 3 means built or updated.
	 */
	private SharedPreferences mAppInfo;

	public static final String APPINFO_PREFS_NAME = "ApplicationInfoPreferences";
	public static final String PREFS_NAME = "AppSettingsPreferences";
	private SharedPreferences mSettings;

	/**
	 * Selectors for showCustomDialog; each value picks one case of its switch.
	 */
	private static final int POS_LOGIN_DIALOG = 1;
	private static final int POS_SUCCESS_DIALOG = 2;
	private static final int POS_FAILED_DIALOG = 3;
	private static final int INFO_NOTICE_DIALOG = 4;
	private static final int PROGRESS_DIALOG = 5;
	private static final int POS_CAUSE_DIALOG = 6;

	/**
	 * Compared in onCreate with the stored resource version (default 1). When it is larger, both
	 * status counters reset and old resource files are deleted, so raising it forces a full
	 * re-download.
	 */
	private static final int SOUND_RESOURCE_VERSION = 3;
	public static final String KEY_SOUND_RESOURCE_VERSION = "key_sound_resource_version";
	/**
	 * checkSdWifi resets both status counters when the previously recorded app version is below
	 * this value.
	 */
	private static final int NO_ENCRYPTED_VERSION = 2;
	/**
	 * Maximum of the download dialog: four times MAX_PROGRESS (4 × 4002 = 16008). Each of the four
	 * archives gets a 4002-wide slice of the bar.
	 */
	private static final int DL_MAX_PROGRESS = 16008;

	private SoundEffectPlay mSound;
	/**
	 * Set by the load listener of the current SoundEffectPlay; every play call checks it together
	 * with mSettingPlaySoundEffect.
	 */
	private boolean loadComplete;
	private static final int SE_TAP_02 = CommonDefinition.SE_TAP_02;
	private static final int SE_TAP_03 = CommonDefinition.SE_TAP_03;
	private static final int SE_TAP_04 = CommonDefinition.SE_TAP_04;
	private static final int SE_TAP_01 = CommonDefinition.SE_TAP_01;
	/**
	 * Used in three places: the maximum of the database dialogs, the value getUpdateRes must reach
	 * for an update to count as successful, and the divisor of the cleared percentage in onResume.
	 */
	private static final int MAX_PROGRESS = 4002;

	private boolean isShowPosBtn;
	/**
	 * Created when the activity is constructed on the main thread, so worker threads use it to
	 * post dialogs, titles and toasts back there.
	 */
	private Handler mHandler = new Handler(Looper.myLooper());
	private Dialog mProgressDialog;
	/**
	 * Blocks repeated taps: onClick sets it, while onResume and the dismiss listeners of the
	 * dialogs clear it.
	 */
	private boolean isClick;

	/**
	 * Set on the back key or when onResume relaunches the screen; a pending news result is dropped
	 * while it is true.
	 */
	private boolean isFinish = false;
	/**
	 * Set once showNotFile has run, so onResume does not relaunch this instance again.
	 */
	private boolean isShowNotFile = false;
	/**
	 * True while the news notice is up; onClick ignores every tap until the notice's dismiss
	 * listener clears it.
	 */
	private boolean isShowDialog = false;

	private boolean isDbCreated = false;

	/**
	 * Registered anew in each onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver mChangeSoundEffectSettingReceiver;

	/**
	 * Created once per instance in onResume and cancelled in onDestroy.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.top);
		mOnClickListener = this;
		mContext = this;
		mThis = this;

		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mPosPref = getSharedPreferences(POS_PREFS_NAME, MODE_PRIVATE);

		// Header settings.
		setDefaultHeader(R.string.header_title_top, 0, true, true, null);

		ImageButton buttonPos = (ImageButton) findViewById(R.id.top_btn_test_non_pos);
		ImageButton buttonStageListPos = (ImageButton) findViewById(R.id.top_btn_test);
		ImageButton buttonTest = (ImageButton) findViewById(R.id.top_btn_pos);
		ImageButton buttonStageList = (ImageButton) findViewById(R.id.top_btn_word_list);
		ImageButton buttonVoiceLearning = (ImageButton) findViewById(R.id.top_btn_voice_learning);
		ImageButton buttonSetting = (ImageButton) findViewById(R.id.top_btn_setting);
		ImageButton buttonHowTo = (ImageButton) findViewById(R.id.top_btn_howto);
		ImageButton buttonInfo = (ImageButton) findViewById(R.id.top_btn_info);
		ImageButton buttonLeftFooter = (ImageButton) findViewById(R.id.footer_btn_l);
		ImageButton buttonRightFooter = (ImageButton) findViewById(R.id.footer_btn_r);

		buttonPos.setOnClickListener(this);
		buttonStageListPos.setOnClickListener(this);
		buttonTest.setOnClickListener(this);
		buttonStageList.setOnClickListener(this);
		buttonVoiceLearning.setOnClickListener(this);
		buttonSetting.setOnClickListener(this);
		buttonHowTo.setOnClickListener(this);
		buttonInfo.setOnClickListener(this);
		buttonLeftFooter.setOnClickListener(this);
		buttonRightFooter.setOnClickListener(this);
		// Created once here and reused by every PROGRESS_DIALOG request, so the login callbacks
		// can cancel it by reference.
		mProgressDialog = new Dialog(this, R.style.DialogFullscreen);

		// The getInt default of 1 makes fresh preferences look one step behind
		// SOUND_RESOURCE_VERSION (3 > 1). A first start therefore resets the statuses and clears
		// old files.
		mAppInfo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int versionForDLkey = mAppInfo.getInt(KEY_SOUND_RESOURCE_VERSION, 1);

		if (SOUND_RESOURCE_VERSION > versionForDLkey) {
			// 画像データダウンロードの状態を初期化
			SharedPreferences.Editor editor = mAppInfo.edit();
			// Zeroing both counters makes resourseDownload start again from the first archive. The
			// new version is committed in the same edit, so this runs once per version raise.
			editor.putInt("down_load_status", 0);
			editor.putInt("enco_load_status", 0);
			editor.putInt(KEY_SOUND_RESOURCE_VERSION, SOUND_RESOURCE_VERSION);
			editor.commit();

			// 以前のバージョンの音声リソースをすべて削除する
			deleteAllSoundResource();
		}

		// Only the first-tap sound and the fade-out are loaded here; onResume replaces this player
		// with one that holds the three tap sounds.
		if (mSettingPlaySoundEffect) {
			mSound = new SoundEffectPlay(this, 2);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				public void onLoadComplete() {
					loadComplete = true;
				}
			});
			mSound.load(SE_TAP_01, CommonDefinition.SE_FADEOUT);
		}

		Intent intent = getIntent();
		// Writable storage without the extra goes to the Wi-Fi and setup check. Unwritable storage
		// shows the no-storage dialog. Writable storage with the extra shows the missing-file
		// dialog. Each dialog finishes the activity on OK.
		boolean isNotFile = intent.getBooleanExtra("isNotFile", false);

		// ストレージが書き込み可能ならWi-Fi確認から初期設定へ進む
		if (!isNotFile && isSdCardWriteable()) {
			checkSdWifi();

		} else if (!isSdCardWriteable()) {
			showNoSdCard(); // SDカードがなければエラー表示
		} else {
			showNotFile();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isClick = false;

		// Sums column 1 of each stage row. If the read throws, the count keeps what was added so
		// far and the screen still shows it.
		int cntClear = 0;

		try {
			int[][] dataArray;
			dataArray = DatabaseReadAccesser.getLearningState(this, true);
			for(int i=0; i< CommonDefinition.STAGE_NUM; i++) {
				cntClear = cntClear + dataArray[i][1];
			}
		} catch (Exception e) {}

		// Pads the count to four digits, so 37 shows as 0037.
		DecimalFormat df = new DecimalFormat("0000");
		TextView cntClearAll = (TextView) findViewById(R.id.learning_state_num);
		cntClearAll.setText(df.format(cntClear));

		if(cntClear != 0) {
			TextView clearAllPercent = (TextView) findViewById(R.id.learning_state_parcent);
			// Example: 2001 cleared out of MAX_PROGRESS 4002 gives 2001 × 100 / 4002 = 50.0. The
			// zero branch prints 0.0 without dividing.
			clearAllPercent.setText(String.format("%.1f", Double.valueOf(cntClear)*100 / Double.valueOf(MAX_PROGRESS)));
		} else {
			TextView clearAllPercent = (TextView) findViewById(R.id.learning_state_parcent);
			clearAllPercent.setText("0.0");
		}

		// The setting defaults to true. The withdraw button of the login dialog applies the same
		// hidden layout when it turns the setting off.
		this.isShowPosBtn = mSettings.getBoolean(AppSettings.SHOW_POS_BTN.toString(), true);
		ImageButton buttonStageListPos = (ImageButton) findViewById(R.id.top_btn_test);
		ImageButton buttonTest = (ImageButton) findViewById(R.id.top_btn_pos);
		ImageButton buttonPos = (ImageButton) findViewById(R.id.top_btn_test_non_pos);
		LinearLayout textLearningState = (LinearLayout) findViewById(R.id.text_learning_state);
		if (isShowPosBtn) {
			buttonStageListPos.setVisibility(View.VISIBLE);
			buttonTest.setVisibility(View.VISIBLE);
			buttonPos.setVisibility(View.GONE);
			textLearningState.setVisibility(View.GONE);
		} else {
			buttonStageListPos.setVisibility(View.GONE);
			buttonTest.setVisibility(View.GONE);
			buttonPos.setVisibility(View.VISIBLE);
			textLearningState.setVisibility(View.VISIBLE);
		}

		Intent intent = getIntent();
		boolean isNotFile = intent.getBooleanExtra("isNotFile", false);
		// Restarts this screen with the missing-file extra unless this instance has already shown
		// that dialog. isFinish then stops the news check from opening a notice on the finishing
		// instance.
		if (isNotFile && !isShowNotFile) {
			Intent intent2 = new Intent(getApplicationContext(), TopActivity.class);
			intent2.putExtra("isNotFile", true);
			startActivity(intent2);
			finish();
			isFinish = true;
		}

		// The player from the previous resume or from onCreate is released before a new one with
		// three sounds is built, so only one player is held at a time.
		if (mSettingPlaySoundEffect) {
			if (mSound != null) {
				mSound.release();
			}
			mSound = new SoundEffectPlay(this, 3);
			mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
				public void onLoadComplete() {
					loadComplete = true;
				}
			});
			mSound.load(SE_TAP_02, SE_TAP_03, SE_TAP_04);
		}

		// Disabled until the first timer tick. The task starts with zero delay and then re-checks
		// the network every 1000 ms.
		ImageButton buttonRightFooter = (ImageButton) findViewById(R.id.footer_btn_r);
		buttonRightFooter.setEnabled(false);
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateFooterButtonStateTask(), 0, 1000);
		}
		newInfoCheck();

		// 効果音設定の変更を受け取るレシーバーを登録
		IntentFilter filter = new IntentFilter("change_sound_effect_setting");
		// Unregistering the earlier receiver first keeps one registration per instance across
		// repeated resumes.
		if (mChangeSoundEffectSettingReceiver != null) {
			unregisterReceiver(mChangeSoundEffectSettingReceiver);
		}
		mChangeSoundEffectSettingReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				// Turning sounds on builds a player only when none exists. Turning them off keeps
				// the player, but every play call checks the flag.
				mSettingPlaySoundEffect = extras.getBoolean(getString(R.string.intent_extra_change_sound_effect_setting));
				if (mSettingPlaySoundEffect && mSound == null) {
					mSound = new SoundEffectPlay(TopActivity.this, 3);
					mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
						public void onLoadComplete() {
							loadComplete = true;
						}
					});
					mSound.load(SE_TAP_02, SE_TAP_03, SE_TAP_04);
				}
			}

		};
		registerReceiver(mChangeSoundEffectSettingReceiver, filter);
	}

	/**
	 * 端末のwifiが有効かどうか調べる。
	 *
	 * @return 有効化済みまたは有効化中の場合true
	 */
	private boolean isWifiEnable() {
		// Enabled and enabling count as on; disabled, disabling, unknown and any other state count
		// as off.
		WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		switch (wifimanager.getWifiState()){
		case WifiManager.WIFI_STATE_ENABLED:
			mLog.d("wifistate:enabled");
			return true;
		case WifiManager.WIFI_STATE_ENABLING :
			mLog.d("wifistate:enabling");
			return true;
		case WifiManager.WIFI_STATE_DISABLED :
			mLog.d("wifistate:disable");
			return false;
		case WifiManager.WIFI_STATE_DISABLING :
			mLog.d("wifistate:disabling");
			return false;
		case WifiManager.WIFI_STATE_UNKNOWN :
			mLog.d("wifistate:unknown");
			return false;
		default:
			mLog.d("wifistate:default");
			return false;
		}
	}

	/**
	 * ファイルがない旨のダイアログを表示し、OKで終了する
	 */
	public void showNotFile() {
		isShowNotFile = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
		builder.setMessage(getString(R.string.not_file));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (loadComplete && mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_01);
				}
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.show();
	}

	/**
	 * SDカードがない旨のダイアログを表示し、OKで終了する
	 */
	public void showNoSdCard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
		builder.setMessage(getString(R.string.error_no_sdcard));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (loadComplete && mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_01);
				}
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.show();
	}

	/**
	 * Wifiが無効な場合の確認ダイアログ
	 */
	private void checkWifiDialog() {
		// OK proceeds to initialSetting even without Wi-Fi; Cancel or a back dismissal finishes
		// the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
		builder.setMessage(getString(R.string.wifi_disable));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (loadComplete && mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_01);
				}
				initialSetting();
			}
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (loadComplete && mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_01);
				}
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (loadComplete && mSettingPlaySoundEffect) {
					mSound.play(SE_TAP_01);
				}
				finish();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dialog.show();
	}

	/**
	 * Deletes only when the path exists; the result of delete is ignored, so a failed deletion
	 * goes unreported.
	 */
	private void deleteSoundResource(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * 外部ストレージがマウントされているかどうかチェック
	 */
	private boolean isSdCardWriteable() {
		// Only MEDIA_MOUNTED counts, so read-only or removed storage returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;

		return false;
	}

	/**
	 * Records the current version for the next start. It then starts setup only when the database
	 * state is not 3 or the encode status is not 4; with both done it does nothing.
	 */
	private void checkSdWifi() {

		// Narrowed to int for storage; if the package lookup fails, getLongVersionCode yields 0.
		int versionNumber = (int) getLongVersionCode(getApplicationContext());
		int beforeVersionNumber = mAppInfo.getInt("before_version", 0);

		// Example: a first start has before_version 0, and 2 > 0 resets both counters. Later
		// starts skip the reset once a version of at least 2 is stored.
		SharedPreferences.Editor e = mAppInfo.edit();
		// 前回のバージョンをチェックして、ダウンロード状態を初期化
		if (NO_ENCRYPTED_VERSION > beforeVersionNumber) {
			// 画像データダウンロードの状態を初期化
			e.putInt("down_load_status", 0);
			e.putInt("enco_load_status", 0);
		}
		e.putInt("before_version", versionNumber);
		e.commit();

		// Value 3 under this key marks a database built or updated; any other value, including the
		// default -1, needs setup.
		boolean isNoDBUpdate = (3 != mAppInfo.getInt(APP_INFO_PREFS_NAME, -1)) ? true : false;

		if (4 != mAppInfo.getInt("enco_load_status", 0)) {
			isNoDBUpdate = true;
		}

		// DB未更新またはエンコード未完了の場合
		if (isNoDBUpdate) {
			// Wifi環境が有効かどうか調べる
			if (!isWifiEnable()) {
				// Both checks call isWifiEnable anew. With Wi-Fi off only the dialog appears, and
				// with Wi-Fi on only initialSetting runs, unless the state changes between the
				// calls.
				checkWifiDialog();
			}

			// Wifiが有効な場合初期設定処理
			if (isWifiEnable()) {
				initialSetting();
			}
		}
	}

	/**
	 * 以前のバージョンの音声リソースをすべて削除する
	 */
	private void deleteAllSoundResource() {
		// Removes the four archives from internal storage and the .BW4002 path in external app
		// storage; onCreate calls it when SOUND_RESOURCE_VERSION rises.
		String resourceFileName4 = getFilesDir().getPath() + "/ReSourceImage4.zip";
		String resourceFileName2 = getFilesDir().getPath() + "/ReSourceImage2.zip";
		String resourceFileName1 = getFilesDir().getPath() + "/ReSourceImage1.zip";
		String resourceFileName3 = getFilesDir().getPath() + "/ReSourceImage3.zip";

		deleteSoundResource(resourceFileName4);
		deleteSoundResource(resourceFileName2);
		deleteSoundResource(resourceFileName1);
		deleteSoundResource(resourceFileName3);
		File sdfile = new File(getExternalFilesDir(null).toString() + "/.BW4002");

		deleteSoundResource(sdfile.toString());
	}

	/**
	 * Builds the database when the state key is -1, and updates it for any other value except 3.
	 * Only on success does it store 3 and go on to resourseDownload. A failure leaves the key
	 * unchanged, so the next start retries. With the key already at 3 it goes straight to
	 * resourseDownload.
	 */
	private void initialSetting() {

		// DBのバージョンアップチェック
		int updateVersion = mAppInfo.getInt(APP_INFO_PREFS_NAME, -1);
		// Made on the calling main thread so the worker threads can hand resourseDownload back to
		// it.
		final Handler handler = new Handler(Looper.myLooper());

		// DB更新が済んでいない場合、DB構築・更新からスタート
		if (3 != updateVersion) {

			// DB新規構築
			if (-1 == updateVersion) {

				// DBプログレス
				mDbProgress = new CustomProgressDialog();
				// The dialog is passed to inserTsvData on the worker thread, and its maximum
				// matches MAX_PROGRESS.
				mDbProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDbProgress.setCancelable(false);
				mDbProgress.setTitle("データベース構築中");
				mDbProgress.setMax(MAX_PROGRESS);
				mDbProgress.doCreateDialog(this);
				mDbProgress.show(getSupportFragmentManager(), "DB_PROGRESS_DIALOG");
				// onResume opens the database too: its tables are made here first, so that open and
				// the import thread never both make them
				new DatabaseOpenHelper(mContext).getWritableDatabase();

				new Thread(new Runnable() {
					public void run() {
						// 少し待機する
						try {
							// The short sleep runs before the helper is opened on this thread; an
							// interruption only ends it early.
							Thread.sleep(100L);
						} catch (InterruptedException e) {}
						DatabaseOpenHelper mOpenHelper = new DatabaseOpenHelper(mContext);
						SQLiteDatabase db = mOpenHelper.getWritableDatabase();
						boolean insertSuccess;
						try {
							// Any of the three caught exceptions counts as failure. The dialog is
							// cancelled either way before the result is checked.
							insertSuccess = mOpenHelper.inserTsvData(mContext, db, mDbProgress);
						} catch (RemoteException e) {
							e.printStackTrace();
							insertSuccess= false;
						} catch (IOException e) {
							e.printStackTrace();
							insertSuccess= false;
						} catch (OperationApplicationException e) {
							e.printStackTrace();
							insertSuccess= false;
						}
						mDbProgress.cancel();
						// インサートに成功した場合に、アップデートフラグを立てる
						if (insertSuccess) {
							SharedPreferences.Editor e = mAppInfo.edit();
							// 3 is the value checkSdWifi and initialSetting test to skip database
							// work on later starts.
							e.putInt(APPINFO_PREFS_NAME, 3);
							e.commit();
							// 画像ダウンロード&&エンコードする
							handler.post(new Runnable() {
								@Override
								public void run() {
									resourseDownload();
								}
							});
						}
					}
				}).start();
			} else {
				// DBプログレス
				mDbProgress = new CustomProgressDialog();
				mDbProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDbProgress.setCancelable(false);
				mDbProgress.setTitle("データベース更新中");
				mDbProgress.setMax(MAX_PROGRESS);
				mDbProgress.doCreateDialog(this);
				mDbProgress.show(getSupportFragmentManager(), "DB_PROGRESS_DIALOG");

				new Thread(new Runnable() {
					public void run() {
						// 少し待機する
						try {
							Thread.sleep(100L);
						} catch (InterruptedException e) {}

						// This constructor receives the dialog, and opening the database performs
						// the update. getUpdateRes must then equal MAX_PROGRESS (4002) for the
						// update to count as complete.
						DatabaseOpenHelper mOpenHelper = new DatabaseOpenHelper(mContext, mDbProgress);
						mLog.d(mOpenHelper.getWritableDatabase() + "");
						mDbProgress.cancel();
						// 更新に成功した場合に、アップデートフラグを立てる
						if (MAX_PROGRESS == mOpenHelper.getUpdateRes()) {
							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt(APPINFO_PREFS_NAME, 3);
							e.commit();
							// 画像ダウンロード&&エンコードする
							handler.post(new Runnable() {
								@Override
								public void run() {
									resourseDownload();
								}
							});
						}
					}
				}).start();
			}
		} else {
			// DBの更新がなければ、ダウンロードとエンコードが終わっているかチェック
			resourseDownload();
		}
	}

	/**
	 * SDカード書き込みエラーのダイアログを表示し、OKで終了する
	 */
	private void sdWriteFailed() {
		// Called from the download worker, so the dialog is built on the main thread through
		// mHandler. It can't be cancelled, and OK finishes the activity.
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.error_sdcard_full));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (loadComplete && mSettingPlaySoundEffect) {
							mSound.play(SE_TAP_01);
						}
						finish();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				dialog.show();
			}
		});

	}

	/**
	 * プログレスダイアログのタイトルをUIスレッドで変更する
	 *
	 * @param pd 対象のプログレスダイアログ
	 * @param title ダウンロード中のプログレスダイアログに表示するテキスト
	 */
	private void changeTitle(final CustomProgressDialog pd, final String title){
		// The worker thread only posts, so the title itself changes on the thread of mHandler.
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						pd.setTitle(title);
					}
				});
			}
		}).start();
	}

	/**
	 * Resumable pipeline over four archives in the order 4, 2, 1, 3; each is downloaded and then
	 * encoded into the external .BW4002 path. For stage k (1 to 4), the encode step runs when
	 * enco_load_status is at most k-1 and the download step when down_load_status is at most k-1;
	 * success raises the matching counter to k. Example: with enco 1 and down 2, stage 1 is
	 * skipped, stage 2 only encodes the downloaded ReSourceImage2.zip, and stages 3 and 4 run in
	 * full.
	 */
	private void resourseDownload() {

		// ダウンロードするファイルのパス
		final String zipFilePath4 = getFilesDir().getPath() + "/ReSourceImage4.zip";
		final String zipFilePath2 = getFilesDir().getPath() + "/ReSourceImage2.zip";
		final String zipFilePath1 = getFilesDir().getPath() + "/ReSourceImage1.zip";
		final String zipFilePath3 = getFilesDir().getPath() + "/ReSourceImage3.zip";
		// ダウンロードファイル
		File resourceFile4 = new File(zipFilePath4);
		File resourceFile2 = new File(zipFilePath2);
		File resourceFile1 = new File(zipFilePath1);
		File resourceFile3 = new File(zipFilePath3);
		File sdfile = new File(getExternalFilesDir(null).toString() + "/.BW4002");

		// Both counters are read once before the thread starts, so commits made inside it don't
		// change which stages run.
		final int dlStatus = mAppInfo.getInt("down_load_status", 0);
		final int enStatus = mAppInfo.getInt("enco_load_status", 0);

		// 全てエンコード終わっていたらダウンロード、エンコード処理実行しない
		if (enStatus != 4) {

			// 画像ダウンロードする
			mDlProgress = new CustomProgressDialog();
			// The bar spans all four archives. Downloads start at offsets 0, 4002, 8004 and 12006,
			// and encoders at 2001, 6003, 10005 and 14007, half a slice later.
			mDlProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDlProgress.setCancelable(false);
			mDlProgress.setTitle("画像データダウンロード中");
			mDlProgress.setMax(DL_MAX_PROGRESS);
			mDlProgress.doCreateDialog(this);
			mDlProgress.show(getSupportFragmentManager(), "DL_PROGRESS_DIALOG");

			new Thread(new Runnable() {
				public void run() {
					// エンコード前ステータスの場合
					if (enStatus <= 0) {
						// ダウンロード前ステータスの場合
						if (dlStatus <= 0) {
							ResumeDownloader dl = new ResumeDownloader("http://www.publisher.example/android_app/BW4002/ReSourceImage4.zip", zipFilePath4);
							// Only 200 and 206 count as success. Any other result shows a toast,
							// finishes the activity and ends the thread with the counters
							// unchanged, so the next start downloads this archive again.
							int dlResult = dl.download(mDlProgress, 0, mHandler);

							// ダウンロードエラーの場合は終了
							if (HttpURLConnection.HTTP_PARTIAL != dlResult && HttpURLConnection.HTTP_OK != dlResult) {
								// ダウンロード失敗の場合は、アプリ終了させる
								mLog.e("画像ダウンロード失敗:" + dlResult);
								// The toast is posted because this runs on a worker thread, while
								// finish is called directly from here.
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "画像データダウンロードに失敗しました。", Toast.LENGTH_LONG).show();
									}
								});
								finish();
								return;

							} else {
								SharedPreferences.Editor e = mAppInfo.edit();
								// ダウンロード完了
								e.putInt("down_load_status", 1);
								e.commit();
							}
						}

						try {
							ResourceEncoder encoder = new ResourceEncoder(mDlProgress, 2001);
							// The archive is deleted in the finally block whether encoding
							// succeeds or not. A failed encode therefore needs a new download,
							// which is why the catch resets both counters to this stage's start,
							// 0.
							encoder.saveFile(resourceFile4, sdfile);

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("enco_load_status", 1);
							e.commit();

						} catch (IOException e1) {
							mLog.d("IOException");
							sdWriteFailed();

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("down_load_status", 0);
							e.putInt("enco_load_status", 0);
							e.commit();
							return;

						} finally {
							// エンコード後にダウンロードファイルを削除
							resourceFile4.delete();
						}
					}

					// 未エンコードの場合
					if (enStatus <= 1) {
						// From the second archive on, the title switches to the audio wording. An
						// encode failure here resets both counters to 1.
						changeTitle(mDlProgress, "音声データダウンロード中");
						// 未ダウンロードの場合
						if (dlStatus <= 1) {
							ResumeDownloader dl = new ResumeDownloader("http://www.publisher.example/android_app/BW4002/ReSourceImage2.zip", zipFilePath2);
							int dlResult = dl.download(mDlProgress, 4002, mHandler);

							// ダウンロードエラーの場合は終了
							if (HttpURLConnection.HTTP_PARTIAL != dlResult && HttpURLConnection.HTTP_OK != dlResult) {
								// ダウンロード失敗の場合は、アプリ終了させる
								mLog.e("音声1ダウンロード失敗:" + dlResult);
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "音声データダウンロードに失敗しました。", Toast.LENGTH_LONG).show();
									}
								});
								finish();
								return;

							} else {
								SharedPreferences.Editor e = mAppInfo.edit();
								// ダウンロード完了
								e.putInt("down_load_status", 2);
								e.commit();
							}
						}
						try {
							ResourceEncoder encoder = new ResourceEncoder(mDlProgress, 6003);
							encoder.saveFile(resourceFile2, sdfile);

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("enco_load_status", 2);
							e.commit();

						} catch (IOException e1) {
							mLog.d("IOException");
							sdWriteFailed();

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("down_load_status", 1);
							e.putInt("enco_load_status", 1);
							e.commit();
							return;

						} finally {
							// エンコード後にダウンロードファイルを削除
							resourceFile2.delete();
						}
					}

					// 未エンコードの場合
					if (enStatus <= 2) {
						changeTitle(mDlProgress, "音声データダウンロード中");
						// 未ダウンロードの場合
						if (dlStatus <= 2) {
							// Same pattern as the previous stage, with the download at offset
							// 8004, the encoder at 10005 and a reset to 2 on encode failure.
							ResumeDownloader dl = new ResumeDownloader("http://www.publisher.example/android_app/BW4002/ReSourceImage1.zip", zipFilePath1);
							int dlResult = dl.download(mDlProgress, 8004, mHandler);

							// ダウンロードエラーの場合は終了
							if (HttpURLConnection.HTTP_PARTIAL != dlResult && HttpURLConnection.HTTP_OK != dlResult) {
								// ダウンロード失敗の場合は、アプリ終了させる
								mLog.e("音声2ダウンロード失敗:" + dlResult);
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "音声データダウンロードに失敗しました。", Toast.LENGTH_LONG).show();
									}
								});
								finish();
								return;

							} else {
								SharedPreferences.Editor e = mAppInfo.edit();
								// ダウンロード完了
								e.putInt("down_load_status", 3);
								e.commit();
							}
						}
						try {
							ResourceEncoder encoder = new ResourceEncoder(mDlProgress, 10005);
							encoder.saveFile(resourceFile1, sdfile);

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("enco_load_status", 3);
							e.commit();

						} catch (IOException e1) {
							mLog.d("IOException");
							sdWriteFailed();

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("down_load_status", 2);
							e.putInt("enco_load_status", 2);
							e.commit();
							return;

						} finally {
							// エンコード後にダウンロードファイルを削除
							resourceFile1.delete();
						}
					}

					// 未エンコードの場合
					if (enStatus <= 3) {
						changeTitle(mDlProgress, "音声データダウンロード中");
						// 未ダウンロードの場合
						if (dlStatus <= 3) {
							// Last archive. On success enco_load_status reaches 4, which
							// checkSdWifi and this method take as finished.
							ResumeDownloader dl = new ResumeDownloader("http://www.publisher.example/android_app/BW4002/ReSourceImage3.zip", zipFilePath3);
							int dlResult = dl.download(mDlProgress, 12006, mHandler);

							// ダウンロードエラーの場合は終了
							if (HttpURLConnection.HTTP_PARTIAL != dlResult && HttpURLConnection.HTTP_OK != dlResult) {
								// ダウンロード失敗の場合は、アプリ終了させる
								mLog.e("音声3ダウンロード失敗:" + dlResult);
								mHandler.post(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "音声データダウンロードに失敗しました。", Toast.LENGTH_LONG).show();
									}
								});
								finish();
								return;

							} else {
								SharedPreferences.Editor e = mAppInfo.edit();
								// ダウンロード完了
								e.putInt("down_load_status", 4);
								e.commit();
							}
						}
						try {
							ResourceEncoder encoder = new ResourceEncoder(mDlProgress, 14007);
							encoder.saveFile(resourceFile3, sdfile);

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("enco_load_status", 4);
							e.commit();

						} catch (IOException e1) {
							mLog.d("IOException");
							sdWriteFailed();

							SharedPreferences.Editor e = mAppInfo.edit();
							e.putInt("down_load_status", 3);
							e.putInt("enco_load_status", 3);
							e.commit();
							return;

						} finally {
							// エンコード後にダウンロードファイルを削除
							resourceFile3.delete();
						}
						// Closed only after the fourth archive has been encoded.
						mDlProgress.cancel();
					}
				}
			}).start();
		}
	}

	/**
	 * True when the active network carries Wi-Fi or cellular transport; no active network returns
	 * false. The footer timer calls it on every tick.
	 */
	public boolean isNetWorkConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Network net = connectivityManager.getActiveNetwork();
		if(net!= null){
			NetworkCapabilities cap = connectivityManager.getNetworkCapabilities(net);
			return (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
		}else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// A showing news notice or an unfinished earlier tap swallows the click. isClick stays set
		// until onResume or a dialog dismiss clears it, which also blocks taps while another
		// screen starts.
		if (isShowDialog) return;

		if (isClick) return;
		isClick = true;

		if (loadComplete && mSettingPlaySoundEffect) {
			mSound.play(SE_TAP_03);
		}

		int id = v.getId();

		Intent intent = new Intent();
		if (id == R.id.top_btn_pos) {

			// PosのID保存確認
			isSavedId = false;
			// Counts as saved when the plain id differs from its getString default, or the
			// decrypted id differs from the default passed to decryptedAES256GCM.
			if (!mPosPref.getString("id", "isNoSave").equals("isNoSave")
					|| !ResourceEncoder.decryptedAES256GCM(getApplicationContext(),
							getString(R.string.encrypted_id_key), "isNoSaveEnc").equals("isNoSaveEnc")) {
				isSavedId = true;
			}
			// Without saved credentials the form asks for them; otherwise progressLogin uses the
			// stored ones.
			if (!isSavedId) {
				// ログイン画面を表示
				showCustomDialog(POS_LOGIN_DIALOG);
			} else {
				// プログレスダイアログ表示
				progressLogin();
			}
		} else if (id == R.id.top_btn_test || id == R.id.top_btn_test_non_pos) {
			// Both test buttons, the one shown with the Pos button and the one shown without it,
			// open the stage list in test mode.
			intent = new Intent(getApplicationContext(), StageListActivity.class);
			intent.putExtra(getString(R.string.intent_extra_stage_list), CommonDefinition.PLAY_MODE_TEST);
			startActivity(intent);
		} else if (id == R.id.top_btn_word_list) {
			intent = new Intent(getApplicationContext(), StageListActivity.class);
			intent.putExtra(getString(R.string.intent_extra_stage_list), CommonDefinition.PLAY_MODE_WORD);
			startActivity(intent);
		} else if (id == R.id.top_btn_voice_learning) {
			intent = new Intent(getApplicationContext(), StageListActivity.class);
			intent.putExtra(getString(R.string.intent_extra_stage_list), CommonDefinition.PLAY_MODE_VOICE);
			startActivity(intent);
		} else if (id == R.id.top_btn_setting) {
			intent = new Intent(getApplicationContext(), SettingActivity.class);
			intent.putExtra("Key_Setting", "");
			intent.putExtra(getString(R.string.intent_extra_stage_list), 9);
			startActivity(intent);
		} else if (id == R.id.top_btn_howto) {
			intent = new Intent(getApplicationContext(), HowToActivity.class);
			startActivity(intent);
		} else if (id == R.id.top_btn_info) {
			intent = new Intent(getApplicationContext(), InfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.footer_btn_l) {
			// Opens the URI from resources in whatever app handles ACTION_VIEW.
			Uri uri = Uri.parse(getString(R.string.uri_toshin));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} else if (id == R.id.footer_btn_r) {
			// The news button; the timer keeps it enabled only while a network is connected.
			intent.setClass(getApplicationContext(), NewsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the dialog chosen by msg and shows it inside a CustomDialogFragment; most cases clear
	 * isClick on dismiss so taps work again. It returns null in every case, and the shown callers
	 * ignore the result.
	 */
	private Dialog showCustomDialog(int msg) {
		switch (msg) {
		case POS_LOGIN_DIALOG:
			View loginView = LayoutInflater.from(this).inflate(R.layout.pos_dialog_login, null);
			final Dialog loginDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			loginDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			loginDialog.setContentView(loginView);

			// Kept in fields because posLogin(false) reads the typed id and password from them on
			// a worker thread.
			mEditId = (EditText) loginDialog.findViewById(R.id.pos_input_id);
			mEditPw = (EditText) loginDialog.findViewById(R.id.pos_input_pass);

			loginView.findViewById(R.id.pos_login_button).setOnClickListener(new View.OnClickListener() {
				// Created when the listener is built on the main thread, so the result handling
				// below runs there.
				private Handler mPosLoginHandler = new Handler(Looper.myLooper());

				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_03);
					}

					// Shows the shared progress dialog, then logs in on a worker thread. The
					// callback closes both the progress and login dialogs before showing success
					// or failure.
					showCustomDialog(PROGRESS_DIALOG);
					new Thread(new Runnable() {
						public void run() {
							// サインイン
							mPosResCode = posLogin(false);
							// 結果の処理
							mPosLoginHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.cancel();
									loginDialog.cancel();

									// Only status "0" counts as success; null, from a missing
									// status in the login reply, goes to the failure dialog.
									if (mPosResCode != null && mPosResCode.equals("0")) {

										showCustomDialog(POS_SUCCESS_DIALOG);

									} else { // 取得失敗時の処理
										showCustomDialog(POS_FAILED_DIALOG);
									}
								}
							});
						}
					}).start();
				}
			});

			loginView.findViewById(R.id.pos_close_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_03);
					}
					loginDialog.cancel();
				}
			});

			// Turns the setting off for good and switches the layout at once, the same way
			// onResume does when the setting is false.
			loginView.findViewById(R.id.pos_toushin_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_03);
					}
					SharedPreferences.Editor e = mSettings.edit();
					e.putBoolean(AppSettings.SHOW_POS_BTN.toString(), false);
					e.commit();

					ImageButton buttonStageListPos = (ImageButton) findViewById(R.id.top_btn_test);
					ImageButton buttonTest = (ImageButton) findViewById(R.id.top_btn_pos);
					ImageButton buttonPos = (ImageButton) findViewById(R.id.top_btn_test_non_pos);
					LinearLayout textLearningState = (LinearLayout) findViewById(R.id.text_learning_state);

					buttonStageListPos.setVisibility(View.GONE);
					buttonTest.setVisibility(View.GONE);
					buttonPos.setVisibility(View.VISIBLE);
					textLearningState.setVisibility(View.VISIBLE);

					loginDialog.cancel();
				}
			});

			CustomDialogFragment loginFragment = CustomDialogFragment.newInstance(loginDialog);
			loginFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClick = false;
				}
			});
			loginFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
			break;
		case POS_SUCCESS_DIALOG:
			View successView = LayoutInflater.from(this).inflate(R.layout.pos_dialog_login_success, null);
			mPosSuccessDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			mPosSuccessDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mPosSuccessDialog.setContentView(successView);
			// Consumes every key, including back, so only the button closes this dialog.
			mPosSuccessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			CustomDialogFragment successFragment = CustomDialogFragment.newInstance(mPosSuccessDialog);
			successFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClick = false;
				}
			});
			successFragment.show(getSupportFragmentManager(), "POS_SUCCESS_DIALOG");

			Button singleButton = (Button) mPosSuccessDialog.findViewById(R.id.pos_single_button);
			singleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_02);
					}
					mPosSuccessDialog.cancel();

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), StageListActivity.class);
					// Stage list mode 3 is passed after a successful login.
					intent.putExtra(getString(R.string.intent_extra_stage_list), 3);
					startActivity(intent);
				}

			});
			break;
		case POS_FAILED_DIALOG:
			View failedView = LayoutInflater.from(this).inflate(R.layout.pos_dialog_failed, null);
			final Dialog failedDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			failedDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			failedDialog.setContentView(failedView);

			CustomDialogFragment failedFragment = CustomDialogFragment.newInstance(failedDialog);
			failedFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClick = false;
				}
			});
			failedFragment.show(getSupportFragmentManager(), "POS_FAILED_DIALOG");

			TextView failedDialogTitleTextView = (TextView) failedDialog.findViewById(R.id.pos_failed_dialog_title);
			// Error texts come from maps keyed by the status code. An unknown code shows the
			// generic title with the raw code on a second line, for example the unknown title
			// followed by 5.
			Integer posTitleResId = GetPosErrorText.posErrorTitle().get(mPosResCode);
			failedDialogTitleTextView.setText(
					posTitleResId != null ? getString(posTitleResId) : getString(R.string.pos_error_title_unknown) + "\n" + mPosResCode);

			TextView failedDialogSubTitleTextView = (TextView) failedDialog.findViewById(R.id.pos_failed_dialog_sub_title);
			Integer posSubtitleResId = GetPosErrorText.posErrorSubTitle().get(mPosResCode);
			failedDialogSubTitleTextView.setText(posSubtitleResId != null ? getString(posSubtitleResId) : getString(R.string.pos_error_subtitle_unknown));

			// Retry reopens the form when no id was saved; otherwise it logs in again with the
			// stored credentials.
			Button failedRetryButton = (Button) failedDialog.findViewById(R.id.pos_retry_button);
			failedRetryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_02);
					}
					// ID/PW未保存の場合はログイン画面を表示する
					if (!isSavedId) {
						showCustomDialog(POS_LOGIN_DIALOG);
						failedDialog.cancel();
					} else {
						// IDパス保存済みの場合は再ログインのみ処理する
						progressLogin();
						failedDialog.cancel();
					}
				}
			});

			Button failedCloseButton = (Button) failedDialog.findViewById(R.id.pos_close_button);
			failedCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_02);
					}
					failedDialog.cancel();
				}
			});

			// Opens the cause dialog, whose close button builds this dialog again, so the user can
			// move back and forth between the two.
			Button failedCauseButton = (Button) failedDialog.findViewById(R.id.pos_cause_button);
			failedCauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_02);
					}
					showCustomDialog(POS_CAUSE_DIALOG);
					failedDialog.cancel();
				}
			});
			break;

		case INFO_NOTICE_DIALOG:
			View noticeView = LayoutInflater.from(this).inflate(R.layout.news_dialog, null);
			final Dialog noticeDialog = new Dialog(this, R.style.DialogFullscreen);
			noticeDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			noticeDialog.setContentView(noticeView);

			// The notice is skipped while a tap is in progress. When no tap is in progress,
			// isShowDialog becomes true, so a second check while a notice is up adds no second
			// fragment. The dismiss listener clears both flags.
			if (!isClick) {
				if (!isShowDialog) {
					CustomDialogFragment noticeFragment = CustomDialogFragment.newInstance(noticeDialog);
					noticeFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
						@Override
						public void onDismiss() {
							isClick = false;
							isShowDialog = false;
						}
					});
					noticeFragment.show(getSupportFragmentManager(), "INFO_NOTICE_DIALOG");
				}
				isShowDialog = true;
			}

			// Opening the news list from the notice closes the notice first.
			Button noticeButton = (Button) noticeDialog.findViewById(R.id.info_notice_button);
			noticeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_03);
					}
					noticeDialog.cancel();
					Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
					startActivity(intent);
				}
			});

			break;
		case PROGRESS_DIALOG:
			View progressView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
			// Outside touches and all keys are ignored, so only the login callbacks close this
			// dialog.
			mProgressDialog.setContentView(progressView);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(mProgressDialog);
			dialogFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClick = false;
				}
			});
			dialogFragment.show(getSupportFragmentManager(), "PROGRESS_DIALOG");
			break;
		case POS_CAUSE_DIALOG:
			View causeView = LayoutInflater.from(this).inflate(R.layout.pos_dialog_cause, null);
			final Dialog causeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			causeDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			causeDialog.setContentView(causeView);

			CustomDialogFragment causeFragment = CustomDialogFragment.newInstance(causeDialog);
			causeFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
				@Override
				public void onDismiss() {
					isClick = false;
				}
			});
			causeFragment.show(getSupportFragmentManager(), "POS_CAUSE_DIALOG");

			// Cause and measure texts use the same code lookup as the failure dialog; an unknown
			// cause shows the raw code after the generic text.
			Integer posCauseResId = GetPosErrorText.posCauseMessage().get(mPosResCode);
			if (posCauseResId != null) {
				((TextView) causeDialog.findViewById(R.id.pos_cause_message)).setText(posCauseResId);
			} else {
				String posCauseStr = getString(R.string.pos_error_cause_unknown) + "\n" + mPosResCode;
				((TextView) causeDialog.findViewById(R.id.pos_cause_message)).setText(posCauseStr);
			}

			Integer posMeasureResId = GetPosErrorText.posMeasureMessage().get(mPosResCode);
			if (posMeasureResId != null) {
				((TextView) causeDialog.findViewById(R.id.pos_measure_message)).setText(posMeasureResId);
			} else {
				((TextView) causeDialog.findViewById(R.id.pos_measure_message)).setText(R.string.pos_error_measure_unknown);
			}

			Button closeButton = (Button) causeDialog.findViewById(R.id.pos_cause_close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadComplete && mSettingPlaySoundEffect) {
						mSound.play(SE_TAP_02);
					}
					causeDialog.cancel();
					// Closing the cause view reopens a failure dialog built afresh from
					// mPosResCode.
					showCustomDialog(POS_FAILED_DIALOG);
				}
			});
			break;
		}
		return null;
	}

	/**
	 * プログレスダイアログでprogressLogin
	 */
	private void progressLogin() {
		// Shows the progress dialog on the main thread and hands the login to a worker; the
		// handler made here brings the result back to the main thread.
		showCustomDialog(PROGRESS_DIALOG);
		final Handler handler = new Handler(Looper.myLooper());

		new Thread(new Runnable() {
			public void run() {
				// サインイン
				mPosResCode = posLogin(true);
				mProgressDialog.cancel();

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mPosResCode != null && mPosResCode.equals("0")) {
							showCustomDialog(POS_SUCCESS_DIALOG);
						} else {// 取得失敗時の処理
							showCustomDialog(POS_FAILED_DIALOG);
						}
					}

				});
			}
		}).start();
	}

	/**
	 * pos通信
	 *
	 * @param isProgress
	 *            : プログレスダイアログからの通信の場合true
	 */
	private String posLogin(boolean isProgress) {
		// pos通信のクラス
		PosConnect pc = new PosConnect();

		// Returns the login status when login fails. Otherwise it returns the last status seen,
		// which is replaced by the logout status only when it is "0". Every network call runs on
		// the caller's worker thread.
		String id = "";
		String pw = "";
		String status = "";

		// ログイン
		if (isProgress) {
			// With the encrypted flag set, the stored credentials are decrypted; before that they
			// come from the plain id and pw entries.
			if (mPosPref.getBoolean(getString(R.string.is_encrypted_bool_key), false)) {
				Context context = getApplicationContext();
				id = ResourceEncoder.decryptedAES256GCM(context, getString(R.string.encrypted_id_key), "");
				pw = ResourceEncoder.decryptedAES256GCM(context,getString(R.string.encrypted_pw_key), "");
			} else {
				id = mPosPref.getString("id", "");
				pw = mPosPref.getString("pw", "");
			}
		} else {
			// Read from the login form fields filled in by showCustomDialog.
			id = mEditId.getText().toString();
			pw = mEditPw.getText().toString();
		}

		mLog.e("longin");
		Map<String, Object> loginData = pc.login(id, pw);

		// ステータスが0の場合 分岐
		status = (String) loginData.get("status");
		// Any other status, including null, skips every later step and is returned as is.
		if (status != null && status.equals("0")) {
			// トークンの取得
			String token;
			token = (String) loginData.get("token");

			SharedPreferences.Editor mSettingsEditor = mPosPref.edit();

			// 暗号化ができていない場合は、
			// 入力された値で暗号化し、暗号化済みに更新
			if(!mPosPref.getBoolean(getString(R.string.is_encrypted_bool_key), false)) {
				// Credentials are encrypted once, on the first successful login. The plain entries
				// are removed only when this login used saved credentials, as isSavedId records.
				Context context = getApplicationContext();
				ResourceEncoder.encryptedAES256GCM(context, getString(R.string.encrypted_id_key), id);
				ResourceEncoder.encryptedAES256GCM(context, getString(R.string.encrypted_pw_key), pw);

				if (isSavedId) {
					mSettingsEditor.remove("id");
					mSettingsEditor.remove("pw");
				}
				mSettingsEditor.putBoolean(getString(R.string.is_encrypted_bool_key), true);
			}

			// The token goes out in the same commit as the encrypted flag and the removals.
			mSettingsEditor.putString("token", token);
			mSettingsEditor.commit();

			// 送信に使うlockIdを取得
			int lockId = 0;
			boolean isLockIdExist = false;
			if (mPosPref.contains("lockId")) {
				lockId = mPosPref.getInt("lockId", 0);
				isLockIdExist = true;
			}

			// 保存済みのlock_idが有効か確認
			mLog.v("confirm rbt lock");
			// Without a stored lockId a new lock is always requested. With one, lock-in decides: a
			// status other than "0" asks for a new lock, while "0" or null reuses the old one.
			boolean isDownThere = true;
			if (isLockIdExist) {
				Map<String, Object> lockInData = pc.rbtLockIn(token, lockId);
				status = (String) lockInData.get("status");
				if (status != null && !status.equals("0")) {
					isDownThere = true;
				} else {
					isDownThere = false;
				}
			}

			// 新たにlock
			if (isDownThere) {
				mLog.v("start rbt lock");
				// rbt lock on
				Map<String, Object> lockData = pc.rbtLockon(token, id);
				status = (String) lockData.get("status");
				if (status != null && status.equals("0")) {

					// lockIdの情報取得
					int newlockId = 0;
					// lock_id is parsed from its string form; the new id replaces any stored one
					// for the next login.
					newlockId = Integer.valueOf(lockData.get("lock_id").toString());

					// lockIdを保存
					SharedPreferences.Editor mLockIdEditor = mPosPref.edit();
					mLockIdEditor.putInt("lockId", newlockId);
					mLockIdEditor.commit();
					mLog.d("※メモを取る、lockId:" + newlockId);

					mLog.v("download learning state");

					// 学習状況をダウンロード
					Map<String, Object> dlData = pc.rbtChishikidanaDl(token, newlockId);
					status = (String) dlData.get("status");
					if (status != null && status.equals("0")) {
						// The downloaded rows are written to the database and the success flag is
						// set in the APPINFO_PREFS_NAME file. Clear flags are then recomputed from
						// the updated learning state.
						ArrayList chishikiData = (ArrayList) dlData.get("chishiki");

						// インサート
						DatabaseWriteAccesser dba = new DatabaseWriteAccesser();
						dba.savePosDownloadData(this, chishikiData);

						SharedPreferences appInfo = getSharedPreferences(APPINFO_PREFS_NAME, 0);
						SharedPreferences.Editor edit = appInfo.edit();
						edit.putBoolean("pref_pos_login_success", true);
						edit.commit();


						// ダウンロードが正常に終われば、クリアフラグ更新を行う
						updateOnlineClearFlag();
					}
				}
			} else {
				// 既存のロックを使う場合
				SharedPreferences appInfo = getSharedPreferences(APPINFO_PREFS_NAME, 0);
				// Reusing a valid lock sets the same success flag but downloads nothing.
				SharedPreferences.Editor edit = appInfo.edit();
				edit.putBoolean("pref_pos_login_success", true);
				edit.commit();
			}

			// ログアウト
			Map<String, Object> logoutData = pc.logout(token);
			mLog.v("logout");

			// ステータスが0の場合
			if ("0".equals(status)) status = (String) logoutData.get("status");
		}
		// Example: if lock-on answers "5", the download is skipped, logout still runs, and "5" is
		// returned because only a "0" status is replaced by logout's.
		return status;
	}

	/**
	 *
	 * 新着情報確認
	 *
	 */
	void newInfoCheck() {
		SharedPreferences newsTopTimePref = getSharedPreferences("NewsActivity",
				Context.MODE_PRIVATE);
		String newsTopTime = newsTopTimePref.getString("news_top_time", "");

		// Made on the main thread so the comparison and any notice happen there.
		final Handler newsTopTimeHandler = new Handler(Looper.myLooper());

		// The feed is fetched on a new thread; the anonymous class's fields carry the parsed date
		// to the posted check.
		new Thread(new Runnable() {
			SharedPreferences newsTopTimePref;
			DateFormat newTimeOutput;
			Date mDate = null;

			public void run() {
				// Only the first item's publication date is used; a missing or empty result
				// changes nothing.
				GetNewsXml task = new GetNewsXml("http://www.publisher.example/app_rss/toeic_tango_2000.xml");
				PosXmlItem[] executItem = task.getData();

				// データが取得できなかった場合は何もしない
				if (task.isNull(executItem)
						|| executItem.length == 0) {
				}else {
					// Parsed with Locale.US so English day and month names are read on any device
					// locale. A parse failure leaves mDate null, and the posted check returns
					// early.
					DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

					try {
						mDate = format.parse(executItem[0].getPubDate());
					} catch (ParseException e) {
						mLog.e("ParseException");
					}
					// Reformats the date as yyyyMMddHHmmss, the 14-digit form compared with
					// news_top_time in the NewsActivity preferences.
					newTimeOutput = new SimpleDateFormat("yyyyMMddHHmmss");


					newsTopTimePref = getSharedPreferences("NewsActivity",
							Context.MODE_PRIVATE);


					newsTopTimeHandler.post(new Runnable() {
						public void run() {
							if(isFinish || mDate == null) {
								return;
							}

							// Any difference, including an empty stored value, shows the notice;
							// this method never writes news_top_time.
							if(!newTimeOutput.format(mDate).equals(
									newsTopTimePref.getString("news_top_time", ""))) {
								mLog.d("newTime:" + newTimeOutput.format(mDate));
								mLog.d("newsTopTime:" +newsTopTimePref.getString("news_top_time", ""));
								showCustomDialog(INFO_NOTICE_DIALOG);
							}
						}
					});
				}
			}
		}).start();
}

	/**
	 * POSの学習状況から、ステージ・ラウンド・全体のクリアフラグを更新する
	 */
	void updateOnlineClearFlag() {

		// クリアフラグ参照
		SharedPreferences pref = getSharedPreferences("round_clear_decision", Context.MODE_PRIVATE);

		// 進捗状況参照
		int[][] learnginStateInt;
		// Column 1 of each row is the same per-stage count that onResume sums.
		learnginStateInt = DatabaseReadAccesser.getLearningState(this, false);

		// 全体クリアしていなければ
		if (pref.getBoolean("pos_all", false) == false) {

			// そのすべてのラウンドをループ
			boolean isAllCleared = true;
			// 8 rounds of 5 stages cover stages 1 to 40. The stage number is i*5 + j + 1, so round
			// 2 holds stages 6 to 10.
			for (int i = 0; i < 8; i++) {

				// 既クリア済み
				if (pref.getBoolean("pos_round" + (i + 1), false) == true) {

					// 何もしない

				} else { // 新しいクリア

					boolean isRoundCleared = true;
					// そのステージ数ループ↓
					for (int j = 0; j < 5; j++) {

						// 既にクリアしている場合
						if (pref.getBoolean("pos_stage" + (i * 5 + j + 1), false) == true) {
							// 何もしない
						} else { // 新しいクリア
							// 40ステージ目（最終ステージ）のみ問題数が異なるのでここで再設定
							int finalRoundStageNo = 40;
							// Example: i = 7, j = 4 gives stage 40, which needs 102; every other
							// stage needs exactly 100.
							int clearQuestionNum = (i * 5 + (j + 1) == finalRoundStageNo) ? 102 : 100;

							// Only an exact match sets the stage flag. Flags are never cleared
							// here, so a stage stays cleared once set.
							if (learnginStateInt[i * 5 + j][1] == clearQuestionNum) {

								// セーブ
								SharedPreferences.Editor editor = pref.edit();
								editor.putBoolean("pos_stage" + (i * 5 + j + 1), true);
								editor.commit();
							} else {
								isRoundCleared = false;
							}
						}
					}
					// そのステージすべてクリア（isRoundCleared == true）の場合
					if (isRoundCleared) {
						// A round counts as cleared when each of its stages was already flagged or
						// is flagged in this pass.
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("pos_round" + (i + 1), true);
						editor.commit();
					} else {
						isAllCleared = false;
					}
				}
			}
			// pos_all is set only when every round was already cleared or is cleared now; once it
			// is true, later calls skip the whole scan.
			if (isAllCleared) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("pos_all", true);
				editor.commit();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Back sets isFinish before finishing, so a news result that arrives later shows no notice;
	 * the event still goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isFinish = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume. The sound player is then unloaded and released,
		// and the timer stops its footer checks.
		unregisterReceiver(mChangeSoundEffectSettingReceiver);
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
		if (timer != null) {
			timer.cancel();

		}
	}

	/**
	 * ネットワーク接続状況に応じてフッター右ボタンの有効状態を更新する
	 */
	public class UpdateFooterButtonStateTask extends TimerTask {
		/**
		 * Built in onResume on the main thread. Each tick runs on the Timer thread and posts the
		 * network check and button change to the main thread.
		 */
		private Handler handler = new Handler(Looper.myLooper());

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					if (isNetWorkConnect()) {
						((ImageButton) findViewById(R.id.footer_btn_r)).setEnabled(true);
					} else {
						((ImageButton) findViewById(R.id.footer_btn_r)).setEnabled(false);
					}
				}
			});

		}
	}

	/**
	 * Returns 0 if the package lookup fails; from API 33 it uses the PackageInfoFlags overload.
	 */
	private long getLongVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		long versionCode = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)	{
				// SDK:33以上
				versionCode = pm.getPackageInfo(context.getPackageName(),
						PackageManager.PackageInfoFlags.of(0)).getLongVersionCode();
			} else {
				versionCode = suppressWarningVersionCode(context);
			}
		} catch (PackageManager.NameNotFoundException exception) {
			mLog.e("get package code failed", exception);
		}
		return versionCode;
	}

	@SuppressWarnings("deprecation")
	private long suppressWarningVersionCode(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// API 28 and above read the long version code; older versions read the int field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// SDK:28以上
			return pm.getPackageInfo(
					context.getPackageName(), 0).getLongVersionCode();
		} else {
			return pm.getPackageInfo(
					context.getPackageName(), 0).versionCode;
		}
	}
}
