/*
 * Robolectric tests that walk the word-list screens from the top screen through WordListScreens
 * and check the rules behind them: search reach before and after a member login, tab filters, sort
 * orders, and how the detail pages and reports back. Each test writes question_data rows or
 * WordListActivity's preferences directly, then opens screens by taps. Each tap's
 * ActivityController is passed to the next helper, so next can read what that tap started and
 * returnTo can hand the detail's result back to the list. The selected tab and sort mode live in
 * those preferences, so a later screen in the same test opens with the earlier choice.
 */
package com.alvodex.BW4002.app;

import static com.alvodex.BW4002.app.WordListScreens.next;
import static com.alvodex.BW4002.app.WordListScreens.numbers;
import static com.alvodex.BW4002.app.WordListScreens.page;
import static com.alvodex.BW4002.app.WordListScreens.pressBack;
import static com.alvodex.BW4002.app.WordListScreens.row;
import static com.alvodex.BW4002.app.WordListScreens.settle;
import static com.alvodex.BW4002.app.WordListScreens.sql;
import static com.alvodex.BW4002.app.WordListScreens.stage;
import static com.alvodex.BW4002.app.WordListScreens.swipe;
import static com.alvodex.BW4002.app.WordListScreens.tap;
import static com.alvodex.BW4002.app.WordListScreens.tapRow;
import static com.alvodex.BW4002.app.WordListScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the word-list jobs rest on: tab filters, sort orders, the login limits, the detail's paging and its result. */
@RunWith(RobolectricTestRunner.class)
public class WordListRulesTest {
	/**
	 * Application context from installData; the SQL and preference writes go through it, so
	 * screens opened afterwards read the same data.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the installed first-start data and adds
		// only its own writes.
		context = WordListScreens.installData();
	}

	@Test
	public void loginLimitsStagesAndSearch() {
		WordListActivity search = WordListScreens.searchList().get();
		ListView view = search.findViewById(R.id.word_list_View);
		EditText form = search.findViewById(R.id.word_list_serch_form);
		// Before a login the search reaches only the first 200 words: "masiba" finds word 200,
		// while "nesiba" (word 201, as the later assertion shows) lists nothing.
		form.setText("masiba");
		assertEquals(Arrays.asList(200), numbers(view));
		form.setText("nesiba");
		assertEquals(0, view.getAdapter().getCount());

		// After the member login all 40 stages are enabled, not just stages 1 and 2 as without it.
		AppFixture.loginAsMember(context);
		StageListActivity stages = WordListScreens.stageList().get();
		for (int s = 1; s <= 40; s++) {
			assertTrue("stage " + s, stage(stages, s).findViewById(R.id.stage_list_stage_layout).isEnabled());
		}
		ActivityController<WordListActivity> last = WordListScreens.wordList(40);
		// Stage 40 is the short last stage: words 3901 to 4002 are 102 rows, so position 101 holds
		// 4002.
		assertEquals("No.3901～4002", text(last.get(), R.id.header_sub_title));
		view = last.get().findViewById(R.id.word_list_View);
		assertEquals(102, view.getAdapter().getCount());
		assertEquals("4002", text(row(view, 101), R.id.word_list_number));

		// A fresh search screen after the login reaches past word 200: "nesiba" finds 201 and
		// "cegaw" finds 3905.
		search = WordListScreens.searchList().get();
		form = search.findViewById(R.id.word_list_serch_form);
		form.setText("nesiba");
		assertEquals(Arrays.asList(201), numbers((ListView) search.findViewById(R.id.word_list_View)));
		form.setText("cegaw");
		assertEquals(Arrays.asList(3905), numbers((ListView) search.findViewById(R.id.word_list_View)));
	}

	@Test
	public void tabsFilterByStateAndCheckAlsoInSearchAndTheChoiceIsKept() {
		for (int state = 0; state <= 3; state++) {
			// Word n gets state n - 1, so words 1 to 4 carry states 0, 1, 2 and 3 in turn.
			sql(context, "update question_data set local_learning_state = " + state + " where number = " + (state + 1));
		}
		sql(context, "update question_data set local_my_check = 1 where number in (1, 5, 201)");
		ActivityController<WordListActivity> list = WordListScreens.wordList(1);
		ListView view = list.get().findViewById(R.id.word_list_View);
		tap(list.get(), R.id.word_list_untrained);
		List<Integer> untrained = numbers(view);
		// Untrained keeps states 0, 1 and 2 and drops only state 3: stage 1's 100 words less word
		// 4 leaves 99.
		assertEquals(99, untrained.size());
		assertTrue(untrained.containsAll(Arrays.asList(1, 2, 3)));
		assertFalse(untrained.contains(4));
		tap(list.get(), R.id.word_list_my_word);
		// Word 201 is checked too but lies in stage 2, so only 1 and 5 show here.
		assertEquals(Arrays.asList(1, 5), numbers(view));

		// kept: the next list opens on the my-word tab, and the search filters it too
		list = WordListScreens.wordList(1);
		// No tab is tapped, yet the new list already shows the my-word filter, because the choice
		// was stored when it was tapped.
		assertEquals(Arrays.asList(1, 5), numbers((ListView) list.get().findViewById(R.id.word_list_View)));
		WordListActivity search = WordListScreens.searchList().get();
		view = search.findViewById(R.id.word_list_View);
		((EditText) search.findViewById(R.id.word_list_serch_form)).setText("c");
		// The search obeys the stored tab: of the checked words only word 1 starts with "c", and
		// 201 is past the 200 words searched without a login.
		assertEquals(Arrays.asList(1), numbers(view));
		tap(search, R.id.word_list_all);
		// Back on the all tab the same "c" prefix lists 13 words.
		assertEquals(13, view.getAdapter().getCount());
	}

	@Test
	public void randomOrderPagesInListOrderAndHoldsAcrossTheDetail() throws Exception {
		// Sort mode 2 shuffles: the list still holds words 1 to 100 once each, but not in number
		// order.
		ActivityController<WordListActivity> list = stageOneSortedBy(2);
		ListView view = list.get().findViewById(R.id.word_list_View);
		List<Integer> order = numbers(view);
		List<Integer> sorted = new ArrayList<>(order);
		Collections.sort(sorted);
		assertEquals(100, sorted.size());
		assertEquals(1, (int) sorted.get(0));
		assertEquals(100, (int) sorted.get(99));
		assertNotEquals(sorted, order);

		tapRow(view, 10);
		ActivityController<WordListDetailActivity> detail = next(list, WordListDetailActivity.class);
		ViewPager pager = detail.get().findViewById(R.id.viewpager);
		// Position 10 opens on order.get(10), the list's eleventh entry, not word 11, so the
		// detail pages in the list's shuffled order.
		assertEquals(String.format("%04d", order.get(10)), text(page(pager), R.id.test_number));
		// A swipe of -1 goes forward one page, to order.get(11).
		swipe(pager, -1);
		assertEquals(String.format("%04d", order.get(11)), text(page(pager), R.id.test_number));
		pressBack(detail.get());
		WordListScreens.returnTo(list, detail);
		// Coming back does not reshuffle, and the list is scrolled so that the last page seen,
		// position 11, is the first row visible.
		assertEquals(order, numbers(view));
		assertEquals(11, view.getFirstVisiblePosition());
	}

	@Test
	public void detailWrapsAroundAndItsCheckAndPlaceReachTheList() throws Exception {
		// Sort mode 1 is the alphabetical order that the setting screen's abc button writes.
		ActivityController<WordListActivity> list = stageOneSortedBy(1);
		ListView view = list.get().findViewById(R.id.word_list_View);
		List<Integer> order = numbers(view);
		tapRow(view, 99);
		ActivityController<WordListDetailActivity> detail = next(list, WordListDetailActivity.class);
		ViewPager pager = detail.get().findViewById(R.id.viewpager);

		assertEquals(text(row(view, 99), R.id.word_list_word), text(page(pager), R.id.word_list_detail_word));
		// Forward from the last row (99) wraps round to order.get(0); settle lets the page turn
		// finish before page reads the current item.
		tap(detail.get(), R.id.footer_r);
		settle(pager);
		assertEquals(String.format("%04d", order.get(0)), text(page(pager), R.id.test_number));
		tap(detail.get(), R.id.footer_l);
		settle(pager);
		tap(detail.get(), R.id.footer_l);
		settle(pager);
		// Two steps back from position 0 wrap to 99 and then 98.
		assertEquals(String.format("%04d", order.get(98)), text(page(pager), R.id.test_number));
		tap(page(pager).findViewById(R.id.number_checkbox));
		// Tapping the page's number checkbox sets that page's own my-check box.
		assertTrue(((CheckBox) page(pager).findViewById(R.id.my_check)).isChecked());

		tap(detail.get(), R.id.footer_center);
		WordListScreens.returnTo(list, detail);
		// footer_center closes the detail and the list comes back with row 98 on screen. Its box
		// is checked while row 97's is not, so the check reached only the word changed.
		assertTrue(view.getFirstVisiblePosition() <= 98 && 98 <= view.getLastVisiblePosition());
		assertTrue(((CheckBox) row(view, 98).findViewById(R.id.word_list_my_check)).isChecked());
		assertFalse(((CheckBox) row(view, 97).findViewById(R.id.word_list_my_check)).isChecked());
	}

	/** Stage 1's list in that sort mode, with the media its detail reads. */
	private ActivityController<WordListActivity> stageOneSortedBy(int sortMode) throws Exception {
		// Stage 1's media for words 1 to 100 must be in place before the list opens, since the
		// detail reads it.
		AppFixture.installMedia(context, 1, 100);
		// Written with commit before wordList opens the list, so the list started next already
		// finds the mode.
		context.getSharedPreferences(WordListActivity.PREF_NAME, 0).edit().putInt(WordListActivity.SORT_MODE, sortMode).commit();
		return WordListScreens.wordList(1);
	}
}
