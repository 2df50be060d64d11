/*
 * Exercises the POS features of the top screen against PosServerStub, a local server reached
 * through AppFixture.useProxy that refuses every login and logout. Dialogs replace one another as
 * their buttons are clicked. The shown helper therefore polls ShadowDialog for the newest showing
 * dialog that holds a given view, and text reads a TextView from it. The logged-in tests write the
 * encrypted credentials, the login flag and the downloaded POS state themselves before building
 * any screen.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.DatabaseOpenHelper;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.db.DatabaseWriteAccesser;
import com.alvodex.BW4002.model.ResourceEncoder;
import com.alvodex.BW4002.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.PosServerStub;

/**
 * The POS jobs from the top screen against the POS server's stand-in, which refuses every login:
 * the login and failure dialogs, the stored-credential login, and POS mode behind the login (state
 * set by test code, as a good login leaves it).
 */
@RunWith(RobolectricTestRunner.class)
public class PosTest {
	/**
	 * The POS server, started on a free port before each test and stopped after it.
	 */
	private PosServerStub pos;
	private Context context;

	@Before
	public void setUp() throws Exception {
		pos = PosServerStub.start(0);
		AppFixture.useProxy(pos.port());
		SQLiteDatabase.create(null).close();
		context = RuntimeEnvironment.getApplication();
		AppFixture.installData(context);
	}

	@After
	public void tearDown() {
		pos.stop();
	}

	@Test
	public void loginDialogShowsTheRefusalItsCauseAndNotAMember() throws Exception {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		top.findViewById(R.id.top_btn_pos).performClick();
		Dialog login = shown(R.id.pos_input_id);
		((EditText) login.findViewById(R.id.pos_input_id)).setText("member01");
		((EditText) login.findViewById(R.id.pos_input_pass)).setText("secret");
		login.findViewById(R.id.pos_login_button).performClick();
		// The first refusal shows the e0101 title and subtitle, and the login dialog is closed by
		// the time the failure dialog shows.
		Dialog failed = shown(R.id.pos_failed_dialog_title);
		assertFalse(login.isShowing());
		assertEquals(top.getString(R.string.pos_error_title_e0101), text(failed, R.id.pos_failed_dialog_title));
		assertEquals(top.getString(R.string.pos_error_subtitle_e0101), text(failed, R.id.pos_failed_dialog_sub_title));

		// The cause button opens a dialog with cause and measure texts; closing it brings back a
		// failure dialog with the same e0101 title.
		failed.findViewById(R.id.pos_cause_button).performClick();
		Dialog cause = shown(R.id.pos_cause_message);
		assertEquals(top.getString(R.string.pos_error_cause_e0101), text(cause, R.id.pos_cause_message));
		assertEquals(top.getString(R.string.pos_error_measure_e0101), text(cause, R.id.pos_measure_message));
		cause.findViewById(R.id.pos_cause_close_button).performClick();
		failed = shown(R.id.pos_failed_dialog_title);
		assertEquals(top.getString(R.string.pos_error_title_e0101), text(failed, R.id.pos_failed_dialog_title));

		failed.findViewById(R.id.pos_retry_button).performClick();
		login = shown(R.id.pos_input_id);
		// The second attempt, made without typing into the new dialog, is refused with the e0102
		// title instead of e0101.
		login.findViewById(R.id.pos_login_button).performClick();
		failed = shown(R.id.pos_failed_dialog_title);
		assertEquals(top.getString(R.string.pos_error_title_e0102), text(failed, R.id.pos_failed_dialog_title));
		failed.findViewById(R.id.pos_close_button).performClick();
		AppFixture.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After only refusals, the login-success flag in ApplicationInfoPreferences stays false.
		assertFalse(context.getSharedPreferences("ApplicationInfoPreferences", 0).getBoolean("pref_pos_login_success", false));

		top.findViewById(R.id.top_btn_pos).performClick();
		// The toushin button closes the login dialog and switches the top screen to its non-POS
		// layout: the POS and test buttons are gone, and the non-POS test button and learning
		// state are visible.
		shown(R.id.pos_input_id).findViewById(R.id.pos_toushin_button).performClick();
		AppFixture.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, top.findViewById(R.id.top_btn_pos).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.top_btn_test).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.top_btn_test_non_pos).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.text_learning_state).getVisibility());
	}

	@Test
	public void storedCredentialsLogInWithoutTheDialogUntilPosReset() throws Exception {
		// Stores the encrypted ID and password under their resource keys and marks them as
		// encrypted; with these in place the POS button logs in from the stored values.
		ResourceEncoder.encryptedAES256GCM(context, context.getString(R.string.encrypted_id_key), "member01");
		ResourceEncoder.encryptedAES256GCM(context, context.getString(R.string.encrypted_pw_key), "secret");
		context.getSharedPreferences("PosSettingsPreferences", 0).edit()
				.putBoolean(context.getString(R.string.is_encrypted_bool_key), true).commit();
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
		TopActivity top = controller.get();
		top.findViewById(R.id.top_btn_pos).performClick();
		Dialog failed = shown(R.id.pos_failed_dialog_title);
		assertEquals(top.getString(R.string.pos_error_title_e0101), text(failed, R.id.pos_failed_dialog_title));
		// No dialog shown so far held the ID field, so the login dialog was never opened.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertEquals(null, d.findViewById(R.id.pos_input_id));
		}
		failed.findViewById(R.id.pos_close_button).performClick();
		AppFixture.waitUntil(() -> !failed.isShowing());

		top.findViewById(R.id.top_btn_setting).performClick();
		// The top screen is paused and stopped as leaving it for settings would do, and the
		// restart and resume below bring it back.
		controller.pause().stop();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(top).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.setting_pos_reset).performClick();
		// After the reset is confirmed, the POS button opens the login dialog again, which shows
		// the stored credentials no longer apply.
		shown(R.id.dialog_btn_ok).findViewById(R.id.dialog_btn_ok).performClick();
		setting.finish();
		controller.restart().resume();
		top.findViewById(R.id.top_btn_pos).performClick();
		shown(R.id.pos_input_id);
	}

	@Test
	public void posModeTestSavesPosStateAndHistoryAndEachLogoutIsRefused() throws Exception {
		AppFixture.loginAsMember(context);
		AppFixture.installMedia(context, 1, 100);
		// Every MediaPlayer source reports a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		context.getSharedPreferences("AppSettingsPreferences", 0).edit().putBoolean(AppSettings.SHOW_DETAIL.toString(), false).commit();
		context.getSharedPreferences("PREVIOUS_RESULT", 0).edit().putInt("GROUP1", 0).putInt("GROUP2", 0).putInt("GROUP3", 0).commit();
		ArrayList<Map<String, String>> state = new ArrayList<>();
		// POS state rows for questions 101 to 103: flg 1 for 101 and 102, and 3 for 103, saved as
		// downloaded POS data.
		for (int no = 101; no <= 103; no++) {
			Map<String, String> row = new HashMap<>();
			row.put("no", String.valueOf(no));
			row.put("flg", no == 103 ? "3" : "1");
			state.add(row);
		}
		new DatabaseWriteAccesser().savePosDownloadData(context, state);
		Robolectric.buildActivity(TopActivity.class).setup();
		// As the success dialog of a good login opens it.
		Intent intent = new Intent(context, StageListActivity.class)
				.putExtra(context.getString(R.string.intent_extra_stage_list), 3);
		ActivityController<StageListActivity> first = Robolectric.buildActivity(StageListActivity.class, intent).setup();
		StageListActivity stages = first.get();
		// The clear count is zero-padded to four digits.
		assertEquals("0002", ((TextView) stages.findViewById(R.id.stage_list_clear_count)).getText().toString());
		// A clickable stage far down the list can be opened in POS mode.
		View stage40 = stages.findViewById(R.id.stage_list_round_8).findViewById(R.id.stage_list_stage_5);
		assertTrue(stage40.findViewById(R.id.stage_list_stage_layout).hasOnClickListeners());
		// The header button offers the POS top; the logout it starts is refused, and yes on the
		// refusal finishes the stage list.
		stages.findViewById(R.id.header_btn_right).performClick();
		shown(R.id.pos_top_button).findViewById(R.id.pos_top_button).performClick();
		Dialog refused = shown(R.id.text_dialog_message);
		assertEquals(stages.getString(R.string.dialog_pos_error_login), text(refused, R.id.text_dialog_message));
		refused.findViewById(R.id.pos_yes_button).performClick();
		assertTrue(stages.isFinishing());
		// The first list is taken through its whole lifecycle before a second one is built from
		// the same intent.
		first.pause().stop().destroy();

		ActivityController<StageListActivity> list = Robolectric.buildActivity(StageListActivity.class, intent).setup();
		stages = list.get();
		TestSettingActivity setting = openStage1(stages).get();
		setting.findViewById(R.id.header_btn_right).performClick();
		shown(R.id.pos_top_button).findViewById(R.id.pos_top_button).performClick();
		// No on the refusal leaves the test settings screen open, so the test can start from it.
		shown(R.id.text_dialog_message).findViewById(R.id.pos_no_button).performClick();
		setting.findViewById(R.id.btn_start).performClick();
		TestActivity test = TestFlowTest.countedDown(Robolectric.buildActivity(TestActivity.class, shadowOf(setting).getNextStartedActivity()));
		// The question shown first is answered wrong and the next one right; the nine more right
		// answers make ten questions, giving history counts of 10, 9 and 1.
		int wrong = test.mPagerAdapter.getCurrentNumber();
		TestFlowTest.answer(test, false);
		int right = test.mPagerAdapter.getCurrentNumber();
		for (int i = 2; i <= 10; i++) {
			TestFlowTest.answer(test, true);
		}
		Robolectric.buildActivity(TestResultActivity.class, shadowOf(test).getNextStartedActivity()).setup();
		// The wrong answer leaves POS state 2 and the right one 3.
		assertEquals("2", posState(wrong));
		assertEquals("3", posState(right));
		ArrayList<Map<String, String>> history = DatabaseReadAccesser.getHistoryData(context);
		assertEquals(Arrays.asList("10", "9", "1"), Arrays.asList(history.get(0).get("q_count"),
				history.get(0).get("right_count"), history.get(0).get("wrong_count")));

		list.pause().resume();
		stages.findViewById(R.id.header_btn_right).performClick();
		// From the stage list, yes and then no on the refusal keeps the list open, and history
		// still has the one row from the test.
		shown(R.id.pos_yes_button).findViewById(R.id.pos_yes_button).performClick();
		Dialog error = shown(R.id.text_dialog_message);
		assertEquals(stages.getString(R.string.dialog_pos_error_login), text(error, R.id.text_dialog_message));
		error.findViewById(R.id.pos_no_button).performClick();
		AppFixture.waitUntil(() -> !error.isShowing());
		assertFalse(stages.isFinishing());
		assertEquals(1, DatabaseReadAccesser.getHistoryData(context).size());

		setting = openStage1(stages).get();
		setting.findViewById(R.id.header_btn_right).performClick();
		shown(R.id.pos_yes_button).findViewById(R.id.pos_yes_button).performClick();
		// Yes on the refusal from test settings starts the top screen with
		// FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing top screen are cleared.
		shown(R.id.text_dialog_message).findViewById(R.id.pos_yes_button).performClick();
		Intent top = shadowOf(setting).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	private ActivityController<TestSettingActivity> openStage1(StageListActivity stages) {
		// Stage 1 of round 1 is opened, and the test settings screen is built from the intent it
		// records.
		stages.findViewById(R.id.stage_list_round_1).findViewById(R.id.stage_list_stage_1)
				.findViewById(R.id.stage_list_stage_layout).performClick();
		return Robolectric.buildActivity(TestSettingActivity.class, shadowOf(stages).getNextStartedActivity()).setup();
	}

	private String posState(int number) {
		// Reads pos_learning_state for one question number through a new readable database,
		// closing the cursor and database before returning; the row is expected to exist.
		SQLiteDatabase db = new DatabaseOpenHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select pos_learning_state from question_data where number = ?", new String[] { String.valueOf(number) });
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}

	/** Waits until the newest shown dialog holds the view and returns it. */
	static Dialog shown(int viewId) throws InterruptedException {
		// The dialog is fetched again after the wait, so the caller gets the one that met the
		// condition.
		AppFixture.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(viewId) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}
}
