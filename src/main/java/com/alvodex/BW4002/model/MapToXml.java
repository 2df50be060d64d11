/*
 * Converts between nested maps and tag-per-key XML text. mapToXml walks a map in iteration order
 * and writes escaped strings, integers and nested maps recursively; ArrayList values go through
 * arrayListMapToXml. No enclosing root tag is written. The two xmlToMap variants parse text back
 * into a LinkedHashMap keyed by tag name and skip spif tags, and the list-aware variant also
 * groups repeated listName elements into an ArrayList of maps. That variant keeps its list depth
 * in a static field, which every call shares.
 */
package com.alvodex.BW4002.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * MapとXML形式の相互変換を行う。
 *
 */
class MapToXml {

	/**
	 * Depth of the last list tag, reset to 0 at the start of each list-aware xmlToMap call.
	 */
	private static int parentDepath;
	
	/**
	 * MapからXML形式（ただし、最初と最後のrootタグを除く）に変換する。
	 * @param info
	 * @return
	 */
	public static String mapToXml(Map<String, Object> info) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Object> entry : info.entrySet()) {
			// An ArrayList value is written as one key element per list entry rather than as a
			// single wrapper. A value that is not a String, Map, Integer or ArrayList yields an
			// empty element; e.g. {"a":"x<y"} gives <a>x&lt;y</a>.
			if (entry.getValue() instanceof ArrayList) {
				ArrayList<Map<String, Object>> datas = (ArrayList<Map<String, Object>>) entry.getValue();
				builder.append(arrayListMapToXml(datas, entry.getKey()));
			} else {
				builder.append("<")
				.append(entry.getKey())
				.append(">");
				if (entry.getValue() instanceof String) {
					builder.append(TextUtils.htmlEncode((String) entry.getValue()));
				} else if (entry.getValue() instanceof Map) {
					builder.append("\n")
					.append(mapToXml((Map<String, Object>) entry.getValue()));
				} else if (entry.getValue() instanceof Integer) {
					builder.append(entry.getValue());
				}
				builder.append("</")
				.append(entry.getKey())
				.append(">\n");
			}
		}
		return builder.toString();
	}
	/**
	 * ArrayList<Map<String, Object>>の場合、これで取り出す
	 * @param maps
	 * @param parentName
	 * @return
	 */
	public static String arrayListMapToXml(ArrayList maps, String parentName) {
		StringBuilder builder = new StringBuilder();
		for (int mapsCount = 0; mapsCount < maps.size(); mapsCount++) {
			builder.append("<")
			.append(parentName)
			.append(">\n");
			
			// 一つのMap
			Map<String, Object> map = (Map<String, Object>) maps.get(mapsCount);
			// Every value is turned into text with String.valueOf and then escaped, so a nested
			// map inside a list entry is written as text rather than recursed into.
			for (Object obj : map.entrySet()) {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) obj;
				builder.append("<")
				.append(entry.getKey())
				.append(">")
				.append(TextUtils.htmlEncode(String.valueOf(entry.getValue())))
				.append("</")
				.append(entry.getKey())
				.append(">\n");
			}
			builder.append("</")
			.append(parentName)
			.append(">\n");
		}
		return builder.toString();
	}
	/**
	 * XML文字列をすべて読み込み、Mapに保存する。（spifタグは除く）
	 * @param xmlStr
	 * @return
	 */
	public static LinkedHashMap xmlToMap(String xmlStr) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(new StringReader(new String(xmlStr.getBytes(), "UTF-8")));
			// パーサーの初期化
			int eventType = xmlPullParser.getEventType();
			//　文書の終わり迄繰り返す
			while (eventType != XmlPullParser.END_DOCUMENT) {
				//　開始タグならタグ名で判定
				if (eventType == XmlPullParser.START_TAG) {
					// nextText returns the element's text. A duplicate tag overwrites the earlier
					// value, and an element with child elements makes nextText throw, which ends
					// parsing and returns the partial map.
					String name = xmlPullParser.getName();	//タグ
					if (!name.equals("spif")) {
						map.put(name,
								xmlPullParser.nextText());
					}
				}
				//次へ
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException xpe) {
			Log.e("MapToXml", "XmlPullParserException");
		} catch (IOException e) {
			Log.e("MapToXml", "IOException");
		}
		return (LinkedHashMap) map;
	}
	
	/**
	 * XML文字列をすべて読み込み、Mapに保存する。（spifタグは除く）
	 * listNameタグの子要素はリストとして保存する。
	 * ※depathはXmlPullParser.getDepth()を参照
	 * @param xmlStr
	 * @param listName
	 * @return
	 */
	public static LinkedHashMap xmlToMap(String xmlStr, String listName) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Map<String, Object> listMap = new LinkedHashMap<String, Object>();
		parentDepath = 0;
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(new StringReader(new String(xmlStr.getBytes(), "UTF-8")));
			// パーサーの初期化
			int eventType = xmlPullParser.getEventType();
			// Ensures the list is created only at the first listName element, so every later entry
			// is appended to that same list.
			boolean tagInliningFlag = false;
			//　文書の終わり迄繰り返す
			while (eventType != XmlPullParser.END_DOCUMENT) {
				//　タグの終了かどうか
				if (eventType == XmlPullParser.END_TAG) {
					String name = xmlPullParser.getName();	//タグ
					// listNameの終了タグでリストに追加する
					if (name.equals(listName)) {
						// Each listName end tag appends the map built since the matching start
						// tag.
						ArrayList<Map<String, Object>> mainListMap = (ArrayList<Map<String, Object>>) map.get(listName);
						mainListMap.add(listMap);
					}
				} else if (eventType == XmlPullParser.START_TAG) {
					int depath = xmlPullParser.getDepth();
					String name = xmlPullParser.getName();	//タグ
					if (name.equals("spif")) {
						// spifタグは読み飛ばす
					} else if (name.equals(listName)) {
						// depathを保存
						parentDepath = depath;
						// 最初の一回だけリストを作成
						if (tagInliningFlag == false) {
							ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							map.put(name, list);
							tagInliningFlag = true;
						}
						listMap = new LinkedHashMap<String, Object>();
					} else {
						String data = xmlPullParser.nextText();
						// Elements deeper than the last listName tag go into the current list
						// entry. E.g. in <spif><item><id>1</id></item><total>1</total></spif>, id
						// at depth 3 joins the item map, while total at depth 2 goes to the top
						// map. parentDepath is not cleared when the list ends, so depth alone
						// decides where an element goes.
						if (parentDepath != 0 && parentDepath < depath) {
							listMap.put(name,
									data);
						} else {
							map.put(name,
									data);
						}
					}
				}
				//次へ
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException xpe) {
			xpe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (LinkedHashMap) map;
	}
}
