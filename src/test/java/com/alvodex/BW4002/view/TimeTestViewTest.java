/*
 * Checks that a height left unspecified is measured as the dial's diameter. Also checks that the
 * frame is painted in the colour set, by drawing the view into a 60 by 60 bitmap.
 */
package com.alvodex.BW4002.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The test timer's dial, 60 px across with no attributes given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeTestViewTest {
	private final TimeTestView view = new TimeTestView(RuntimeEnvironment.getApplication(),
			Robolectric.buildAttributeSet().build());

	@Test
	public void anUnspecifiedHeightTakesTheDiameter() {
		// Width is fixed at 100. With an UNSPECIFIED height the view picks its own, and the test
		// expects the 60 px diameter.
		view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(60, view.getMeasuredHeight());
	}

	@Test
	public void theFrameIsDrawnInItsColor() {
		view.setFrameColor(Color.RED);
		view.setWeight(4);
		view.measure(MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		view.layout(0, 0, 60, 60);
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// The class's NATIVE graphics mode is what lets draw write real pixels into the bitmap.
		view.draw(new Canvas(bitmap));
		// (4, 30) is at mid-height near the left edge, a point the frame of weight 4 is expected
		// to cover.
		assertEquals(Color.RED, bitmap.getPixel(4, 30));
	}
}
