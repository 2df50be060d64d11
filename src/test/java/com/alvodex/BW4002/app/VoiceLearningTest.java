/*
 * Drives voice learning under Robolectric for a logged-in member, from Top's voice button through
 * the stage list and the voice settings to the learning screen, and follows playback through the
 * clips MediaPlayer is given. media() stores each clip as a file whose content is its own name.
 * The provider set in setUp scans the cache directory whenever MediaPlayer asks about a source,
 * appends the content of each cache file it has not seen before to clips, records the uptime in
 * times, and reports each clip as 1000 ms long. play() then runs main-looper tasks until a given
 * number of clips has appeared, so tests can assert on the order and spacing of clips. learn()
 * keeps the controller of the learning screen it opened, so the next call leaves that screen
 * first.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.DatabaseOpenHelper;
import com.alvodex.BW4002.db.DatabaseReadAccesser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Voice learning as a member reaches it: Top, the stage list in voice mode, the voice settings, then the
 * learning screen playing the stored clips. Each clip lasts 1 s under Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceLearningTest {
	/**
	 * Round buttons of the stage list, indexed by round - 1.
	 */
	private static final int[] ROUNDS = {R.id.stage_list_round_1, R.id.stage_list_round_2, R.id.stage_list_round_3,
			R.id.stage_list_round_4, R.id.stage_list_round_5, R.id.stage_list_round_6, R.id.stage_list_round_7,
			R.id.stage_list_round_8};
	/**
	 * Stage buttons inside a round, indexed by stage - 1.
	 */
	private static final int[] STAGES = {R.id.stage_list_stage_1, R.id.stage_list_stage_2, R.id.stage_list_stage_3,
			R.id.stage_list_stage_4, R.id.stage_list_stage_5};
	/**
	 * Clip kinds by index: kind 0 goes with the word view, 1 with the meaning and 2 with the
	 * example, as the visibility checks show.
	 */
	private static final String[] KINDS = {"tango", "nihongo", "reibun"};

	private Context context;
	/** The clips MediaPlayer was given, in order; each stored clip holds its own file name. */
	private final List<String> clips = new ArrayList<>();
	/**
	 * Cache file names already recorded, so each file adds to clips once however often the
	 * provider runs.
	 */
	private final Set<String> cached = new HashSet<>();
	/**
	 * Uptime at which each entry of clips was recorded, at the same index.
	 */
	private final List<Long> times = new ArrayList<>();
	private ActivityController<VoiceLearningActivity> learning;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppFixture.installData(context);
		AppFixture.loginAsMember(context);
		SQLiteDatabase.create(null).close();
		// The scan runs on each query, so a clip counts when its file first appears in the cache.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (File tmp : context.getCacheDir().listFiles()) {
				if (cached.add(tmp.getName())) {
					clips.add(read(tmp));
					times.add(SystemClock.uptimeMillis());
				}
			}
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	@Test
	public void voiceButtonOpensStageSettingsRestoredFromLastChoice() {
		context.getSharedPreferences("PREVIOUS_VOICE_RESULT", 0).edit().putInt("GROUP1", 2).putInt("GROUP2", 1)
				.putInt("GROUP3", 3).putInt("GROUP4", 2).putInt("GROUP5", 1).putBoolean("FRASH", false).commit();
		VoiceSettingActivity setting = settings(1, 3);

		// The saved GROUPn value restores radioGroup(n - 1): GROUP1 = 2 checks group0_radio2.
		assertChecked(setting, R.id.radioGroup0, R.id.group0_radio2);
		assertChecked(setting, R.id.radioGroup1, R.id.group1_radio1);
		assertChecked(setting, R.id.radioGroup2, R.id.group2_radio3);
		assertChecked(setting, R.id.radioGroup3, R.id.group3_radio2);
		assertChecked(setting, R.id.radioGroup4, R.id.group4_radio1);
		assertFalse(((CheckBox) setting.findViewById(R.id.toggle_switch)).isChecked());
	}

	@Test
	public void startRefusesAChoiceWithNoWordElseOpensLearning() {
		VoiceSettingActivity setting = settings(1, 3);
		View start = setting.findViewById(R.id.btn_start);
		// In fresh data this content choice finds no word in stage 3, so Start shows the no-match
		// alert and stays disabled until it is dismissed.
		setting.findViewById(R.id.group0_radio2).performClick();
		start.performClick();
		idle(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("条件と一致する問題が見つかりませんでした", shadowOf(dialog).getMessage().toString());
		assertFalse(start.isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(start.isEnabled());

		setting.findViewById(R.id.group0_radio0).performClick();
		setting.findViewById(R.id.group2_radio1).performClick();
		start.performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(VoiceLearningActivity.class.getName(), intent.getComponent().getClassName());
		// group2's choice is saved as GROUP3.
		assertEquals(1, context.getSharedPreferences("PREVIOUS_VOICE_RESULT", 0).getInt("GROUP3", 0));
	}

	@Test
	public void learningPlaysEachWordsClipsThenMovesOn() throws Exception {
		media(201, 202);
		// Stage 3 of round 1 holds numbers 201 to 300, giving the count 0100.
		VoiceLearningActivity learning = learn(settings(1, 3), R.id.group1_radio1);
		String[] row = row(201);
		assertEquals("STAGE 03", text(learning, R.id.header_title));
		assertEquals("0100", text(learning, R.id.all_test_num));
		play(1);
		assertEquals("0201", text(learning, R.id.test_number));
		assertEquals(row[0], text(learning, R.id.voice_learning_word));
		assertTrue(text(learning, R.id.voice_learning_word_detail).endsWith(row[1]));
		// The example view shows the start of the example text.
		assertTrue(row[2].startsWith(text(learning, R.id.voice_leaning_example)));
		assertShown(learning, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		play(2);
		assertShown(learning, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		play(3);
		assertShown(learning, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
		// Three clips per word with these choices, then the next word's first clip; the counters
		// follow.
		assertEquals(Arrays.asList(clip(201, 0), clip(201, 1), clip(201, 2), clip(202, 0)), play(4));
		assertEquals("0202", text(learning, R.id.test_number));
		assertEquals("0002", text(learning, R.id.current_test_num));
	}

	@Test
	public void learningControlsWorkAsTheCodeSays() throws Exception {
		media(201, 300);
		VoiceLearningActivity learning = learn(settings(1, 3), R.id.group1_radio1, R.id.group2_radio1, R.id.group3_radio0,
				R.id.group4_radio0);
		play(1);
		learning.findViewById(R.id.btn_play).performClick();
		// After a pause, 5000 ms pass with no new clip.
		idle(5000);
		assertEquals(1, clips.size());
		learning.findViewById(R.id.btn_play).performClick();
		// Play resumes with the second clip of the same word.
		assertEquals(clip(201, 1), play(2).get(1));

		learning.findViewById(R.id.btn_fwd).performClick();
		assertEquals(clip(202, 0), play(3).get(2));
		// Rewind restarts the current word, 202; a second rewind goes back to 201.
		learning.findViewById(R.id.btn_rwd).performClick();
		assertEquals(clip(202, 0), play(4).get(3));
		learning.findViewById(R.id.btn_rwd).performClick();
		assertEquals(clip(201, 0), play(5).get(4));

		SeekBar number = learning.findViewById(R.id.seekbar_test_number);
		assertEquals(100, number.getMax());
		learning.onStartTrackingTouch(number);
		// Progress 99 is index 99 of words 201 to 300, which is number 300.
		number.setProgress(99);
		learning.onStopTrackingTouch(number);
		assertEquals(clip(300, 0), play(6).get(5));
		learning.findViewById(R.id.toggle_switch).performClick();
		assertTrue(context.getSharedPreferences("PREVIOUS_VOICE_RESULT", 0).getBoolean("REPEAT", false));
		// With repeat on, forward from the last word wraps to the first.
		learning.findViewById(R.id.btn_fwd).performClick();
		assertEquals(clip(201, 0), play(7).get(6));

		((SeekBar) learning.findViewById(R.id.seekbar_volume)).setProgress(3);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Ticks the my-word box for the current word, 201, and stores it in the database.
		learning.findViewById(R.id.number_checkbox).performClick();
		assertTrue(((CheckBox) learning.findViewById(R.id.my_check)).isChecked());
		assertTrue(DatabaseReadAccesser.isCheckNumber(context, 201));

		learning.findViewById(R.id.header_btn_right).performClick();
		Intent top = shadowOf(learning).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
		learning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(learning.isFinishing());
	}

	@Test
	public void settingCountsNotLearnedWordsAsTheDataHoldsThem() {
		learned(1, 2000);
		// The whole range still has unlearned words after 1 to 2000 are learned.
		assertTrue(startsNotLearned(settings(0, 0)));
		learned(3501, 4000);
		// Round 8 starts at 3501, so 4001 and 4002 are still unlearned.
		assertTrue(startsNotLearned(settings(8, 0)));
		learned(3901, 4002);
		// Stage 5 of round 8 is 3901 to 4002, now all learned, so Start refuses.
		assertFalse(startsNotLearned(settings(8, 5)));
	}

	@Test
	public void orderAndContentsChoicesPickTheWordsAndClips() throws Exception {
		media(4001, 4002);
		VoiceLearningActivity learning = learn(settings(8, 5), R.id.group1_radio2, R.id.group2_radio1);
		// group1_radio2 plays from the end, 4002 first, and group2_radio1 plays only kinds 0 and
		// 1.
		assertEquals("No.3901～4002", text(learning, R.id.header_sub_title));
		assertEquals("0102", text(learning, R.id.all_test_num));
		assertEquals(Arrays.asList(clip(4002, 0), clip(4002, 1), clip(4001, 0)), play(3));

		clips.clear();
		learned(3501, 3501);
		media(3502, 3503);
		learning = learn(settings(8, 0), R.id.group0_radio1, R.id.group1_radio1, R.id.group2_radio2);
		// Not learned in round 8, with 3501 learned: 3502 to 4002 is 501 words.
		assertEquals("0501", text(learning, R.id.all_test_num));
		// group2_radio2 plays the meaning before the word.
		assertEquals(Arrays.asList(clip(3502, 1), clip(3502, 0), clip(3503, 1)), play(3));

		clips.clear();
		myWords(5, 3000);
		media(5, 5);
		media(3000, 3000);
		learning = learn(settings(0, 0), R.id.group0_radio2, R.id.group1_radio0, R.id.group2_radio3);
		assertEquals("0002", text(learning, R.id.all_test_num));
		play(3);
		// The word order here is not fixed, so the first number is read from the clip's name:
		// "10005_…" gives substring(1, 5) = "0005", or 5.
		int first = Integer.parseInt(clips.get(0).substring(1, 5));
		int second = first == 5 ? 3000 : 5;
		assertEquals(Arrays.asList(clip(first, 0), clip(first, 2), clip(second, 0)), clips);
	}

	@Test
	public void sequenceRepeatsAtTheIntervalThenMovesOnAndStopsAtAMissingClip() throws Exception {
		media(201, 202);
		VoiceLearningActivity learning = learn(settings(1, 3), R.id.group1_radio1, R.id.group2_radio1, R.id.group3_radio3,
				R.id.group4_radio2, R.id.toggle_switch);
		play(1);
		assertShown(learning, View.VISIBLE, View.VISIBLE, View.VISIBLE);
		String t = clip(201, 0), n = clip(201, 1);
		assertEquals(Arrays.asList(t, n, t, n, t, n, clip(202, 0)), play(7));
		// Each of the five gaps between the first six clips is the 1000 ms clip plus the 2000 ms
		// interval.
		assertEquals(5 * (1000 + 2000), times.get(5) - times.get(0));
		assertTrue(times.get(6) - times.get(5) >= 1000 + 2000);
		assertShown(learning, View.VISIBLE, View.VISIBLE, View.VISIBLE);

		// Word 203 has no stored clip, so playback stops and returns to Top with isNotFile set and
		// the download status stored as 0.
		idle(7 * 3000);
		Intent top = shadowOf(learning).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		assertTrue(top.getBooleanExtra("isNotFile", false));
		assertEquals(0, context.getSharedPreferences("AppSettingsPreferences", 0).getInt("down_load_status", 4));
	}

	/**
	 * Chooses not-learned words and tries Start; true when the learning screen opened.
	 */
	private boolean startsNotLearned(VoiceSettingActivity setting) {
		setting.findViewById(R.id.group0_radio1).performClick();
		setting.findViewById(R.id.btn_start).performClick();
		idle(0);
		return shadowOf(setting).getNextStartedActivity() != null;
	}

	private void learned(int from, int to) {
		SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
		// The between range is inclusive at both ends.
		db.execSQL("update question_data set local_learning_state = 3 where number between ? and ?", new Object[]{from, to});
		db.close();
	}

	private void myWords(int... numbers) {
		SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
		for (int number : numbers) {
			db.execSQL("update question_data set local_my_check = 1 where number = ?", new Object[]{number});
		}
		db.close();
	}

	/** Leaves the learning screen opened last through its back button, then starts one with these choices. */
	private VoiceLearningActivity learn(VoiceSettingActivity setting, int... choices) {
		if (learning != null) {
			learning.get().findViewById(R.id.header_btn_left).performClick();
			assertTrue(learning.get().isFinishing());
			learning.destroy();
		}
		for (int choice : choices) {
			setting.findViewById(choice).performClick();
		}
		setting.findViewById(R.id.btn_start).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		learning = Robolectric.buildActivity(VoiceLearningActivity.class, intent).setup();
		return learning.get();
	}

	/** The voice settings for the whole range (round 0), a round (stage 0) or a stage of a round, opened from Top. */
	private VoiceSettingActivity settings(int round, int stage) {
		StageListActivity list = stageList();
		// Round 0 picks the whole range; stage 0 picks the round image.
		View pick = round == 0 ? list.findViewById(R.id.stage_list_all_round) : list.findViewById(ROUNDS[round - 1]);
		if (round > 0) {
			pick = stage == 0 ? pick.findViewById(R.id.stage_list_round_img)
					: pick.findViewById(STAGES[stage - 1]).findViewById(R.id.stage_list_stage_layout);
		}
		pick.performClick();
		return next(list, VoiceSettingActivity.class);
	}

	private StageListActivity stageList() {
		TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
		top.findViewById(R.id.top_btn_voice_learning).performClick();
		return next(top, StageListActivity.class);
	}

	/**
	 * Checks that the next started screen is of the given class, then builds it through resume.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets playback run until MediaPlayer has been given this many clips. */
	private List<String> play(int count) {
		// The step cap stops the loop when the count is never reached; the live list is returned
		// either way.
		for (int step = 0; clips.size() < count && step < 10000; step++) {
			shadowOf(Looper.getMainLooper()).runToNextTask();
		}
		return clips;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertChecked(Activity activity, int group, int button) {
		assertEquals(button, ((RadioGroup) activity.findViewById(group)).getCheckedRadioButtonId());
	}

	private static void assertShown(Activity activity, int word, int meaning, int example) {
		assertEquals(word, activity.findViewById(R.id.voice_learning_word).getVisibility());
		assertEquals(meaning, activity.findViewById(R.id.voice_learning_nihongo).getVisibility());
		assertEquals(example, activity.findViewById(R.id.voice_leaning_example).getVisibility());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Word, meaning and example of a word as the database holds them. */
	private String[] row(int number) {
		SQLiteDatabase db = new DatabaseOpenHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select word, meaning, example from question_data where number = ?",
				new String[]{String.valueOf(number)});
		c.moveToFirst();
		// Examples are stored as HTML, so they are turned into plain text to compare with the
		// view.
		String[] row = {c.getString(0), c.getString(1), Html.fromHtml(c.getString(2), 0).toString()};
		c.close();
		return row;
	}

	private static String clip(int number, int kind) {
		// Number 201 and kind 0 give 10201, KINDS[0] and "0201", joined with underscores and
		// ending in .mp3.
		return (10000 + number) + "_" + KINDS[kind] + "_" + String.format("%04d", number) + ".mp3";
	}

	/** Stores the clips of words from..to where the unpacked archives put them, each holding its own name. */
	private void media(int from, int to) throws Exception {
		for (int number = from; number <= to; number++) {
			for (int kind = 0; kind < 3; kind++) {
				// Kinds 0 to 2 go to archive slots 1 to 3.
				File file = AppFixture.mediaFile(context, kind + 1, clip(number, kind));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), clip(number, kind).getBytes());
			}
		}
	}

	static String read(File file) {
		try {
			// Decodes the bytes with the platform charset, matching getBytes() in media().
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
