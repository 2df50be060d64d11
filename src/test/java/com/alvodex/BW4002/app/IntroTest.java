/*
 * Starts the intro as the launcher would and checks its pager, its row of position dots, the link
 * on the page holding the fourth intro image, and the button on to the top screen. drawable maps
 * an ImageView back to the resource id of its image. assertPage pairs the pager's current item
 * with the single white dot.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The intro as the launcher starts it: its pages and dots, the last page's link and the way on to the top screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	private static int drawable(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static void assertPage(IntroActivity intro, int page) {
		assertEquals(page, ((ViewPager) intro.findViewById(R.id.viewpager)).getCurrentItem());
		ViewGroup dots = intro.findViewById(R.id.intro_img_position_parent);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Only the dot at the current index is white and all others are gray; on page 2, child
			// 2 is white while children 0, 1 and 3 are gray.
			assertEquals(i == page ? R.drawable.img_point_white : R.drawable.img_point_gray, drawable(dots.getChildAt(i)));
		}
	}

	@Test
	public void introPagesMoveByDotsLinkOpensBrowserAndTopButtonOpensTop() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.viewpager);
		ViewGroup dots = intro.findViewById(R.id.intro_img_position_parent);
		assertEquals(4, pager.getAdapter().getCount());
		assertPage(intro, 0);
		// a dot in the second half moves one page on, one in the first half one page back
		for (int page = 1; page <= 3; page++) {
			// Dot 3 is clicked each time, and the pager moves one page per click rather than
			// jumping to that dot: 0 to 1, 1 to 2, 2 to 3.
			dots.getChildAt(3).performClick();
			assertPage(intro, page);
		}

		View link = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup content = (ViewGroup) pager.getChildAt(i);
			// The linked page is found as the pager child with exactly two views, image first and
			// link second; if no child matches, link stays null and the click below throws.
			if (content.getChildCount() == 2) {
				assertEquals(R.drawable.img_first_04, drawable(content.getChildAt(0)));
				link = content.getChildAt(1);
			}
		}
		link.performClick();
		Intent browser = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(intro.getString(R.string.uri_toshin_business), browser.getDataString());

		// Dot 0 lies in the first half, so it moves back one page, from 3 to 2.
		dots.getChildAt(0).performClick();
		assertPage(intro, 2);

		intro.findViewById(R.id.intro_btn_top).performClick();
		assertEquals(TopActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// Besides starting the top screen, the intro finishes itself.
		assertTrue(intro.isFinishing());
	}
}
