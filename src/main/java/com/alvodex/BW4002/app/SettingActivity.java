/*
 * Shows the app's on/off settings and saves each change at once to the AppSettingsPreferences
 * file. onCreate reads the caller's stage-list extra to decide whether the logout button and the
 * reset row are active, builds one row per AppSettings value with its label, stored switch state
 * and help button, and loads four tap sounds. onClick routes header buttons, the reset row, help
 * buttons and checkboxes. Help opens a full-screen explanation dialog, a checkbox change goes
 * through saveSetting, and the reset row asks for confirmation before clearing stored PoS data and
 * the login flag.
 */
package com.alvodex.BW4002.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.common.CommonDefinition;
import com.alvodex.BW4002.common.CustomDialogFragment;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.model.SoundEffectPlay;
import com.alvodex.BW4002.settings.AppSettings;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Preferences file holding the switches, keyed by the string form of each AppSettings value.
	 */
	public final static String PREFS_NAME = "AppSettingsPreferences";
	private SharedPreferences mSettings;
	/**
	 * True while a help dialog is open; it stops fast repeated taps from opening a second one
	 * until the fragment reports dismissal.
	 */
	private Boolean isClick = false;
	/**
	 * True only when the caller passed 9; the reset row reacts only then.
	 */
	boolean isFromTop;

	private boolean loadComplete;
	private SoundEffectPlay mSound;
	private final static int SE_TAP_01 = CommonDefinition.SE_TAP_01;
	private final static int SE_TAP_02 = CommonDefinition.SE_TAP_02;
	private final static int SE_TAP_03 = CommonDefinition.SE_TAP_03;
	private final static int SE_KACHI_00 = CommonDefinition.SE_KACHI_00;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		final Intent intent = getIntent();
		intent.getStringExtra("Key");
		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		setDefaultHeader(R.string.header_title_setting, 0, true, true, this);

		// The launching intent must carry an extras bundle; a missing key reads as 0 and is
		// treated as coming from the stage list.
		int previousActivity = getIntent().getExtras().getInt(
				getString(R.string.intent_extra_stage_list));
		final boolean isFromStageList;
		final boolean isFromLogin;

		// 0 and 9 both count as the stage list, and 9 also marks the login path.
		if (previousActivity == 0
				|| previousActivity == 9) {
			isFromStageList = true;
		} else {
			isFromStageList = false;
		}

		if (previousActivity == 9) {
			isFromLogin = true;
		} else {
			isFromLogin = false;
		}
		isFromTop = isFromLogin;

		if (isFromLogin == false) {
			final LinearLayout resetLayout = (LinearLayout) findViewById(R.id.setting_pos_reset);
			resetLayout
					.setBackgroundResource(R.drawable.btn_table_04_on);
		} else {
			final TextView canNotReset = (TextView) findViewById(R.id.can_not_reset);
			canNotReset.setVisibility(View.INVISIBLE);
		}
		// 上記以外からの遷移であればログアウトを出さない
		if (isFromStageList == false) {
			final ImageButton btnRight = (ImageButton) findViewById(R.id.header_btn_right);
			btnRight.setBackgroundResource(R.drawable.selector_btn_logout);
			btnRight.setVisibility(View.INVISIBLE);
		}
		final String[] layoutString = getResources().getStringArray(
				R.array.setting_list);
		// Rows follow enum order: value i gets label i of setting_list, so that array needs at
		// least as many entries as AppSettings has values.
		AppSettings[] enum_values = AppSettings.values();

		boolean switchValue = true;
		for (int i = 0; i < enum_values.length; i++) {

			LinearLayout layout = (LinearLayout) findViewById(enum_values[i]
					.getId());
			((TextView) layout.findViewById(R.id.txt_line))
					.setText(layoutString[i]);
			// The two hidden-display switches default to off when never saved; every other switch
			// defaults to on.
			switch (enum_values[i]) {
				case HIDDEN_WORD:
				case HIDDEN_DETAIL:
					switchValue = mSettings.getBoolean(enum_values[i].toString(),
							false);
					break;
				default:
					switchValue = mSettings.getBoolean(enum_values[i].toString(),
							true);
					break;
			}
			((CheckBox) layout.findViewById(R.id.toggle_switch))
					.setOnClickListener(this);
			((CheckBox) layout.findViewById(R.id.toggle_switch))
					.setChecked(switchValue);
			((ImageButton) layout.findViewById(R.id.help))
					.setOnClickListener(this);
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_pos_reset);
		layout.setOnClickListener(this);
		((TextView) layout.findViewById(R.id.txt_line))
				.setText(R.string.label_pos_reset);

		// Loads all four sounds used on this screen; loadComplete turns true in the callback and
		// every play checks it.
		mSound = new SoundEffectPlay(this, 3);
		mSound.setLoadComletionListener(new SoundEffectPlay.loadComletionListener() {
			@Override
			public void onLoadComplete() {
				loadComplete = true;
			}
		});
		mSound.load(SE_TAP_02, SE_TAP_03, SE_TAP_01, SE_KACHI_00);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();

		} else if (id == R.id.header_btn_right) {
			if (loadComplete == true && mSettingPlaySoundEffect == true) {
				mSound.play(SE_TAP_03);
			}
			Intent intent = new Intent(getApplicationContext(), TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (id == R.id.setting_pos_reset) {
			//PoS管理機能からの遷移でない場合は処理を終了する
			if(isFromTop == false){
				return;
			}
			if (loadComplete == true && mSettingPlaySoundEffect == true) {
				mSound.play(SE_TAP_01);
			}
			showResetDialog();
		} else {
			// Any other id belongs to a row widget wired in onCreate: an ImageButton is a help
			// button and a CheckBox is a switch.
			if (v instanceof ImageButton) {
				showHelp(v);
			} else if (v instanceof CheckBox) {
				saveSetting(v);
			}
		}
	}

	private void showHelp(View v) {

		if (isClick == true) {
			return;
		} else {
			isClick = true;
		}
		if (loadComplete == true && mSettingPlaySoundEffect == true) {
			mSound.play(SE_KACHI_00);
		}
		// The help button must be a direct child of its row layout, whose id picks the texts; an
		// id matching no branch leaves the layout's default texts.
		int id = ((LinearLayout) v.getParent()).getId();

		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting, null);
		TextView txtSettingText = (TextView) dialogView
				.findViewById(R.id.dialog1);
		TextView txtSettingTitle = (TextView) dialogView
				.findViewById(R.id.dialog_title);

		if (id == R.id.setting_auto_word_sound) {
			txtSettingTitle.setText(R.string.setting_auto_word_sound_title);
			txtSettingText.setText(R.string.setting_auto_word_sound_text);
		} else if (id == R.id.setting_show_detail) {
			txtSettingTitle.setText(R.string.setting_show_detail_title);
			txtSettingText.setText(R.string.setting_show_detail_text);
		} else if (id == R.id.setting_auto_registration) {
			txtSettingTitle.setText(R.string.setting_auto_registration_title);
			txtSettingText.setText(R.string.setting_auto_registration_text);
		} else if (id == R.id.setting_show_en_word) {
			txtSettingTitle.setText(R.string.setting_show_en_word_title);
			txtSettingText.setText(R.string.setting_show_en_word_text);
		} else if (id == R.id.setting_show_say) {
			txtSettingTitle.setText(R.string.setting_show_say_title);
			txtSettingText.setText(R.string.setting_show_say_text);
		} else if (id == R.id.setting_sound_effect) {
			txtSettingTitle.setText(R.string.setting_sound_effect_title);
			txtSettingText.setText(R.string.setting_sound_effect_text);
		} else if (id == R.id.setting_show_pos) {
			txtSettingTitle.setText(R.string.setting_show_pos_title);
			txtSettingText.setText(R.string.setting_show_pos_text);
		} else if (id == R.id.setting_hidden_show_word) {
			txtSettingTitle.setText(R.string.setting_hidden_show_word_title);
			txtSettingText.setText(R.string.setting_hidden_show_word_text);
		} else if (id == R.id.setting_hidden_show_detail) {
			txtSettingTitle.setText(R.string.setting_hidden_show_detail_title);
			txtSettingText.setText(R.string.setting_hidden_show_detail_text);
		}

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(dialogView);
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		((ImageButton) dialogView.findViewById(R.id.dialog_close))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (loadComplete == true && mSettingPlaySoundEffect == true) {
							mSound.play(SE_TAP_01);
						}
						dialog.dismiss();
					}
				});
		// Wrapping the dialog in a fragment provides the dismiss callback that clears isClick.
		CustomDialogFragment newFragment = CustomDialogFragment.newInstance(dialog);
		newFragment.setOnDismissListener(new CustomDialogFragment.OnDismissListener() {
			@Override
			public void onDismiss() {
				isClick = false;
			}
		});
		newFragment.show(getSupportFragmentManager(),"SETTING_DIALOG");

	}

	private void saveSetting(View v) {

		// As in showHelp, the checkbox's direct parent row id selects which key is written.
		int id = ((LinearLayout) v.getParent()).getId();
		SharedPreferences.Editor editor = mSettings.edit();
		
		// The click sound follows the value before this change: switching sound effects off still
		// plays it, switching them on does not.
		if (loadComplete == true && mSettingPlaySoundEffect == true) {
			mSound.play(SE_TAP_01);
		}
		
		if (id == R.id.setting_auto_word_sound) {
			editor.putBoolean(AppSettings.AUTO_WORD.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_show_detail) {
			editor.putBoolean(AppSettings.SHOW_DETAIL.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_auto_registration) {
			editor.putBoolean(AppSettings.AUTO_REGISTRATION.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_show_en_word) {
			editor.putBoolean(AppSettings.SHOW_EN_WORD.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_show_say) {
			editor.putBoolean(AppSettings.SHOW_SAY.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_sound_effect) {
			editor.putBoolean(AppSettings.SOUND_EFFECT.toString(),
					((CheckBox) v).isChecked());
			// Also updates the inherited flag so later taps on this screen follow the new value,
			// and broadcasts it to any registered receiver.
			mSettingPlaySoundEffect = ((CheckBox) v).isChecked();

			Intent intent = new Intent(
					"change_sound_effect_setting");
			intent.putExtra(
					getString(R.string.intent_extra_change_sound_effect_setting),
					mSettingPlaySoundEffect);
			sendBroadcast(intent);
		} else if (id == R.id.setting_show_pos) {
			editor.putBoolean(AppSettings.SHOW_POS_BTN.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_hidden_show_word) {
			editor.putBoolean(AppSettings.HIDDEN_WORD.toString(),
					((CheckBox) v).isChecked());
		} else if (id == R.id.setting_hidden_show_detail) {
			editor.putBoolean(AppSettings.HIDDEN_DETAIL.toString(),
					((CheckBox) v).isChecked());
		}
		// commit() writes synchronously; a row id matching no branch commits an empty edit.
		editor.commit();

	}
	
	/**
	 * Confirmation before the reset: OK clears three stores of PoS data, Cancel only closes the
	 * dialog.
	 */
	public void showResetDialog() {

		// リセット確認ダイアログのインフレート
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.test_top_dialog, null);
		
		((TextView) dialogView.findViewById(R.id.test_top_dialog_message))
				.setText(getString(R.string.label_reset_dialog_message));
		(dialogView.findViewById(R.id.test_top_dialog_hint))
				.setVisibility(View.GONE);
		
		// バックキーを無効にするためのダイアログ
		final Dialog backTopDialog = new Dialog(this,
				R.style.DialogFullscreen);
		backTopDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Not cancelable, so the back key does nothing and only the two buttons close it.
		backTopDialog.setCancelable(false);
		backTopDialog.setContentView(dialogView);
		backTopDialog.show();

		final Button dialogOk = (Button) backTopDialog
				.findViewById(R.id.dialog_btn_ok);
		dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadComplete == true && mSettingPlaySoundEffect == true) {
					mSound.play(SE_TAP_03);
				}
				// Clears the PoS settings file and the encrypted preferences handled by
				// ResourceEncoder, then sets the stored login-success flag to false; apply()
				// writes in the background.
				SharedPreferences settings = getSharedPreferences(
						"PosSettingsPreferences", MODE_PRIVATE);
				settings.edit().clear().apply();

				ResourceEncoder
						.clearEncryptedSharedPreference(getApplicationContext());

				SharedPreferences applicationInfoSettings = getSharedPreferences(
						"ApplicationInfoPreferences", MODE_PRIVATE);
				SharedPreferences.Editor applicationInfoSettingseditor = applicationInfoSettings
						.edit();
				applicationInfoSettingseditor.putBoolean(
						"pref_pos_login_success", false);
				applicationInfoSettingseditor.apply();
				backTopDialog.cancel();
			}
		});

		final Button dialogCancel = (Button) backTopDialog
				.findViewById(R.id.dialog_btn_cancel);
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadComplete == true && mSettingPlaySoundEffect == true) {
					mSound.play(SE_TAP_03);
				}
				backTopDialog.cancel();
			}
		});
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded sounds and then the player itself.
		if (mSound != null) {
			mSound.unloadAllSound();
			mSound.release();
		}
	}
}
