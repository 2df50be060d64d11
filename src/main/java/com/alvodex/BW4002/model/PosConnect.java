/*
 * Calls the learning-record server over HTTP POST, one method per operation. Each public method
 * builds an insertion-ordered parameter map and hands it, with the operation name, to post. post
 * wraps the map's XML form in an spif element, sends it to the base address plus the operation,
 * and parses the reply XML back into a map. A non-200 status or an I/O error returns an empty map
 * instead of throwing.
 */
package com.alvodex.BW4002.model;

import com.alvodex.BW4002.common.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POS(学習記録サーバ)との通信。
 * パラメータをspifタグで囲んだXMLで送り、応答のXMLをMapで返す。
 * 通信・解析に失敗した場合はstatusのないMapを返す。
 */
public class PosConnect {
	Log mLog = Log.getLog("PosConnect");

	private static final String POS_URL = "http://pos.publisher.example/spif/";
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	public Map login(String id, String pw) {
		// LinkedHashMap keeps the put order, so iterating over the parameters follows the order
		// written here.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", id);
		params.put("pw", pw);
		return post("login", params, null);
	}

	public Map logout(String token) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("token", token);
		return post("logout", params, null);
	}

	public Map rbtLockon(String token, String userId) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("token", token);
		params.put("user_id", userId);
		return post("rbt-lockon", params, null);
	}

	public Map rbtLockIn(String token, int lockId) {
		return post("rbt-lockin", lockParams(token, lockId), null);
	}

	public Map rbtLockoff(String token, int lockId) {
		return post("rbt-lockoff", lockParams(token, lockId), null);
	}

	public Map rbtChishikidanaDl(String token, int lockId) {
		Map result = post("rbt-chishikidanaDl", lockParams(token, lockId), "chishiki");
		// The key can be missing because the reply had no such element or because the call failed
		// and returned an empty map. Putting an empty list lets callers read it without a null
		// check.
		if (!result.containsKey("chishiki")) {
			result.put("chishiki", new ArrayList<Map<String, String>>());
		}
		return result;
	}

	public Map rbtChishikidanaUl(String token, int lockId, ArrayList<Map<String, String>> data) {
		Map<String, Object> params = lockParams(token, lockId);
		params.put("chishiki", data);
		return post("rbt-chishikidanaUl", params, null);
	}

	public Map rbtHistoryUl(String token, String userId, ArrayList<Map<String, String>> data) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("token", token);
		params.put("user_id", userId);
		params.put("history", data);
		return post("rbt-historyUl", params, null);
	}

	private Map<String, Object> lockParams(String token, int lockId) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("token", token);
		params.put("lock_id", lockId);
		return params;
	}

	/**
	 * operationへパラメータを送り、応答を返す
	 *
	 * @param listName 応答の繰り返し要素名。なければnull
	 */
	private Map post(String operation, Map<String, Object> params, String listName) {
		// The request body is an XML declaration followed by the parameters inside an spif root
		// element.
		String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<spif>\n" + MapToXml.mapToXml(params) + "</spif>\n";
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(POS_URL + operation).openConnection();
			con.setConnectTimeout(CONNECTION_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("POST");
			// Needed before getOutputStream so the connection sends a request body.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			try {
				// Encodes as UTF-8 to match the charset declared in the Content-Type header.
				out.write(request.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			// Only 200 counts as success; any other status, including other 2xx codes, returns an
			// empty map.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mLog.e(operation + " http status:" + con.getResponseCode());
				return new LinkedHashMap();
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				// The whole body is collected as bytes before decoding, so a multibyte UTF-8
				// character split across two reads still decodes correctly.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			String xml = body.toString("UTF-8");
			// A non-null listName selects the parser overload that collects that repeated element.
			return listName == null ? MapToXml.xmlToMap(xml) : MapToXml.xmlToMap(xml, listName);
		} catch (IOException e) {
			mLog.e(operation + " failed:" + e);
			return new LinkedHashMap();
		} finally {
			if (con != null) {
				// Runs on every path, including the early returns and the IOException case.
				con.disconnect();
			}
		}
	}
}
