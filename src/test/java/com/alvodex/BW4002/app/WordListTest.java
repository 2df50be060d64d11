/*
 * End-to-end Robolectric tests of the word-list jobs: the stage list, a stage's list with tabs,
 * meanings and checks, prefix search, the setting screen, the detail pager with its audio, the
 * hidden-detail cover, and the missing-voice path back to Top. Each test writes question_data or
 * preferences directly and then moves through screens with WordListScreens taps. Results are read
 * both from views and from the database through intQuery, so a change counts only when it shows on
 * screen and is also stored. Audio is checked two ways: a ShadowMediaPlayer info provider records
 * the cache's file contents whenever a player is given a clip, and reflection reads the detail's
 * VoicePlay fields.
 */
package com.alvodex.BW4002.app;

import static com.alvodex.BW4002.app.WordListScreens.intQuery;
import static com.alvodex.BW4002.app.WordListScreens.next;
import static com.alvodex.BW4002.app.WordListScreens.numbers;
import static com.alvodex.BW4002.app.WordListScreens.page;
import static com.alvodex.BW4002.app.WordListScreens.pressBack;
import static com.alvodex.BW4002.app.WordListScreens.row;
import static com.alvodex.BW4002.app.WordListScreens.sql;
import static com.alvodex.BW4002.app.WordListScreens.stage;
import static com.alvodex.BW4002.app.WordListScreens.swipe;
import static com.alvodex.BW4002.app.WordListScreens.tap;
import static com.alvodex.BW4002.app.WordListScreens.tapRow;
import static com.alvodex.BW4002.app.WordListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.WordListHolder;
import com.alvodex.BW4002.model.VoicePlay;
import com.alvodex.BW4002.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The word-list jobs, each from the top screen through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class WordListTest {
	/**
	 * Application context from installData; the SQL writes, intQuery reads and preference edits
	 * all go through it.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the installed data plus only its own
		// writes.
		context = WordListScreens.installData();
	}

	@Test
	public void topOpensTheStageListOfTheWordMode() {
		// Words 1 to 7 and 3901 to 4002 are learned (state 3): 7 + 102 = 109 in all. That gives
		// the clear count "0109" and a rate of 109 / 4002 ≈ 2.7 %.
		sql(context, "update question_data set local_learning_state = 3 where number <= 7 or number >= 3901");
		// Words 101 to 150 are 50 of stage 2's 100 at state 2. They count as answered once,
		// filling the grey bar to half, but not as learned, so stage 2 shows "000".
		sql(context, "update question_data set local_learning_state = 2 where number between 101 and 150");
		StageListActivity list = WordListScreens.stageList().get();

		assertEquals(1, list.getIntent().getIntExtra(context.getString(R.string.intent_extra_stage_list), -1));
		assertEquals("Word list", text(list, R.id.header_title));
		for (int s = 1; s <= 40; s++) {
			View stage = stage(list, s);
			// Stage s covers s*100 - 99 to s*100, for example stage 3 is "0201 - 0300"; stage 40
			// ends at 4002 instead of 4000.
			String range = String.format("%04d - %04d", s * 100 - 99, s == 40 ? 4002 : s * 100);
			assertEquals(range, text(stage, R.id.stage_list_stage_range_text));
			assertEquals("stage " + s, s == 1 ? "007" : s == 40 ? "102" : "000", text(stage, R.id.stage_list_stage_learned_count));
			// Without a member login only stages 1 and 2 are enabled.
			assertEquals("stage " + s, s <= 2, stage.findViewById(R.id.stage_list_stage_layout).isEnabled());
		}
		assertEquals("／102語", text(stage(list, 40), R.id.stage_list_stage_learned_max));
		assertEquals("0109", text(list, R.id.stage_list_clear_count));
		assertEquals("2.7", text(list, R.id.stage_list_clear_rate));
		// bars: stage 1 red to 7 %, stage 2 grey (answered once) to half its width
		View red = stage(list, 1).findViewById(R.id.stage_list_stage_bar_layout);
		View gray = stage(list, 2).findViewById(R.id.stage_list_stage_bar_gray_layout);
		assertTrue(((View) red.getParent()).getWidth() > 0);
		// Red width is the parent's width times 7 / 100. The delta of 1 allows for integer
		// rounding in the layout.
		assertEquals(((View) red.getParent()).getWidth() * 7 / 100, red.getLayoutParams().width, 1);
		assertEquals(((View) gray.getParent()).getWidth() / 2, gray.getLayoutParams().width, 1);

		// without a POS login stage 3 stays shut
		tap(stage(list, 3).findViewById(R.id.stage_list_stage_layout));
		// A null next intent means the tap on the disabled stage started no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void stageOpensItsWordsWithTabsMeaningsAndChecks() {
		// Word 102 is learned and checked; word 103 is at state 1.
		sql(context, "update question_data set local_learning_state = 3, local_my_check = 1 where number = 102");
		sql(context, "update question_data set local_learning_state = 1 where number = 103");
		WordListActivity list = WordListScreens.wordList(2).get();

		assertEquals("STAGE 02", text(list, R.id.header_title));
		assertEquals("No.0101～0200", text(list, R.id.header_sub_title));
		ListView view = list.findViewById(R.id.word_list_View);
		assertEquals(100, view.getAdapter().getCount());
		// Stage 2 lists in number order from 101, so position 1 holds word 102.
		View learned = row(view, 1);
		assertEquals("0102", text(learned, R.id.word_list_number));
		assertEquals("kikiba", text(learned, R.id.word_list_word));
		assertEquals(View.VISIBLE, learned.findViewById(R.id.word_list_state2).getVisibility());
		assertTrue(((CheckBox) learned.findViewById(R.id.word_list_my_check)).isChecked());
		View wrong = row(view, 2);
		// State 1 shows the first mark and hides state2, which marks only learned words.
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.word_list_state).getVisibility());
		assertEquals(View.INVISIBLE, wrong.findViewById(R.id.word_list_state2).getVisibility());

		tap(list, R.id.word_list_untrained);
		// Untrained drops only the learned word 102: 100 - 1 = 99.
		assertEquals(99, view.getAdapter().getCount());
		assertFalse(numbers(view).contains(102));
		tap(list, R.id.word_list_my_word);
		assertEquals(Arrays.asList(102), numbers(view));
		// The my-word tab is stored as SELECTED_MODE 2, which is how later lists open on the same
		// tab.
		assertEquals(2, context.getSharedPreferences(WordListActivity.PREF_NAME, 0).getInt(WordListActivity.SELECTED_MODE, -1));
		tap(list, R.id.word_list_all);
		assertEquals(100, view.getAdapter().getCount());

		View first = row(view, 0);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.word_list_mean).getVisibility());
		tap(first.findViewById(R.id.word_list_mean_button));
		// The row is looked up again after the tap, because the list can redraw its rows when the
		// data changes.
		first = row(view, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.word_list_mean).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.word_list_hinshi).getVisibility());
		assertEquals("語101", text(first, R.id.word_list_mean));
		// Opening one meaning is stored per word as mean_state 1.
		assertEquals(1, intQuery(context, "select mean_state from question_data where number = 101"));

		// Tapping the checkbox sets local_my_check to 1; tapping word_list_check_relat toggles it
		// back to 0. Each change is written to the database at once.
		tap(first.findViewById(R.id.word_list_my_check));
		assertTrue(((CheckBox) row(view, 0).findViewById(R.id.word_list_my_check)).isChecked());
		assertEquals(1, intQuery(context, "select local_my_check from question_data where number = 101"));
		tap(row(view, 0).findViewById(R.id.word_list_check_relat));
		assertFalse(((CheckBox) row(view, 0).findViewById(R.id.word_list_my_check)).isChecked());
		assertEquals(0, intQuery(context, "select local_my_check from question_data where number = 101"));
	}

	@Test
	public void searchListsWordsByPrefixAsOneTypes() {
		WordListActivity search = WordListScreens.searchList().get();
		ListView view = search.findViewById(R.id.word_list_View);
		EditText form = search.findViewById(R.id.word_list_serch_form);
		View close = search.findViewById(R.id.word_list_serch_close);

		// An empty form lists nothing and keeps the close button hidden.
		assertEquals(0, view.getAdapter().getCount());
		assertEquals(View.INVISIBLE, close.getVisibility());
		// append types one character at a time, so each change filters: "ce" gives 13 words, "ceb"
		// only word 1.
		form.append("c");
		form.append("e");
		assertEquals(13, view.getAdapter().getCount());
		assertEquals(View.VISIBLE, close.getVisibility());
		form.append("b");
		assertEquals(Arrays.asList(1), numbers(view));
		assertEquals("cebaba", text(row(view, 0), R.id.word_list_word));
		// Close clears the text, empties the list and hides itself again.
		tap(close);
		assertEquals("", form.getText().toString());
		assertEquals(0, view.getAdapter().getCount());
		assertEquals(View.INVISIBLE, close.getVisibility());
		// word 3905 (cegawe) lies beyond the 200 words searched without a POS login
		form.setText("cegaw");
		assertEquals(0, view.getAdapter().getCount());
	}

	@Test
	public void settingSortsTheListAndShowsOrHidesAllMeanings() throws Exception {
		ActivityController<WordListActivity> list = WordListScreens.wordList(1);
		ListView view = list.get().findViewById(R.id.word_list_View);
		tap(list.get(), R.id.word_list_setting);
		ActivityController<WordListSettingActivity> setting = next(list, WordListSettingActivity.class);

		WordListSettingActivity showing = setting.get();
		// The abc button writes SORT_MODE 1 at once, before the setting is applied.
		tap(showing, R.id.word_list_setting_abc);
		assertEquals(1, context.getSharedPreferences(WordListActivity.PREF_NAME, 0).getInt(WordListActivity.SORT_MODE, -1));
		// Showing all meanings puts up a progress dialog while every row's mean_state is written.
		// The test waits for the header's left button to reappear, and by then the dialog is gone
		// and all 4002 rows hold 1.
		tap(showing, R.id.word_list_mean_visible);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress.findViewById(android.R.id.content));
		AppFixture.waitUntil(() -> showing.findViewById(R.id.header_btn_left).getVisibility() == View.VISIBLE);
		assertFalse(progress.isShowing());
		assertEquals(4002, intQuery(context, "select count(*) from question_data where mean_state = 1"));
		// Applying finishes the setting screen; returnTo then hands its result to the list.
		tap(showing, R.id.word_list_set_Application);
		assertTrue(showing.isFinishing());
		WordListScreens.returnTo(list, setting);

		assertEquals("baceba", text(row(view, 0), R.id.word_list_word));
		for (int i = 1; i < view.getAdapter().getCount(); i++) {
			// Each word is strictly smaller than the next, so the abc order also has no duplicate
			// words.
			assertTrue(word(view, i - 1).compareTo(word(view, i)) < 0);
		}
		// getChildCount counts only the rows drawn on screen, so only those are checked for a
		// visible meaning.
		for (int i = 0; i < view.getChildCount(); i++) {
			assertEquals(View.VISIBLE, view.getChildAt(i).findViewById(R.id.word_list_mean).getVisibility());
		}

		tap(list.get(), R.id.word_list_setting);
		setting = next(list, WordListSettingActivity.class);
		// The reopened setting screen shows abc still chosen, read back from the stored sort mode.
		assertTrue(((android.widget.RadioButton) setting.get().findViewById(R.id.word_list_setting_abc)).isChecked());
		tap(setting.get(), R.id.word_list_mean_invisible);
		WordListSettingActivity hiding = setting.get();
		AppFixture.waitUntil(() -> hiding.findViewById(R.id.header_btn_left).getVisibility() == View.VISIBLE);
		// Hiding all meanings resets every row's mean_state to 0.
		assertEquals(0, intQuery(context, "select count(*) from question_data where mean_state = 1"));
		tap(hiding, R.id.word_list_setting_number);
		tap(hiding, R.id.header_btn_left);
		WordListScreens.returnTo(list, setting);
		// After number sort is chosen and the screen is left by the header's left button, the list
		// is back in number order with meanings hidden.
		assertEquals(WordListScreens.numbers(view).subList(0, 3), Arrays.asList(1, 2, 3));
		assertEquals(View.INVISIBLE, row(view, 0).findViewById(R.id.word_list_mean).getVisibility());
	}

	@Test
	public void rowOpensItsDetailWhichPagesPlaysAndReturnsToTheWordLastSeen() throws Exception {
		AppFixture.installMedia(context, 1, 100);
		// Word 6's two clips get texts of their own, so the clip handed to each player can be told
		// apart.
		byte[] tango = "tango of word 6".getBytes();
		byte[] reibun = "example of word 6".getBytes();
		write(AppFixture.mediaFile(context, 1, "10006_tango_0006.mp3"), tango);
		write(AppFixture.mediaFile(context, 3, "10006_reibun_0006.mp3"), reibun);
		// each clip handed to a player is the cache's one file at that moment
		List<String> handed = new ArrayList<>();
		// Called when a player is given its source; it records the text of every file in the cache
		// at that moment and reports a 1000 ms clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (File file : context.getCacheDir().listFiles()) {
				handed.add(VoiceLearningTest.read(file));
			}
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ActivityController<WordListActivity> list = WordListScreens.wordList(1);
		ListView view = list.get().findViewById(R.id.word_list_View);
		// Position 2 is word 3 in stage 1's number order.
		tapRow(view, 2);
		ActivityController<WordListDetailActivity> detail = next(list, WordListDetailActivity.class);
		ViewPager pager = detail.get().findViewById(R.id.viewpager);

		View page = page(pager);
		assertEquals("0003", text(page, R.id.test_number));
		assertEquals("fobaba", text(page, R.id.word_list_detail_word));
		assertNotNull(((ImageView) page.findViewById(R.id.word_list_detail_hatsuon)).getDrawable());
		assertEquals(" 語3", text(page, R.id.word_list_detail_word_detail));
		assertNotNull(((ImageView) page.findViewById(R.id.word_list_detail_word_detail_hinshi)).getDrawable());
		// The first two characters are cut off before the sentence is compared.
		assertEquals("We fobaba it.", text(page, R.id.word_list_detail_example_eng).substring(2));
		assertEquals("▶語3する。", text(page, R.id.word_list_detail_example_jpn));

		tap(detail.get(), R.id.footer_l);
		tap(detail.get(), R.id.footer_l);
		page = page(pager);
		assertEquals("0001", text(page, R.id.test_number));
		Spanned relation = (Spanned) ((android.widget.TextView) page.findViewById(R.id.word_list_detail_relation)).getText();
		// Word 1's relation text carries one image span and the related word "kineki".
		assertEquals(1, relation.getSpans(0, relation.length(), ImageSpan.class).length);
		assertTrue(relation.toString().contains("kineki"));
		// One swipe forward reaches word 2 and footer_r word 3; three more swipes end on word 6.
		swipe(pager, -1);
		tap(detail.get(), R.id.footer_r);
		assertEquals("0003", text(page(pager), R.id.test_number));
		swipe(pager, -1);
		swipe(pager, -1);
		swipe(pager, -1);
		page = page(pager);
		assertEquals("0006", text(page, R.id.test_number));

		tap(page.findViewById(R.id.word_list_detail_word_play));
		assertTrue(playing(detail.get(), "mWordPlay"));
		// Only the word clip was in the cache when the word player started; the example clip
		// follows it alone, one file at a time.
		assertEquals(Arrays.asList("tango of word 6"), handed);
		tap(page.findViewById(R.id.word_list_detail_example_play));
		assertTrue(playing(detail.get(), "mExamplePlay"));
		assertEquals(Arrays.asList("tango of word 6", "example of word 6"), handed);

		pressBack(detail.get());
		assertTrue(detail.get().isFinishing());
		WordListScreens.returnTo(list, detail);
		// The list comes back scrolled to position 5, the row of word 6, the last page seen.
		assertEquals(5, view.getFirstVisiblePosition());
	}

	@Test
	public void hideDetailCoversTheDetailUntilTapped() throws Exception {
		AppFixture.installMedia(context, 1, 100);
		// HIDDEN_DETAIL is written to the app settings preferences before the list opens, so the
		// detail starts covered.
		context.getSharedPreferences("AppSettingsPreferences", 0).edit().putBoolean(AppSettings.HIDDEN_DETAIL.toString(), true).commit();
		ActivityController<WordListActivity> list = WordListScreens.wordList(1);
		tapRow(list.get().findViewById(R.id.word_list_View), 0);
		WordListDetailActivity detail = next(list, WordListDetailActivity.class).get();
		ViewPager pager = detail.findViewById(R.id.viewpager);

		View cover = page(pager).findViewById(R.id.detail_hiding);
		assertEquals(View.VISIBLE, cover.getVisibility());
		tap(cover);
		// Tapping the cover hides it, but the next page comes up covered again, so uncovering
		// holds for one page only.
		assertEquals(View.INVISIBLE, cover.getVisibility());
		tap(detail, R.id.footer_r);
		assertEquals(View.VISIBLE, page(pager).findViewById(R.id.detail_hiding).getVisibility());
	}

	@Test
	public void missingVoiceTakesTheWrongDataPath() throws Exception {
		AppFixture.installMedia(context, 1, 100);
		// Word 1's word clip is deleted, so its play button takes the missing-file path.
		assertTrue(AppFixture.mediaFile(context, 1, "10001_tango_0001.mp3").delete());
		ActivityController<WordListActivity> list = WordListScreens.wordList(1);
		tapRow(list.get().findViewById(R.id.word_list_View), 0);
		ActivityController<WordListDetailActivity> detail = next(list, WordListDetailActivity.class);

		tap(page((ViewPager) detail.get().findViewById(R.id.viewpager)).findViewById(R.id.word_list_detail_word_play));
		assertTrue(detail.get().isFinishing());
		Intent restart = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), restart.getComponent().getClassName());
		// Playing a missing clip finishes the detail and restarts Top with isNotFile set, and
		// resets enco_load_status to 0.
		assertTrue(restart.getBooleanExtra("isNotFile", false));
		assertEquals(0, context.getSharedPreferences("AppSettingsPreferences", 0).getInt("enco_load_status", -1));

		// Opened with that intent, Top shows the not_file alert and starts no screen. Its positive
		// button finishes Top.
		TopActivity top = WordListScreens.open(TopActivity.class, restart).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.not_file), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(top).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WordListScreens.idle();
		assertTrue(top.isFinishing());
	}

	private static String word(ListView list, int position) {
		// Reads the word from the adapter's holder rather than a row view, so positions off screen
		// work too.
		return ((WordListHolder) list.getAdapter().getItem(position)).getWord();
	}

	private static boolean playing(WordListDetailActivity detail, String player) throws Exception {
		// Reads the detail's private VoicePlay field by name; a renamed field makes
		// getDeclaredField throw.
		java.lang.reflect.Field field = WordListDetailActivity.class.getDeclaredField(player);
		field.setAccessible(true);
		return ((VoicePlay) field.get(detail)).isPlaying();
	}

	private static void write(File file, byte[] data) throws Exception {
		// Replaces the file's contents with data, so a clip copied into the cache can be
		// recognised by its text.
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
