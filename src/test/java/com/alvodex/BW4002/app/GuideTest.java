/*
 * Checks the how-to and information screens reached from the top screen under Robolectric. Each
 * step clicks a view, confirms the click started the expected activity, then builds that activity
 * from the recorded intent. The series helper polls a detail screen until a whole numbered run of
 * images has been added. assertBrowser reads the browser intents that links fire. Before each
 * test, setUp installs the app data with the news feed request aimed at a closed port, so the top
 * screen starts without reaching any feed.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The how-to and information screens, opened from the top screen, with their image series and links. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/**
	 * The top screen, built fresh before each test; every route in this class starts from it.
	 */
	private TopActivity top;

	@Before
	public void setUp() throws Exception {
		SettingTest.installDataWithoutFeed(RuntimeEnvironment.getApplication());
		top = Robolectric.buildActivity(TopActivity.class).setup().get();
	}

	/**
	 * Robolectric does not launch an activity on click; it only records the intent. This reads
	 * that intent with getNextStartedActivity, checks its target class, and builds the screen from
	 * that same intent so its extras arrive. It returns the controller so callers can pause and
	 * resume the screen.
	 */
	private <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Waits until the screen has added the named series, then gives the drawables its images show, spacers left out. */
	private static void series(Activity detail, String prefix, int count, boolean link) throws Exception {
		ViewGroup parent = detail.findViewById(R.id.parent);
		List<String> shown = new ArrayList<>();
		AppFixture.waitUntil(() -> {
			shown.clear();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				// Spacer views have no drawable, or a drawable whose resource name lacks the
				// prefix, so they are skipped; getCreatedFromResId maps a drawable back to the
				// resource it was loaded from.
				if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
					String name = detail.getResources().getResourceEntryName(
							shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId());
					if (name.startsWith(prefix)) {
						shown.add(name);
					}
				}
			}
			// The condition is polled repeatedly, which is why shown is cleared on each pass; with
			// link set it also waits for the bottom link image to exist.
			return shown.size() == count && (!link || detail.findViewById(R.id.info_img_bottom) != null);
		});
		// Expected names are zero-padded from 01 in layout order: prefix img_pos_ with count 8
		// gives img_pos_01 through img_pos_08.
		List<String> expected = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			expected.add(prefix + String.format("%02d", i));
		}
		assertEquals(expected, shown);
	}

	private static void assertBrowser(Activity activity, int uri) {
		// getNextStartedActivity consumes the intent it returns, so this sees the oldest intent
		// not yet read, not necessarily the latest.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(uri), intent.getDataString());
	}

	@Test
	public void howToListsFiveTopicsThatShowTheirImageSeries() throws Exception {
		ActivityController<HowToActivity> howTo = open(top, R.id.top_btn_howto, HowToActivity.class);
		// The five arrays run in parallel: index i pairs a row with its image prefix, image count
		// and header title, and the labels from how_to_list follow the same order.
		int[] rows = {R.id.how_to_test, R.id.how_to_pos, R.id.how_to_wordbook, R.id.how_to_voice_learning,
				R.id.how_to_effective_learning};
		String[] prefixes = {"img_test_", "img_pos_", "img_wordbook_", "img_voice_", "img_effective_"};
		int[] counts = {6, 8, 2, 4, 6};
		int[] titles = {R.string.header_title_how_to_test, R.string.header_title_how_to_pos,
				R.string.header_title_how_to_wordbook, R.string.header_title_how_to_voice_learning,
				R.string.header_title_how_to_effectiv_learning};
		String[] labels = howTo.get().getResources().getStringArray(R.array.how_to_list);
		for (int i = 0; i < rows.length; i++) {
			TextView label = howTo.get().findViewById(rows[i]).findViewById(R.id.txt_line);
			assertEquals(labels[i], label.getText().toString());
			HowToDetailActivity detail = open(howTo.get(), rows[i], HowToDetailActivity.class).get();
			assertEquals(detail.getString(titles[i]), ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
			series(detail, prefixes[i], counts[i], false);
			// Pausing and resuming brings the list screen back to the foreground before the next
			// row is clicked.
			howTo.pause().resume();
		}
	}

	@Test
	public void infoRowsShowTheirSeriesAndOpenTheBrowser() throws Exception {
		ActivityController<InfoActivity> info = open(top, R.id.top_btn_info, InfoActivity.class);

		InfoDetailActivity about = open(info.get(), R.id.info_about_app, InfoDetailActivity.class).get();
		series(about, "img_about_", 7, false);
		ViewGroup parent = about.findViewById(R.id.parent);
		// The about screen's link has no fixed id, so every clickable child of the parent is
		// clicked; the assertion then expects the first intent recorded to be the browser one.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).hasOnClickListeners()) {
				parent.getChildAt(i).performClick();
			}
		}
		assertBrowser(about, R.string.uri_toshin_business);

		info.pause().resume();
		// The feature screen has no bottom link, so only its image run is awaited.
		series(open(info.get(), R.id.info_feature_of_app, InfoDetailActivity.class).get(), "img_strong_", 3, false);

		int[] rows = {R.id.info_about_toeic, R.id.info_about_toshin};
		String[] prefixes = {"img_toeic_", "img_toshin_"};
		int[] counts = {2, 6};
		int[] links = {R.string.uri_toeic, R.string.uri_toshin_business};
		for (int i = 0; i < rows.length; i++) {
			info.pause().resume();
			InfoDetailActivity detail = open(info.get(), rows[i], InfoDetailActivity.class).get();
			// With link set, series also waits for info_img_bottom, which the next line clicks.
			series(detail, prefixes[i], counts[i], true);
			detail.findViewById(R.id.info_img_bottom).performClick();
			assertBrowser(detail, links[i]);
		}

		info.pause().resume();
		// The privacy policy row goes straight to the browser from the info screen, with no detail
		// screen between.
		info.get().findViewById(R.id.info_privacy_policy).performClick();
		assertBrowser(info.get(), R.string.privacy_policy_url);
	}
}
