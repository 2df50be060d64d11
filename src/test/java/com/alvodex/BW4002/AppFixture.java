package com.alvodex.BW4002;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.alvodex.BW4002.common.CustomProgressDialog;
import com.alvodex.BW4002.db.DatabaseOpenHelper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The state the first start leaves (word database from the app's TSV, finished download flags, stored media),
 * made without the download so that each screen's test can start from the top screen quickly.
 */
public final class AppFixture {
	public static final String MEDIA_DIR = ".BW4002";

	private AppFixture() {
	}

	/** Database built by the app's own import, download and unpack marked done. */
	public static void installData(Context context) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		assertTrue(helper.inserTsvData(context, helper.getWritableDatabase(), new CustomProgressDialog()));
		helper.close();
		context.getSharedPreferences("AppSettingsPreferences", 0).edit()
				.putInt("ApplicationInfoPreferences", 3)
				.putInt("down_load_status", 4)
				.putInt("enco_load_status", 4)
				.putInt("before_version", 2)
				.putInt("key_sound_resource_version", 3)
				.commit();
	}

	/** Stores the four media files of each word numbered from..to, as the unpacked archives hold them. */
	public static void installMedia(Context context, int from, int to) throws IOException {
		byte[] png = readAll(context.getResources().openRawResource(R.drawable.img_dummy));
		byte[] mp3 = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0};
		for (int number = from; number <= to; number++) {
			int questionId = 10000 + number;
			write(mediaFile(context, 1, questionId + "_tango_" + String.format("%04d", number) + ".mp3"), mp3);
			write(mediaFile(context, 2, questionId + "_nihongo_" + String.format("%04d", number) + ".mp3"), mp3);
			write(mediaFile(context, 3, questionId + "_reibun_" + String.format("%04d", number) + ".mp3"), mp3);
			write(mediaFile(context, 4, questionId + "_hatsuon_" + String.format("%04d", number) + ".png"), png);
		}
	}

	public static File mediaFile(Context context, int archive, String name) {
		return new File(context.getExternalFilesDir(null), MEDIA_DIR + "/ReSourceImage" + archive + "/" + name);
	}

	/** The state a good POS login leaves (the membership check); set by test code alone. */
	public static void loginAsMember(Context context) {
		context.getSharedPreferences("ApplicationInfoPreferences", 0).edit()
				.putBoolean("pref_pos_login_success", true).commit();
	}

	/** Points the JVM's http proxy at a stand-in on 127.0.0.1:port, so the app's own addresses reach it. */
	public static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public interface Condition {
		boolean holds();
	}

	/** Lets background threads run while the paused main looper handles what they post. */
	public static void waitUntil(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void write(File file, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
}
