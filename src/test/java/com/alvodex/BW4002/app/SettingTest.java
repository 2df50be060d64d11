/*
 * Checks the settings screen reached from the top screen or opened directly with a stage-list
 * extra. It covers the per-setting switches, the sound-effect broadcast to other open screens, the
 * help dialogs and the POS reset. Switches are read back from AppSettingsPreferences under each
 * AppSettings name. Dialogs appear only after idle runs the main looper's pending tasks.
 * installDataWithoutFeed is shared with GuideTest so the top screen can start without a feed.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** The settings screen from the top screen: its switches, their broadcast, the help dialogs and the POS reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Context context;
	private SharedPreferences settings;

	/** The fixture's data, with the news feed that Top asks for when it shows answered by a closed local port. */
	static void installDataWithoutFeed(Context context) throws Exception {
		// Binding port 0 takes a free port, and closing it leaves a port with no listener, so
		// requests sent through the proxy are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AppFixture.useProxy(closed.getLocalPort());
		AppFixture.installData(context);
		SQLiteDatabase.create(null).close();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		installDataWithoutFeed(context);
		// The preferences file the switches are stored in, one boolean per AppSettings name.
		settings = context.getSharedPreferences("AppSettingsPreferences", 0);
	}

	private SettingActivity openFromTop() {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		top.findViewById(R.id.top_btn_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
	}

	/**
	 * Opens settings with the stage-list extra set; the tests use 9 for the switch checks, while 0
	 * and 3 block the POS reset.
	 */
	private static SettingActivity openWith(int previous) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_extra_stage_list), previous);
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static CheckBox toggle(Activity activity, AppSettings setting) {
		return activity.findViewById(setting.getId()).findViewById(R.id.toggle_switch);
	}

	/**
	 * HIDDEN_WORD and HIDDEN_DETAIL start off, and every other setting starts on.
	 */
	private static boolean byDefault(AppSettings setting) {
		return setting != AppSettings.HIDDEN_WORD && setting != AppSettings.HIDDEN_DETAIL;
	}

	/**
	 * Runs the main looper's pending tasks so dialogs and broadcast effects take place before
	 * assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void savePosLogin() {
		// Writes the three parts of a POS login that assertPosLoginKept checks: token and lockId,
		// the encrypted ID, and the login flag.
		context.getSharedPreferences("PosSettingsPreferences", 0).edit().putString("token", "t").putInt("lockId", 7).commit();
		ResourceEncoder.encryptedAES256GCM(context, context.getString(R.string.encrypted_id_key), "member");
		AppFixture.loginAsMember(context);
	}

	private void assertPosLoginKept(boolean kept) {
		assertEquals(kept, context.getSharedPreferences("PosSettingsPreferences", 0).contains("token"));
		// none is the fallback passed to the decryption call, which comes back once the stored ID
		// is gone.
		assertEquals(kept ? "member" : "none",
				ResourceEncoder.decryptedAES256GCM(context, context.getString(R.string.encrypted_id_key), "none"));
		assertEquals(kept, context.getSharedPreferences("ApplicationInfoPreferences", 0).getBoolean("pref_pos_login_success", false));
	}

	private static Dialog resetDialog(Activity activity) {
		// If the latest dialog is the same object before and after the click, no dialog opened,
		// and the method returns null.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.setting_pos_reset).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == before ? null : dialog;
	}

	@Test
	public void settingsFromTopSaveSwitchesShowHelpAndResetPos() {
		savePosLogin();
		SettingActivity setting = openFromTop();
		String[] labels = setting.getResources().getStringArray(R.array.setting_list);
		for (AppSettings s : AppSettings.values()) {
			View row = setting.findViewById(s.getId());
			// Labels are indexed by ordinal, so the order of setting_list must match the order of
			// the enum.
			assertEquals(labels[s.ordinal()], ((TextView) row.findViewById(R.id.txt_line)).getText().toString());
			assertEquals(byDefault(s), toggle(setting, s).isChecked());
		}
		toggle(setting, AppSettings.SHOW_DETAIL).performClick();
		// The fallback is true, so reading false proves the click wrote the value.
		assertFalse(settings.getBoolean(AppSettings.SHOW_DETAIL.toString(), true));

		setting.findViewById(AppSettings.SOUND_EFFECT.getId()).findViewById(R.id.help).performClick();
		idle();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.setting_sound_effect_title),
				((TextView) help.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(setting.getString(R.string.setting_sound_effect_text),
				((TextView) help.findViewById(R.id.dialog1)).getText().toString());
		help.findViewById(R.id.dialog_close).performClick();
		idle();
		assertFalse(help.isShowing());

		// INVISIBLE when opened from the top screen means the reset is allowed.
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.can_not_reset).getVisibility());
		Dialog ask = resetDialog(setting);
		assertEquals(setting.getString(R.string.label_reset_dialog_message),
				((TextView) ask.findViewById(R.id.test_top_dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_btn_cancel).performClick();
		idle();
		assertPosLoginKept(true);
		resetDialog(setting).findViewById(R.id.dialog_btn_ok).performClick();
		idle();
		assertPosLoginKept(false);
	}

	@Test
	public void eachRowKeepsItsOwnKeyAndHelpAndTheScreenShowsWhatWasSaved() {
		SettingActivity setting = openWith(9);
		for (AppSettings s : AppSettings.values()) {
			setting.findViewById(s.getId()).findViewById(R.id.help).performClick();
			idle();
			Dialog help = ShadowDialog.getLatestDialog();
			String row = setting.getResources().getResourceEntryName(s.getId());
			// The help text is found by name: the row id's entry name plus _text, so a row whose
			// id is named x reads string x_text.
			assertEquals(setting.getString(setting.getResources().getIdentifier(row + "_text", "string", setting.getPackageName())),
					((TextView) help.findViewById(R.id.dialog1)).getText().toString());
			help.findViewById(R.id.dialog_close).performClick();
			idle();
			toggle(setting, s).performClick();
			for (AppSettings other : AppSettings.values()) {
				// Toggles accumulate: after the setting with ordinal k is toggled, every setting
				// with ordinal up to k differs from its default and the rest do not; after ordinal
				// 1, settings 0 and 1 are flipped.
				boolean changed = other.ordinal() <= s.ordinal();
				assertEquals(other + " after " + s, byDefault(other) != changed,
						settings.getBoolean(other.toString(), byDefault(other)));
			}
		}
		SettingActivity again = openWith(9);
		for (AppSettings s : AppSettings.values()) {
			// A fresh screen shows every switch flipped from its default, read back from the saved
			// values.
			assertEquals(!byDefault(s), toggle(again, s).isChecked());
		}
	}

	@Test
	public void soundEffectSwitchIsBroadcastAndOpenScreensFollowIt() {
		ActivityController<TopActivity> topScreen = Robolectric.buildActivity(TopActivity.class).setup();
		// Pausing and resuming takes Top through resume once more before the broadcast.
		topScreen.pause().resume();
		TopActivity top = topScreen.get();
		WordListSettingActivity wordList = Robolectric.buildActivity(WordListSettingActivity.class).setup().get();
		SettingActivity setting = openWith(9);
		toggle(setting, AppSettings.SOUND_EFFECT).performClick();
		idle();
		// After idle, the settings screen, Top and the word list screen have all taken the new
		// value.
		assertFalse(setting.mSettingPlaySoundEffect);
		assertFalse(top.mSettingPlaySoundEffect);
		assertFalse(wordList.mSettingPlaySoundEffect);
		toggle(setting, AppSettings.SOUND_EFFECT).performClick();
		idle();
		assertTrue(top.mSettingPlaySoundEffect);
		assertTrue(wordList.mSettingPlaySoundEffect);
		assertTrue(settings.getBoolean(AppSettings.SOUND_EFFECT.toString(), false));
		// Top's receiver, registered again on each resume, is gone once Top is destroyed
		topScreen.destroy();
		// Receivers whose class name starts with TopActivity's name, such as its inner classes,
		// count as Top's.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver.getClass().getName().startsWith(TopActivity.class.getName()));
		}
	}

	@Test
	public void posResetRunsOnlyFromTop() {
		savePosLogin();
		// Opened with 0 or 3, the screen shows can_not_reset, the reset row opens no dialog and
		// the POS login stays stored.
		for (int fromTestSettings : new int[] {0, 3}) {
			SettingActivity setting = openWith(fromTestSettings);
			assertEquals(View.VISIBLE, setting.findViewById(R.id.can_not_reset).getVisibility());
			assertNull(resetDialog(setting));
			assertPosLoginKept(true);
		}
	}
}
