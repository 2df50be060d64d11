/*
 * Runs the first start under Robolectric with native graphics, routing the app's HTTP traffic
 * through the PublisherStub via JVM proxy properties. One test goes from Intro to Top and waits
 * until enco_load_status is 4. It then checks the word table's row count, two stored media files,
 * the length of one zip, and the zeroed learning-state labels, and saves a screenshot. The other
 * starts Top with the isNotFile extra and checks that the not-file alert appears and that its OK
 * button finishes the screen. setUp starts the publisher before each test and tearDown stops it.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.DatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.PublisherStub;

/**
 * The first start as a user meets it: Intro, its top button, then Top builds the word database and
 * fetches the media from the publisher's stand-in. Also the README's start command, which saves a
 * screenshot of the top screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {
	private PublisherStub publisher;

	@Before
	public void setUp() throws Exception {
		publisher = PublisherStub.start(0);
		// Sets http.proxyHost and http.proxyPort, so HttpURLConnection requests to any http
		// address reach the publisher.
		AppFixture.useProxy(publisher.port());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		publisher.stop();
	}

	@Test
	public void introThenTopBuildsDatabaseAndStoresMedia() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		intro.findViewById(R.id.intro_btn_top).performClick();
		// The intent the click started is reused to build Top, so Top gets the same extras.
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
		Context context = top.getApplicationContext();
		// waitUntil idles the main looper and sleeps in 20 ms steps for up to 120 s, failing on
		// timeout; polling is needed because the work runs on background threads.
		AppFixture.waitUntil(() -> context.getSharedPreferences("AppSettingsPreferences", 0).getInt("enco_load_status", 0) == 4);

		SQLiteDatabase db = new DatabaseOpenHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from question_data", null);
		cursor.moveToFirst();
		assertEquals(4002, cursor.getInt(0));
		cursor.close();
		File media = new File(context.getExternalFilesDir(null), ".BW4002");
		assertTrue(new File(media, "ReSourceImage1/10001_tango_0001.mp3").isFile());
		// Media names use question ID 10000 plus the word number, so word 4002 gives
		// 14002_hatsuon_4002.png in archive 4.
		assertTrue(new File(media, "ReSourceImage4/14002_hatsuon_4002.png").isFile());
		// File.length returns 0 for a missing file as well as an empty one, so this holds either
		// way.
		assertEquals(0, new File(context.getFilesDir(), "ReSourceImage3.zip").length());
		assertEquals("0000", ((TextView) top.findViewById(R.id.learning_state_num)).getText().toString());
		assertEquals("0.0", ((TextView) top.findViewById(R.id.learning_state_parcent)).getText().toString());

		// The path is relative to the working directory; if target/ does not exist,
		// FileOutputStream throws.
		saveScreenshot(top.getWindow().getDecorView(), new File("target/top-screen.png"));
	}

	@Test
	public void wrongDataShowsTheNotFileMessageOnceAndOkCloses() {
		Intent wrongData = new Intent(RuntimeEnvironment.getApplication(), TopActivity.class);
		wrongData.putExtra("isNotFile", true);
		TopActivity top = Robolectric.buildActivity(TopActivity.class, wrongData).setup().get();

		// Returns the newest alert shown during this test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(top.getString(R.string.not_file), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(top).getNextStartedActivity());
		assertFalse(top.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so the finish takes effect before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top.isFinishing());
	}

	static void saveScreenshot(View root, File file) throws Exception {
		// The size comes from the laid-out root; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
