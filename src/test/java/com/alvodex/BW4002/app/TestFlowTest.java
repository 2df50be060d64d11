/*
 * Drives the test-mode screens under Robolectric, from the top screen's test button through the
 * stage list and test settings to the timed test and its result screen, and checks views, started
 * intents, preferences and database columns along the way. Each test seeds state first:
 * question_data rows through sql(), saved setting choices through previous() and app settings
 * through setting(). It then clicks through the screens and hands each started Intent to the next
 * activity it builds, because Robolectric records started activities but does not launch them.
 * Time moves only when idle() or idleFor() runs the main looper, so countdowns, answer animations
 * and the test timer advance exactly as far as a test asks.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.bean.TestResultData;
import com.alvodex.BW4002.db.DatabaseOpenHelper;
import com.alvodex.BW4002.db.DatabaseReadAccesser;
import com.alvodex.BW4002.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The test screens as a user reaches them from the top screen: stage list in test mode, test settings,
 * the test itself and its result.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFlowTest {
	private Application app;
	/**
	 * Counts every media source Robolectric's MediaPlayer is asked about, through the provider set
	 * in setUp; tests read it to count the clips played so far.
	 */
	private int playedClips;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Opens and closes an in-memory database before the fixture writes its data.
		SQLiteDatabase.create(null).close();
		AppFixture.installData(app);
		// Every clip reports a 100 ms duration and no preparation delay, so playback never holds
		// up the looper-driven timing below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			playedClips++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	@Test
	public void topTestButtonOpensStageSettingsWithRestoredChoices() {
		// Numbers 1 to 7 get state 3, which the settings screen counts as mastered, giving the
		// "007" below.
		sql("update question_data set local_learning_state = 3 where number <= 7");
		// Saved choices 1, 2 and 2 should come back as the checked button of each of the three
		// radio groups.
		previous(1, 2, 2);
		TestSettingActivity setting = openSetting(1);

		assertEquals("STAGE 01（", text(setting, R.id.kind_of_test));
		assertEquals("007", text(setting, R.id.master_num));
		assertEquals("／100語）", text(setting, R.id.problen_num));
		assertEquals(R.id.group1_radio1, ((RadioGroup) setting.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertEquals(R.id.group2_radio2, ((RadioGroup) setting.findViewById(R.id.radioGroup2)).getCheckedRadioButtonId());
		assertEquals(R.id.group3_radio2, ((RadioGroup) setting.findViewById(R.id.radioGroup3)).getCheckedRadioButtonId());
		// Stage 1 has 100 words and 7 are mastered, so this option offers the other 100 - 7 = 93.
		assertEquals("All 93 questions", text(setting, R.id.group2_radio3));

		setting.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), next(setting).getComponent().getClassName());
	}

	@Test
	public void startWithNoMatchingQuestionShowsDialogThenStartsTest() {
		// In fresh fixture data these saved choices match no question, so Start must refuse.
		previous(2, 3, 0);
		TestSettingActivity setting = openSetting(1);
		View start = setting.findViewById(R.id.btn_start);

		start.performClick();
		idle();
		// Start shows the alert instead of opening the test, and keeps itself disabled until the
		// alert is dismissed, which blocks a second click.
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(start.isEnabled());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("条件と一致する問題が見つかりませんでした", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(start.isEnabled());

		((RadioGroup) setting.findViewById(R.id.radioGroup1)).check(R.id.group1_radio0);
		start.performClick();
		Intent test = next(setting);
		assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(1, test.getIntExtra(app.getString(R.string.intent_extra_selected_num), 0));
		assertEquals(0, app.getSharedPreferences("PREVIOUS_RESULT", 0).getInt("GROUP1", -1));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void testCountsDownJudgesEachPageAndOpensResult() throws Exception {
		// Gives the test screen the clips it plays during the countdown and on the voice button.
		AppFixture.installMedia(app, 1, 100);
		// With HIDDEN_WORD on, each page starts with a cover that a tap removes.
		setting(AppSettings.HIDDEN_WORD, true);
		previous(0, 0, 1);
		// Stops short of visible() so the countdown view can be checked before it runs.
		ActivityController<TestActivity> controller = testController(1).create().start().resume();
		TestActivity test = controller.get();
		assertEquals(View.VISIBLE, test.findViewById(R.id.contdown_view).getVisibility());
		assertFalse(test.isTestStart());
		// A stage test has 10 questions and a limit of 01:00.
		assertEquals("10問中", text(test, R.id.test_question_max));
		assertEquals("01:00", text(test, R.id.txt_limit_time));
		controller.visible();
		// Without this the window never counts as visible, and the countdown and timer would not
		// run.
		showWindow(test);
		// After the 3000 ms countdown the test has started, the countdown view is gone and exactly
		// one clip has played.
		idleFor(3000);
		assertTrue(test.isTestStart());
		assertEquals(View.GONE, test.findViewById(R.id.contdown_view).getVisibility());
		assertEquals(1, playedClips);

		String remaining = text(test, R.id.test_timer);
		idleFor(1000);
		// The timer counts down: "00:59" parses to 59 seconds, and one second later it must read
		// 58.
		assertEquals(seconds(remaining) - 1, seconds(text(test, R.id.test_timer)));

		int first = test.mPagerAdapter.getCurrentNumber();
		View page = current(test);
		assertEquals(word(first)[0], text(page, R.id.test_word));
		// The right choice shows the word's choice1 column.
		assertEquals(word(first)[1], choiceText(option(page, true)));
		assertTrue(((ImageView) page.findViewById(R.id.test_hatsuon)).getDrawable() != null);
		assertTrue(((ImageView) option(page, false).getChildAt(0)).getDrawable() != null);
		// Tapping the cover hides it after a 300 ms step.
		page.findViewById(R.id.test_hiding).performClick();
		idleFor(300);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.test_hiding).getVisibility());
		// The voice button plays the word again, which makes the second clip.
		page.findViewById(R.id.test_tap_voice).performClick();
		idleFor(300);
		assertEquals(2, playedClips);

		// The header button asks before quitting; cancel closes the dialog and leaves the test
		// running.
		test.findViewById(R.id.header_btn).performClick();
		idle();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.test_dialog_title), text(quit, R.id.test_top_dialog_message));
		quit.findViewById(R.id.dialog_btn_cancel).performClick();
		idle();
		assertFalse(quit.isShowing());

		// Right answer: the mark shows img_correct_l and the chosen option turns
		// btn_select_correct.
		option(page, true).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.test_correct).getVisibility());
		assertEquals(R.drawable.img_correct_l, drawableId(page.findViewById(R.id.test_correct)));
		assertEquals(R.drawable.btn_select_correct, backgroundId(option(page, true)));
		idleFor(700);
		// After 700 ms the mark becomes a right arrow and the footer appears, as SHOW_DETAIL is
		// still on.
		assertEquals(R.drawable.img_right_arrow, drawableId(page.findViewById(R.id.test_correct)));
		assertEquals(View.VISIBLE, test.findViewById(R.id.test_footer).getVisibility());
		detail(test, first, R.id.footer_test_detail_l);
		// The count stays at 1 until the arrow is tapped, which moves to question 2 after another
		// 700 ms.
		assertEquals("1", text(test, R.id.test_question_count));
		page.findViewById(R.id.test_correct).performClick();
		idleFor(700);
		assertEquals("2", text(test, R.id.test_question_count));

		page = current(test);
		View wrong = option(page, false);
		wrong.performClick();
		assertEquals(R.drawable.img_wrong_l, drawableId(page.findViewById(R.id.test_correct)));
		// Wrong answer: the chosen option is btn_select_on and the right one is still highlighted
		// as correct.
		assertEquals(R.drawable.btn_select_on, backgroundId(wrong));
		assertEquals(R.drawable.btn_select_correct, backgroundId(option(page, true)));
		idleFor(700);
		// Leaving the detail by the right footer button moves straight to question 3, with no
		// arrow tap needed.
		detail(test, test.mPagerAdapter.getCurrentNumber(), R.id.footer_test_detail_r);
		assertEquals("3", text(test, R.id.test_question_count));
		// With SHOW_DETAIL off, each answer moves to the next page after 700 ms with no footer or
		// arrow.
		setting(AppSettings.SHOW_DETAIL, false);
		int passed = test.mPagerAdapter.getCurrentNumber();
		// A pass counts as a wrong answer on the result, checked below through the passed number.
		current(test).findViewById(R.id.test_pass).performClick();
		idleFor(300);
		for (int i = 4; i <= 10; i++) {
			option(current(test), true).performClick();
			idleFor(700);
		}

		// Answering the tenth question starts the result screen and finishes the test.
		Intent result = next(test);
		assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
		assertTrue(test.isFinishing());
		ArrayList<TestResultData> answers = answers(result);
		assertEquals(10, answers.size());
		assertTrue(answers.get(0).isCorrect());
		assertFalse(answers.get(1).isCorrect());
		assertFalse(answers.get(2).isCorrect());
		assertEquals(passed, answers.get(2).getNumber());
		assertEquals(word(first)[1], answers.get(0).getMean());
		assertFalse(result.getBooleanExtra("is_time_over", true));
	}

	@Test
	public void resultSavesAnswersOpensDetailRetestsWrongOnesAndGoesTop() throws Exception {
		AppFixture.installMedia(app, 1, 100);
		// SHOW_DETAIL off lets answer() move on without opening the footer detail.
		setting(AppSettings.SHOW_DETAIL, false);
		previous(0, 0, 0);
		TestActivity test = startTest(1);
		int wrong = test.mPagerAdapter.getCurrentNumber();
		answer(test, false);
		int right = test.mPagerAdapter.getCurrentNumber();
		for (int i = 2; i <= 10; i++) {
			answer(test, true);
		}
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, next(test)).setup().get();
		ListView list = result.findViewById(R.id.test_result_list_view);
		assertEquals(10, list.getAdapter().getCount());
		// The result screen writes states as it opens: from state 0, the wrong answer gets 1 and
		// the right one 2.
		assertEquals(1, column("local_learning_state", wrong));
		assertEquals(2, column("local_learning_state", right));

		// Row 1 opens the word detail with its position and the list of all result numbers.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = next(result);
		assertEquals(WordListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("from_result", false));
		assertEquals(1, detail.getIntExtra("SELECT_NUMBER", -1));
		assertEquals(right, (int) detail.getIntegerArrayListExtra("NUMBER_LIST").get(1));
		// Marks the word in the database while the detail is open, so the refresh on return has
		// something to find.
		sql("update question_data set local_my_check = 1 where number = " + right);
		// Delivering the detail's result makes the result screen reload its my-word marks.
		shadowOf(result).receiveResult(detail, 0, null);
		assertTrue(((TestResultData) list.getAdapter().getItem(1)).isCheck());

		result.findViewById(R.id.footer_btn_retest).performClick();
		Intent retest = next(result);
		// The retest carries only the number answered wrong.
		assertEquals(Arrays.asList(wrong), retest.getIntegerArrayListExtra(TestActivity.RE_TEST_KEY));
		TestActivity again = countedDown(Robolectric.buildActivity(TestActivity.class, retest));
		assertEquals(wrong, again.mPagerAdapter.getCurrentNumber());
		// A retest with one question ends after one answer; its result is flagged as a retest.
		answer(again, true);
		Intent second = next(again);
		assertTrue(second.getBooleanExtra("is_retest", false));
		TestResultActivity last = Robolectric.buildActivity(TestResultActivity.class, second).setup().get();
		// The retest's right answer moves state 1 to 2.
		assertEquals(2, column("local_learning_state", wrong));
		// A retest's result screen hides its own retest button.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.footer_btn_retest).getVisibility());
		last.findViewById(R.id.footer_btn_top_2).performClick();
		Intent top = next(last);
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void clearedStagesOpenRoundAndWholeRangeTestsBehindLogin() throws Exception {
		// Round and whole-range tests are used here as a logged-in member.
		AppFixture.loginAsMember(app);
		AppFixture.installMedia(app, 1, 4002);
		setting(AppSettings.SHOW_DETAIL, false);
		// Numbers up to 499 are mastered and 500 is at state 2, so stage 5 (401 to 500) has one
		// unmastered word.
		sql("update question_data set local_learning_state = 3 where number < 500");
		sql("update question_data set local_learning_state = 2 where number = 500");
		SharedPreferences.Editor flags = app.getSharedPreferences("round_clear_decision", 0).edit();
		for (int stage = 1; stage <= 40; stage++) {
			// Every stage counts as cleared except stage 5.
			flags.putBoolean("local_stage" + stage, stage != 5);
		}
		flags.commit();
		StageListActivity list = openList();
		// With stage 5 uncleared, the round 1 button and the whole-range button open nothing.
		list.findViewById(R.id.stage_list_round_1).findViewById(R.id.stage_list_round_img).performClick();
		list.findViewById(R.id.stage_list_all_round).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		previous(1, 3, 0);
		TestActivity test = startTest(5);
		// Only number 500 matches the saved choices, so the test has one question.
		assertEquals("1問中", text(test, R.id.test_question_max));
		answer(test, true);
		// Answering right moves 500 from state 2 to 3; the result screen then sets stage 5's flag
		// and, with all of stages 1 to 5 cleared, round 1's.
		Robolectric.buildActivity(TestResultActivity.class, next(test)).setup();
		assertTrue(flag("local_stage5"));
		assertTrue(flag("local_round1"));

		list = openList();
		// Now round 1 and the whole range open their settings screens.
		list.findViewById(R.id.stage_list_round_1).findViewById(R.id.stage_list_round_img).performClick();
		TestSettingActivity round = Robolectric.buildActivity(TestSettingActivity.class, next(list)).setup().get();
		assertEquals("ROUND 1（", text(round, R.id.kind_of_test));
		previous(1, 3, 0);
		list = openList();
		list.findViewById(R.id.stage_list_all_round).performClick();
		TestSettingActivity all = Robolectric.buildActivity(TestSettingActivity.class, next(list)).setup().get();
		assertEquals("All range（", text(all, R.id.kind_of_test));
		assertEquals("100 questions", text(all, R.id.group2_radio3));
		all.findViewById(R.id.btn_start).performClick();
		TestActivity whole = countedDown(Robolectric.buildActivity(TestActivity.class, next(all)));
		assertEquals("全範囲", text(whole, R.id.header_title));
		assertEquals("100問中", text(whole, R.id.test_question_max));

		// The back key asks before leaving; OK goes to the top screen.
		whole.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals(TopActivity.class.getName(), next(whole).getComponent().getClassName());
	}

	/** Auto registration makes a wrongly answered or passed word a my word, and only when it is on. */
	@Test
	public void wrongAnswersAndPassesBecomeMyWordsOnlyWithAutoRegistration() throws Exception {
		AppFixture.installMedia(app, 1, 100);
		setting(AppSettings.SHOW_DETAIL, false);
		// The setting is read again at each answer: off for the first wrong answer, on from the
		// second.
		setting(AppSettings.AUTO_REGISTRATION, false);
		previous(0, 0, 0);
		TestActivity test = startTest(1);
		int[] numbers = new int[3];
		numbers[0] = test.mPagerAdapter.getCurrentNumber();
		answer(test, false);
		setting(AppSettings.AUTO_REGISTRATION, true);
		numbers[1] = test.mPagerAdapter.getCurrentNumber();
		answer(test, false);
		numbers[2] = test.mPagerAdapter.getCurrentNumber();
		// The pass is registered like a wrong answer.
		current(test).findViewById(R.id.test_pass).performClick();
		idleFor(300);
		for (int i = 4; i <= 10; i++) {
			answer(test, true);
		}
		ArrayList<TestResultData> answers = answers(next(test));
		for (int i = 0; i < 3; i++) {
			assertFalse(answers.get(i).isCorrect());
			// Only the answers given with the setting on are checked and stored as my words; the
			// right answer at index 3 is not.
			assertEquals(i > 0, answers.get(i).isCheck());
			assertEquals(i > 0 ? 1 : 0, column("local_my_check", numbers[i]));
		}
		assertFalse(answers.get(3).isCheck());
	}

	/** updateTestResult's state changes: local and POS codes, and the POS history row. */
	@Test
	public void resultWritesLocalOrPosStatesAndPosHistory() {
		// number, state before, correct, state after
		int[][] local = { { 1, 0, 1, 2 }, { 2, 1, 1, 2 }, { 3, 2, 1, 3 }, { 4, 3, 1, 3 }, { 5, 0, 0, 1 }, { 6, 3, 0, 1 } };
		// With the POS stage-list code, a right answer gives 3 from 0 or 2 and 1 from 1, 3 or 4,
		// and a wrong one gives 2.
		int[][] pos = { { 11, 0, 1, 3 }, { 12, 2, 1, 3 }, { 13, 1, 1, 1 }, { 14, 3, 1, 1 }, { 15, 4, 1, 1 }, { 16, 0, 0, 2 },
				{ 17, 1, 0, 2 } };
		// The same rows as a local run: right gives 2 from 0 or 1 and 3 from 2 or 3, and wrong
		// gives 1.
		result(2, 1, false, false, local);
		result(2, 1, true, false, pos);
		for (int[] row : local) {
			assertEquals(row[3], column("local_learning_state", row[0]));
		}
		for (int[] row : pos) {
			assertEquals(row[3], column("pos_learning_state", row[0]));
			// A POS run leaves the local column at its fixture value 0.
			assertEquals(0, column("local_learning_state", row[0]));
		}
		ArrayList<Map<String, String>> history = DatabaseReadAccesser.getHistoryData(app);
		// The history holds one row, from the POS run: 7 questions, 5 right (numbers 11 to 15) and
		// 2 wrong.
		assertEquals(1, history.size());
		assertEquals(Arrays.asList("7", "5", "2"), Arrays.asList(history.get(0).get("q_count"),
				history.get(0).get("right_count"), history.get(0).get("wrong_count")));
	}

	/** local_stageN, local_roundN and local_all follow fully learned ranges, and a time-over saves nothing. */
	@Test
	public void clearFlagsFollowFullyLearnedRanges() {
		// Everything is mastered except numbers 1 and 4002, which sit at state 2.
		sql("update question_data set local_learning_state = 3");
		sql("update question_data set local_learning_state = 2 where number in (1, 4002)");
		// Number 1 answered right becomes 3 and clears stage 1; number 101 answered wrong drops to
		// 1, so stage 2 and round 1 stay unset, and 4002 keeps stage 40 unset.
		result(1, 1, false, false, new int[][] { { 1, 2, 1 }, { 101, 3, 0 } });
		assertTrue(flag("local_stage1") && flag("local_stage3") && flag("local_stage5"));
		assertFalse(flag("local_stage2") || flag("local_round1") || flag("local_stage40"));
		// 101 goes from 1 to 2, still unmastered, and 4002 goes to 3, which sets stage 40 and
		// round 8.
		result(0, 0, false, false, new int[][] { { 101, 1, 1 }, { 4002, 2, 1 } });
		assertTrue(flag("local_stage40") && flag("local_round8"));
		assertFalse(flag("local_stage2") || flag("local_all"));
		// The right answer would make 101 state 3, but a time-over saves nothing, so stage 2 stays
		// unset.
		result(2, 2, false, true, new int[][] { { 101, 2, 1 } });
		assertFalse(flag("local_stage2"));
		// Now 101 reaches 3, and with it stage 2, round 1 and the whole range are set.
		result(2, 2, false, false, new int[][] { { 101, 2, 1 } });
		assertTrue(flag("local_stage2") && flag("local_round1") && flag("local_all"));
	}

	@Test
	public void timeOverIsFlaggedAndKeepsTheOldStates() throws Exception {
		AppFixture.installMedia(app, 1, 100);
		setting(AppSettings.SHOW_DETAIL, false);
		previous(0, 0, 0);
		TestActivity test = startTest(1);
		answer(test, true);
		assertEquals(View.INVISIBLE, test.findViewById(R.id.test_timeover_text).getVisibility());
		// Runs past the 60 s limit; the test keeps going and shows the time-over notice.
		idleFor(61000);
		assertEquals(View.VISIBLE, test.findViewById(R.id.test_timeover_text).getVisibility());
		assertEquals("Time Over! ＋", text(test, R.id.test_timeover_text));
		for (int i = 2; i <= 10; i++) {
			answer(test, true);
		}
		Intent intent = next(test);
		assertTrue(intent.getBooleanExtra("is_time_over", false));
		TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
		for (TestResultData answer : answers(intent)) {
			// Every number keeps its state 0, including the first, which a normal right answer
			// would have made 2.
			assertEquals(0, column("local_learning_state", answer.getNumber()));
		}
		ListView list = result.findViewById(R.id.test_result_list_view);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.word_list_state).getVisibility());
		assertEquals(R.drawable.img_timeover, drawableId(result.findViewById(R.id.test_result_image_field)));
	}

	/** A stage-40 test has 102 questions: the my-word refresh after the detail must read all of them. */
	@Test
	public void myWordRefreshCoversAStage40ResultOf102Rows() {
		int[][] rows = new int[102][];
		for (int i = 0; i < 102; i++) {
			// Numbers 4002 down to 3901, the 102 words of stage 40, all answered right from state
			// 0.
			rows[i] = new int[] { 4002 - i, 0, 1 };
		}
		TestResultActivity result = result(2, 40, false, false, rows);
		// 3901 is the last row, index 101.
		sql("update question_data set local_my_check = 1 where number = 3901");
		ListView list = result.findViewById(R.id.test_result_list_view);
		list.performItemClick(list.getAdapter().getView(101, null, list), 101, 101);
		shadowOf(result).receiveResult(next(result), 0, null);
		assertTrue(((TestResultData) list.getAdapter().getItem(101)).isCheck());
		// Row 100, number 3902, stays unchecked, so the refresh matched rows by number.
		assertFalse(((TestResultData) list.getAdapter().getItem(100)).isCheck());
	}

	// ---- helpers

	/** Top → test button → stage list (test mode). */
	private StageListActivity openList() {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		top.findViewById(R.id.top_btn_test).performClick();
		return Robolectric.buildActivity(StageListActivity.class, next(top)).setup().get();
	}

	/** Top → test button → stage list (test mode) → the stage's button. */
	private TestSettingActivity openSetting(int stage) {
		StageListActivity list = openList();
		// Five stages per round: stage 7 gives round index (7 - 1) / 5 = 1, the second round, and
		// stage index (7 - 1) % 5 = 1 within it.
		View round = list.findViewById(new int[] { R.id.stage_list_round_1, R.id.stage_list_round_2, R.id.stage_list_round_3,
				R.id.stage_list_round_4, R.id.stage_list_round_5, R.id.stage_list_round_6, R.id.stage_list_round_7,
				R.id.stage_list_round_8 }[(stage - 1) / 5]);
		View stageView = round.findViewById(new int[] { R.id.stage_list_stage_1, R.id.stage_list_stage_2,
				R.id.stage_list_stage_3, R.id.stage_list_stage_4, R.id.stage_list_stage_5 }[(stage - 1) % 5]);
		stageView.findViewById(R.id.stage_list_stage_layout).performClick();
		return Robolectric.buildActivity(TestSettingActivity.class, next(list)).setup().get();
	}

	/** The stage's settings with the saved choices, then start; the countdown has run. */
	private TestActivity startTest(int stage) {
		return countedDown(testController(stage));
	}

	/**
	 * The window manager's "app visible" that a device gives a resumed activity's window and Robolectric
	 * leaves off; the test's Chronometer ticks only in a visible window.
	 */
	private static void showWindow(android.app.Activity activity) {
		Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
		ReflectionHelpers.callInstanceMethod(root, "handleAppVisibility", ClassParameter.from(boolean.class, true));
	}

	/**
	 * Returns the test screen's controller before any lifecycle step, so a caller can run the
	 * steps one at a time.
	 */
	private ActivityController<TestActivity> testController(int stage) {
		TestSettingActivity setting = openSetting(stage);
		setting.findViewById(R.id.btn_start).performClick();
		return Robolectric.buildActivity(TestActivity.class, next(setting));
	}

	/** The result screen as TestPagerAdapter opens it; rows are {number, state before, correct}. */
	private TestResultActivity result(int range, int num, boolean pos, boolean timeOver, int[][] rows) {
		ArrayList<TestResultData> list = new ArrayList<>();
		for (int[] row : rows) {
			TestResultData data = new TestResultData();
			data.setNumber(row[0]);
			data.setLearningState(row[1]);
			data.setCorrect(row[2] == 1);
			data.setMean(word(row[0])[1]);
			list.add(data);
		}
		Intent intent = new Intent(app, TestResultActivity.class);
		intent.putExtra("select_range", range);
		intent.putExtra(app.getString(R.string.intent_extra_selected_num), num);
		intent.putExtra("test_result_data", list);
		intent.putExtra("is_time_over", timeOver);
		intent.putExtra("is_retest", false);
		// The stage-list extra is 3 for a POS result and 0 for a local one.
		intent.putExtra(app.getString(R.string.intent_extra_stage_list), pos ? 3 : 0);
		return Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
	}

	/** The footer's one-page word detail of the question on screen, left by one of its footer buttons. */
	private static void detail(TestActivity test, int number, int button) {
		// The footer opens the detail after a 500 ms step.
		test.findViewById(R.id.test_footer).performClick();
		idleFor(500);
		Intent intent = next(test);
		assertTrue(intent.getBooleanExtra("is_one_page", false) && intent.getBooleanExtra("from_test", false));
		assertEquals(Arrays.asList(number), intent.getIntegerArrayListExtra("NUMBER_LIST"));
		WordListDetailActivity detail = Robolectric.buildActivity(WordListDetailActivity.class, intent).setup().get();
		detail.findViewById(button).performClick();
		idleFor(500);
		assertTrue(detail.isFinishing());
		// Hands the detail's result back to the test by hand, since Robolectric does not deliver
		// it; the test then reacts to the button used.
		shadowOf(test).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idleFor(700);
	}

	/**
	 * Answers the question on screen and waits the 700 ms the answer mark needs before the next
	 * page, when SHOW_DETAIL is off.
	 */
	static void answer(TestActivity test, boolean right) {
		option(current(test), right).performClick();
		idleFor(700);
	}

	/**
	 * Builds the activity through resume, makes its window visible and runs the 3000 ms countdown.
	 */
	static TestActivity countedDown(ActivityController<TestActivity> controller) {
		TestActivity test = controller.setup().get();
		showWindow(test);
		idleFor(3000);
		return test;
	}

	/**
	 * Reads one int column of a question row; a number with no row makes getInt fail, which fails
	 * the test.
	 */
	private int column(String name, int number) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app);
		Cursor c = helper.getReadableDatabase().rawQuery("select " + name + " from question_data where number = ?",
				new String[] { String.valueOf(number) });
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		helper.close();
		return value;
	}

	private boolean flag(String key) {
		return app.getSharedPreferences("round_clear_decision", 0).getBoolean(key, false);
	}

	/** The pager's page on screen. */
	private static View current(TestActivity test) {
		ViewGroup pager = test.findViewById(R.id.test_viewpager);
		// Pages are matched by the zero-padded number they show, so number 7 gives "0007"; the
		// pager holds more than the page on screen.
		String label = String.format("%04d", test.mPagerAdapter.getCurrentNumber());
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (label.equals(text(pager.getChildAt(i), R.id.test_number))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + label);
	}

	/** The right choice (tag 1), or a wrong one. */
	private static LinearLayout option(View page, boolean right) {
		for (int id : new int[] { R.id.test_select1, R.id.test_select2, R.id.test_select3, R.id.test_select4 }) {
			LinearLayout option = page.findViewById(id);
			if (((Integer) option.getTag() == 1) == right) {
				return option;
			}
		}
		throw new AssertionError();
	}

	private static String choiceText(LinearLayout option) {
		// Child 1 of a choice holds its text and child 0 its image.
		return ((TextView) option.getChildAt(1)).getText().toString();
	}

	/** word and choice1 of a number. */
	private String[] word(int number) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app);
		Cursor c = helper.getReadableDatabase().rawQuery("select word, choice1 from question_data where number = ?",
				new String[] { String.valueOf(number) });
		c.moveToFirst();
		String[] row = { c.getString(0), c.getString(1) };
		c.close();
		helper.close();
		return row;
	}

	private void setting(AppSettings key, boolean on) {
		// App settings are stored as booleans keyed by the enum's toString.
		app.getSharedPreferences("AppSettingsPreferences", 0).edit().putBoolean(key.toString(), on).commit();
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<TestResultData> answers(Intent result) {
		return (ArrayList<TestResultData>) result.getSerializableExtra("test_result_data");
	}

	private static int seconds(String time) {
		// Parses "mm:ss", so "01:00" gives 1 * 60 + 0 = 60 seconds.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	private static int drawableId(View image) {
		// Robolectric's shadow keeps the resource id each drawable was loaded from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static int backgroundId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void previous(int range, int count, int order) {
		// The three saved choices, one per radio group of the settings screen.
		app.getSharedPreferences("PREVIOUS_RESULT", 0).edit().putInt("GROUP1", range).putInt("GROUP2", count)
				.putInt("GROUP3", order).commit();
	}

	private void sql(String statement) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(app);
		helper.getWritableDatabase().execSQL(statement);
		helper.close();
	}

	private static Intent next(android.app.Activity activity) {
		// Each call takes the next recorded start, so successive calls walk the started screens in
		// order; a missing start fails the test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent != null);
		return intent;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
