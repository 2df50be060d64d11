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
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.DatabaseOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	private static final int[] ROUNDS = {R.id.stage_list_round_1, R.id.stage_list_round_2, R.id.stage_list_round_3,
			R.id.stage_list_round_4, R.id.stage_list_round_5, R.id.stage_list_round_6, R.id.stage_list_round_7,
			R.id.stage_list_round_8};
	private static final int[] STAGES = {R.id.stage_list_stage_1, R.id.stage_list_stage_2, R.id.stage_list_stage_3,
			R.id.stage_list_stage_4, R.id.stage_list_stage_5};
	private static final String[] KINDS = {"tango", "nihongo", "reibun"};

	private Context context;
	/** The clips MediaPlayer was given, in order; each stored clip holds its own file name. */
	private final List<String> clips = new ArrayList<>();
	private final Set<String> cached = new HashSet<>();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppFixture.installData(context);
		AppFixture.loginAsMember(context);
		SQLiteDatabase.create(null).close();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (File tmp : context.getCacheDir().listFiles()) {
				if (cached.add(tmp.getName())) {
					clips.add(read(tmp));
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
		assertEquals(1, context.getSharedPreferences("PREVIOUS_VOICE_RESULT", 0).getInt("GROUP3", 0));
	}

	@Test
	public void learningPlaysEachWordsClipsThenMovesOn() throws Exception {
		media(201, 202);
		VoiceLearningActivity learning = learn(settings(1, 3), R.id.group1_radio1);
		String[] row = row(201);
		assertEquals("STAGE 03", text(learning, R.id.header_title));
		assertEquals("0100", text(learning, R.id.all_test_num));
		idle(50);
		assertEquals(Arrays.asList(clip(201, 0)), clips);
		assertEquals("0201", text(learning, R.id.test_number));
		assertEquals(row[0], text(learning, R.id.voice_learning_word));
		assertTrue(text(learning, R.id.voice_learning_word_detail).endsWith(row[1]));
		assertTrue(row[2].startsWith(text(learning, R.id.voice_leaning_example)));
		assertShown(learning, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
		idle(1100);
		assertShown(learning, View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		idle(1100);
		assertShown(learning, View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
		idle(1000 + 100 + 50);
		assertEquals(Arrays.asList(clip(201, 0), clip(201, 1), clip(201, 2), clip(202, 0)), clips);
		assertEquals("0202", text(learning, R.id.test_number));
		assertEquals("0002", text(learning, R.id.current_test_num));
	}

	@Test
	public void settingCountsNotLearnedWordsAsTheDataHoldsThem() {
		learned(1, 2000);
		assertTrue(startsNotLearned(settings(0, 0)));
		learned(3501, 4000);
		assertTrue(startsNotLearned(settings(8, 0)));
		learned(3901, 4002);
		assertFalse(startsNotLearned(settings(8, 5)));
	}

	private boolean startsNotLearned(VoiceSettingActivity setting) {
		setting.findViewById(R.id.group0_radio1).performClick();
		setting.findViewById(R.id.btn_start).performClick();
		idle(0);
		return shadowOf(setting).getNextStartedActivity() != null;
	}

	private void learned(int from, int to) {
		SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
		db.execSQL("update question_data set local_learning_state = 3 where number between ? and ?", new Object[]{from, to});
		db.close();
	}

	private VoiceLearningActivity learn(VoiceSettingActivity setting, int... choices) {
		for (int choice : choices) {
			setting.findViewById(choice).performClick();
		}
		setting.findViewById(R.id.btn_start).performClick();
		return next(setting, VoiceLearningActivity.class);
	}

	/** The voice settings for the whole range (round 0), a round (stage 0) or a stage of a round, opened from Top. */
	private VoiceSettingActivity settings(int round, int stage) {
		StageListActivity list = stageList();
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

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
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
		String[] row = {c.getString(0), c.getString(1), android.text.Html.fromHtml(c.getString(2), 0).toString()};
		c.close();
		return row;
	}

	private static String clip(int number, int kind) {
		return (10000 + number) + "_" + KINDS[kind] + "_" + String.format("%04d", number) + ".mp3";
	}

	/** Stores the clips of words from..to where the unpacked archives put them, each holding its own name. */
	private void media(int from, int to) throws Exception {
		for (int number = from; number <= to; number++) {
			for (int kind = 0; kind < 3; kind++) {
				File file = AppFixture.mediaFile(context, kind + 1, clip(number, kind));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), clip(number, kind).getBytes());
			}
		}
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
