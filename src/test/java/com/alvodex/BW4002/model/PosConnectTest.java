/*
 * Exercises PosConnect against a local HttpServer that records each request and replies with the
 * status code and body the test sets. Requests reach it in proxy form, so each recorded URI holds
 * the full host and path. The tests check the XML posted for login and upload, and how XML answers
 * become maps and lists. They also check what the map holds when the server answers 500 or refuses
 * the connection.
 */
package com.alvodex.BW4002.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvodex.BW4002.AppFixture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * PosConnect's requests and the handling of the answers, through a proxy on 127.0.0.1 that records
 * each request and gives the answer the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class PosConnectTest {
	private HttpServer proxy;
	/**
	 * Filled by the handler in arrival order, so index 0 is the first request a test makes;
	 * bodies[i] pairs with uris[i].
	 */
	private final List<String> uris = new ArrayList<>();
	private final List<String> bodies = new ArrayList<>();
	/**
	 * Set by the test thread and read by the handler on the server's dispatcher thread, hence
	 * volatile. Each value applies to every request until the test changes it.
	 */
	private volatile int code = 200;
	private volatile String answer = "";

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to set the proxy.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			uris.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The length given is the exact byte count of the answer, so the client receives a
			// fixed-length body.
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		AppFixture.useProxy(proxy.getAddress().getPort());
	}

	@After
	public void tearDown() {
		proxy.stop(0);
	}

	@Test
	public void parametersArePostedAsSpifXmlToTheOperation() throws Exception {
		answer = "<spif><status>0</status><token>TK</token></spif>";
		// The password holds &, <, > and a double quote. Parsing the posted body and reading the
		// same text back shows these were escaped in the XML.
		new PosConnect().login("member01", "a&b<c>\"d");
		Map<String, String> row = new HashMap<>();
		row.put("no", "12");
		row.put("flg", "3");
		ArrayList<Map<String, String>> rows = new ArrayList<>();
		rows.add(row);
		// The row map is expected as one chishiki element with a child per key, and the lock ID 7
		// as the text "7".
		new PosConnect().rbtChishikidanaUl("TK", 7, rows);

		assertEquals("POST http://pos.publisher.example/spif/login", uris.get(0));
		Element login = parse(bodies.get(0));
		assertEquals("member01", child(login, "id").getTextContent());
		assertEquals("a&b<c>\"d", child(login, "pw").getTextContent());
		assertEquals("POST http://pos.publisher.example/spif/rbt-chishikidanaUl", uris.get(1));
		Element upload = parse(bodies.get(1));
		assertEquals("TK", child(upload, "token").getTextContent());
		assertEquals("7", child(upload, "lock_id").getTextContent());
		Element chishiki = child(upload, "chishiki");
		assertEquals("12", child(chishiki, "no").getTextContent());
		assertEquals("3", child(chishiki, "flg").getTextContent());
	}

	@Test
	public void answersGiveTheStatusAsTextAndTheDownloadItsList() {
		// An XML declaration and a newline before the root must not stop parsing. Values come back
		// as strings, so status is "0", not a number.
		answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spif><status>0</status><token>TK</token></spif>";
		Map login = new PosConnect().login("member01", "secret");
		assertEquals("0", login.get("status"));
		assertEquals("TK", login.get("token"));

		answer = "<spif><status>0</status><chishiki><no>1</no><flg>1</flg></chishiki>"
				+ "<chishiki><no>2</no><flg>3</flg></chishiki></spif>";
		// Each chishiki element becomes one map in the list, in document order; index 1 is the
		// second element, with no 2 and flg 3.
		List<Map<String, String>> list = (List<Map<String, String>>) new PosConnect().rbtChishikidanaDl("TK", 7).get("chishiki");
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).get("no"));
		assertEquals("3", list.get(1).get("flg"));

		answer = "<spif><status>E0301</status></spif>";
		Map refused = new PosConnect().rbtChishikidanaDl("TK", 7);
		assertEquals("E0301", refused.get("status"));
		// An answer with a status other than 0 still yields the chishiki key, holding an empty
		// list rather than nothing.
		assertTrue(((List) refused.get("chishiki")).isEmpty());
	}

	@Test
	public void anyListNameGathersItsElements() {
		// The second argument names the element gathered into a list, here history instead of
		// chishiki.
		Map map = MapToXml.xmlToMap("<spif><status>0</status><history><no>5</no></history></spif>", "history");
		assertEquals("5", ((List<Map>) map.get("history")).get(0).get("no"));
	}

	@Test
	public void noStatusWhenTheServerFailsOrCannotBeReached() throws Exception {
		code = 500;
		answer = "<spif><status>0</status></spif>";
		// A 500 reply must still give a non-null map, and one without a status key, even though
		// the body carries status 0.
		Map httpError = new PosConnect().logout("TK");
		assertNotNull(httpError);
		assertFalse(httpError.containsKey("status"));

		// Binding port 0 and then closing the socket leaves a port where nothing listens, so every
		// connection through the proxy is refused.
		ServerSocket closed = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		AppFixture.useProxy(closed.getLocalPort());
		closed.close();
		assertFalse(new PosConnect().rbtLockoff("TK", 7).containsKey("status"));
		Map download = new PosConnect().rbtChishikidanaDl("TK", 7);
		assertFalse(download.containsKey("status"));
		// Even with no connection, the download keeps its chishiki key as an empty list.
		assertTrue(((List) download.get("chishiki")).isEmpty());
	}

	/**
	 * Parses a posted body and checks that its root is spif before any field is read.
	 */
	private static Element parse(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertEquals("spif", root.getTagName());
		return root;
	}

	private static Element child(Element parent, String name) {
		// Takes the first descendant with that tag at any depth. It is null when absent, so a
		// missing field fails the test with an exception rather than an assertion.
		return (Element) parent.getElementsByTagName(name).item(0);
	}
}
