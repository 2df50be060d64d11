/*
 * Runs the top screen, the news list and the GetNewsXml feed parser against PublisherStub, a local
 * server that AppFixture.useProxy routes the app's requests to. By default the stub serves its own
 * three-item feed. serveFeed swaps in a temporary XML file named by the stubs.news system
 * property. tearDown clears that property, stops the stub and restores the time zone. Tests poll
 * with AppFixture.waitUntil because the notice, the button state and the list arrive only after
 * the screen is set up.
 */
package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvodex.BW4002.AppFixture;
import com.alvodex.BW4002.R;
import com.alvodex.BW4002.model.GetNewsXml;
import com.alvodex.BW4002.model.PosXmlItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import stubs.PublisherStub;

/** Top's footer and news notice, the news list, and the feed parsing they rest on, with the publisher's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Feed address handed to GetNewsXml directly; with the proxy from setUp the request goes to
	 * the stub's port.
	 */
	private static final String FEED = "http://news.example/app_rss/toeic_tango_2000.xml";
	private PublisherStub publisher;
	private TimeZone zone;
	private Context context;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// Pinning the default zone to UTC keeps parsed day and month values the same on every
		// machine; setDefault is JVM-wide, hence the zone saved above for tearDown.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Port 0 lets the stub take any free port, which port() reports back for the proxy.
		publisher = PublisherStub.start(0);
		AppFixture.useProxy(publisher.port());
		context = RuntimeEnvironment.getApplication();
		AppFixture.installData(context);
		SQLiteDatabase.create(null).close();
	}

	@After
	public void tearDown() {
		publisher.stop();
		System.clearProperty("stubs.news");
		TimeZone.setDefault(zone);
	}

	/**
	 * Gives the latest dialog only while it is showing and is the news notice, recognised by its
	 * button; otherwise null, so waitUntil can poll for it.
	 */
	private static Dialog notice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.info_notice_button) != null ? dialog : null;
	}

	private static Intent next(android.app.Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertBrowser(android.app.Activity activity, int uri) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(uri), intent.getDataString());
	}

	private NewsActivity openNews(Intent intent) throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		// The progress fragment tagged PROGRESS_DIALOG is gone once loading has ended, whether the
		// feed loaded or failed.
		AppFixture.waitUntil(() -> news.getSupportFragmentManager().findFragmentByTag("PROGRESS_DIALOG") == null);
		return news;
	}

	private void serveFeed(String items) throws Exception {
		File feed = File.createTempFile("news", ".xml");
		feed.deleteOnExit();
		// Wraps the items in a minimal rss and channel; an empty string gives a channel with no
		// item at all.
		Files.writeString(feed.toPath(), "<rss><channel><title>t</title>" + items + "</channel></rss>");
		System.setProperty("stubs.news", feed.getPath());
	}

	@Test
	public void topFooterOpensBrowserAndNewsOnceNetworkIsUpAndNoticeOpensNews() throws Exception {
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With the default network inactive, the footer news button stays disabled while the
		// notice still appears, as the assertions below check.
		net.setDefaultNetworkActive(false);
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
		TopActivity top = controller.get();
		View newsButton = top.findViewById(R.id.footer_btn_r);

		// the feed is newer than the one last seen (none): the notice shows and its button opens the news
		AppFixture.waitUntil(() -> notice() != null);
		assertFalse(newsButton.isEnabled());
		notice().findViewById(R.id.info_notice_button).performClick();
		openNews(next(top, NewsActivity.class));
		controller.pause().resume();

		net.setDefaultNetworkActive(true);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// Once the network is active and has a Wi-Fi transport, the button becomes enabled;
		// waitUntil polls for that change.
		net.setNetworkCapabilities(cm.getActiveNetwork(), wifi);
		AppFixture.waitUntil(newsButton::isEnabled);
		newsButton.performClick();
		next(top, NewsActivity.class);

		controller.pause().resume();
		top.findViewById(R.id.footer_btn_l).performClick();
		assertBrowser(top, R.string.uri_toshin);
		// the feed was seen in the news list, so no notice came again
		assertNull(notice());
		controller.destroy();
	}

	@Test
	public void newsListsTheFeedAndRowOpensItsLink() throws Exception {
		ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
		AppFixture.waitUntil(() -> notice() != null);
		notice().findViewById(R.id.info_notice_button).performClick();
		NewsActivity news = openNews(next(controller.get(), NewsActivity.class));

		ListView list = news.findViewById(R.id.important_info_list);
		// The stub's feed has three items; only the first two rows are checked field by field,
		// newest first.
		assertEquals(3, list.getAdapter().getCount());
		String[][] rows = {{"2024", "03", "15", "Stub news 3", "Third stub news item."},
				{"2024", "02", "01", "Stub news 2", "Second stub news item."}};
		int[] ids = {R.id.info_year, R.id.info_month, R.id.info_day, R.id.info_title, R.id.info_description};
		for (int row = 0; row < rows.length; row++) {
			View view = list.getAdapter().getView(row, null, list);
			for (int i = 0; i < ids.length; i++) {
				assertEquals(rows[row][i], ((TextView) view.findViewById(ids[i])).getText().toString());
			}
		}
		// Clicking row 1 opens that item's link in the browser.
		shadowOf(list).performItemClick(1);
		Intent browser = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.publisher.example/news/2", browser.getDataString());
		controller.destroy();
	}

	@Test
	public void emptyOrFailedFeedGivesEmptyList() throws Exception {
		serveFeed("");
		// A channel with no items parses to a zero-length array, while after publisher.stop the
		// request fails and getData returns null; the list shows zero rows in both cases.
		assertEquals(0, new GetNewsXml(FEED).getData().length);
		NewsActivity news = openNews(new Intent(context, NewsActivity.class));
		assertEquals(0, ((ListView) news.findViewById(R.id.important_info_list)).getCount());

		publisher.stop();
		assertNull(new GetNewsXml(FEED).getData());
		news = openNews(new Intent(context, NewsActivity.class));
		assertEquals(0, ((ListView) news.findViewById(R.id.important_info_list)).getCount());
	}

	@Test
	public void itemWithAnUnreadableDateIsListedUndated() throws Exception {
		// The first item's pubDate does not follow the day-name format used by the second, so it
		// cannot be read as a date.
		serveFeed("<item><title>a</title><link>l</link><description>d</description><category>c</category>"
				+ "<pubDate>15.03.2024</pubDate></item><item><title>b</title><link>l</link><description>d</description>"
				+ "<category>c</category><pubDate>Thu, 01 Feb 2024 09:00:00 +0900</pubDate></item>");
		NewsActivity news = openNews(new Intent(context, NewsActivity.class));
		ListView list = news.findViewById(R.id.important_info_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the item whose date could not be read: its year field is empty but its title
		// is kept.
		View undated = list.getAdapter().getView(0, null, list);
		assertEquals("", ((TextView) undated.findViewById(R.id.info_year)).getText().toString());
		assertEquals("a", ((TextView) undated.findViewById(R.id.info_title)).getText().toString());
		// 09:00 at +0900 is 00:00 UTC on the same day, so with the UTC default from setUp the day
		// field stays 01; a zone west of UTC would move it back a day.
		assertEquals("01", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.info_day)).getText().toString());
	}

	@Test
	public void feedReadsItemFieldsOnlyAndHoldsAtMost64Items() throws Exception {
		StringBuilder items = new StringBuilder();
		// 65 items are numbered 1 to 65; the parser keeps the first 64, so n1 comes first, item 64
		// comes last and item 65 is dropped.
		for (int i = 1; i <= 65; i++) {
			items.append("<item><title>n").append(i).append("</title><link>https://www.publisher.example/").append(i)
					.append("</link><description>d").append(i).append("</description><category>c</category>")
					.append("<pubDate>Mon, 08 Jan 2024 18:45:00 +0900</pubDate></item>");
		}
		serveFeed(items.toString());
		PosXmlItem[] data = new GetNewsXml(FEED).getData();
		assertEquals(64, data.length);
		assertEquals("n1", data[0].getTitle());
		assertEquals("https://www.publisher.example/64", data[63].getLink());
		assertEquals("d64", data[63].getDescription());
		// pubDate stays text, and only its leading part is compared.
		assertTrue(data[63].getPubDate().startsWith("Mon, 08 Jan 2024"));
	}
}
