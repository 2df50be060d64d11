/*
 * Checks ResumeDownloader against PublisherStub, which serves the ZIP with byte ranges but the
 * feed only whole. Each test starts from a fresh temporary file. The expected bytes come from
 * fetching the same URL directly.
 */
package com.alvodex.BW4002.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alvodex.BW4002.AppFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.PublisherStub;

@RunWith(RobolectricTestRunner.class)
public class ResumeDownloaderTest {
	private static final String ZIP = "http://www.publisher.example/android_app/BW4002/ReSourceImage4.zip";
	private static final String FEED = "http://news.example/app_rss/toeic_tango_2000.xml";
	private PublisherStub publisher;
	private File target;

	@Before
	public void setUp() throws Exception {
		publisher = PublisherStub.start(0);
		AppFixture.useProxy(publisher.port());
		target = File.createTempFile("download", ".part");
	}

	@After
	public void tearDown() {
		publisher.stop();
		target.delete();
	}

	/**
	 * Reads the full answer for a URL without a Range header, giving the bytes the target file
	 * should end up with.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void partialFileIsCompletedWithTheRestOn206() throws Exception {
		byte[] whole = fetch(ZIP);
		// Only the first 1000 bytes are on disk. The stub answers 206 only to a Range header, so a
		// 206 shows the download asked for the bytes from offset 1000 on and appended them.
		Files.write(target.toPath(), Arrays.copyOf(whole, 1000));

		assertEquals(206, new ResumeDownloader(ZIP, target.getPath()).download(null, 0, null));
		assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void serverIgnoringTheRangeStartsTheFileAgainOn200() throws Exception {
		// The feed path is answered 200 with the whole body whatever the Range header says, so the
		// five stale bytes must be replaced, not kept as a prefix.
		Files.write(target.toPath(), "stale".getBytes());

		assertEquals(200, new ResumeDownloader(FEED, target.getPath()).download(null, 0, null));
		assertArrayEquals(fetch(FEED), Files.readAllBytes(target.toPath()));
	}

	@Test
	public void networkErrorGivesAFailureCode() {
		// With the stub stopped no connection succeeds, and download must return NETWORK_ERROR
		// instead of throwing.
		publisher.stop();

		int result = new ResumeDownloader(ZIP, target.getPath()).download(null, 0, null);
		assertEquals(ResumeDownloader.NETWORK_ERROR, result);
	}
}
