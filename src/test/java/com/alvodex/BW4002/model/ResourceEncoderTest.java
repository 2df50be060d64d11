/*
 * Covers two jobs of ResourceEncoder: unpacking a zip into a directory and reading a stored file
 * back as bytes, and keeping a value encrypted in the EncryptedSettingsPreferences shared
 * preferences. Each test builds its input under the Robolectric application's cache, files or
 * external files directories.
 */
package com.alvodex.BW4002.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceEncoderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void archiveIsStoredUnderItsEntryNamesAndReadBack() throws IOException {
		File zip = new File(context.getCacheDir(), "ReSourceImage1.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry name carries its folder, so the stored file is looked up under the same
			// relative path inside the target directory.
			out.putNextEntry(new ZipEntry("ReSourceImage1/10007_tango_0007.mp3"));
			out.write(new byte[] {1, 2, 3});
			out.closeEntry();
		}
		File dir = new File(context.getExternalFilesDir(null), ".BW4002");

		new ResourceEncoder().saveFile(zip, dir);

		File stored = new File(dir, "ReSourceImage1/10007_tango_0007.mp3");
		assertArrayEquals(new byte[] {1, 2, 3}, new ResourceEncoder().loadFile(stored.getPath()));
	}

	@Test
	public void missingFileLoadsAsEmpty() {
		// A file that does not exist loads as an empty array rather than null or an exception.
		assertEquals(0, new ResourceEncoder().loadFile(new File(context.getFilesDir(), "none.mp3").getPath()).length);
	}

	@Test(expected = IOException.class)
	public void unwritableTargetThrows() throws IOException {
		File zip = new File(context.getCacheDir(), "ReSourceImage2.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("ReSourceImage2/1_nihongo_0001.mp3"));
			out.write(1);
			out.closeEntry();
		}
		// A plain file sits where the target directory should be, so nothing can be written under
		// it and saveFile must throw IOException.
		File blocked = new File(context.getCacheDir(), "blocked");
		Files.write(blocked.toPath(), new byte[] {0});

		new ResourceEncoder().saveFile(zip, blocked);
	}

	@Test
	public void credentialsRoundTripEncryptedAndAreCleared() {
		// With nothing stored under id, the default passed in comes back unchanged.
		assertEquals("isNoSaveEnc", ResourceEncoder.decryptedAES256GCM(context, "id", "isNoSaveEnc"));

		ResourceEncoder.encryptedAES256GCM(context, "id", "member01");
		String stored = context.getSharedPreferences("EncryptedSettingsPreferences", 0).getString("id", "");
		// The raw preference value differs from the plain text, while decrypting gives the plain
		// text back.
		assertNotEquals("member01", stored);
		assertEquals("member01", ResourceEncoder.decryptedAES256GCM(context, "id", ""));

		ResourceEncoder.clearEncryptedSharedPreference(context);
		// After clearing, the key is gone and the default is returned again.
		assertEquals("", ResourceEncoder.decryptedAES256GCM(context, "id", ""));
	}
}
