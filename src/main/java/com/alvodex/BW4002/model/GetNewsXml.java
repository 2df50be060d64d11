/*
 * Downloads an RSS-style XML feed over HTTP and turns its entries into PosXmlItem objects. The
 * constructor connects with a GET and keeps the response stream only when the server answers 200.
 * getData must be called afterwards and reads that stream once. If the URL is malformed, the
 * connection fails or the status is not 200, the stream stays null and getData returns null
 * instead of an empty array.
 */
package com.alvodex.BW4002.model;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetNewsXml {
	/**
	 * Both timeouts are in milliseconds: 30 s to connect and 60 s to read.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	/** インプットストリーム */
	InputStream mInputStream = null;

	/** txt,xmlファイル用コンストラクタ
	 * 引数: url URL
	 */
	public GetNewsXml(String url) {
		// txt,xml用
		try {
			HttpURLConnection urlCon = (HttpURLConnection)(new URL(url)).openConnection();
			//タイムアウトを設定しておく
			urlCon.setConnectTimeout(CONNECTION_TIMEOUT);
			urlCon.setReadTimeout(READ_TIMEOUT);
			//ここで接続
			urlCon.setRequestMethod("GET");
			urlCon.connect();
			//レスポンスを受け取る
			if(urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				mInputStream = urlCon.getInputStream();
				urlCon.getContentEncoding();
			}
		} catch (MalformedURLException e) {
		    e.printStackTrace();       // 例外処理を行う
		} catch (IOException e) {
		    e.printStackTrace();       // 例外処理を行う
		}
	}
	/**
	 * データ取得
	 */
	public PosXmlItem[] getData() {
		if(isNull(mInputStream)) {
			return null;
		}
		// At most 64 entries are collected, and the loop stops once every slot is filled.
		PosXmlItem[] mPosXmlItem = new PosXmlItem[64];
		for(int i = 0; i < mPosXmlItem.length; i++) {
			mPosXmlItem[i] = new PosXmlItem();
		}
		// パーサー取得
		XmlPullParser xmlPullParser = Xml.newPullParser();
		int hiNumber = 0;
		try {
			// Inputstreamを読み込む
			xmlPullParser.setInput(mInputStream, "UTF-8");
			// パーサーの初期化
			int eventType = xmlPullParser.getEventType();
			hiNumber = 0;
			//　文書の終わり迄繰り返す
			while (eventType != XmlPullParser.END_DOCUMENT && hiNumber < mPosXmlItem.length) {
				//　開始タグならタグ名で判定
				if (eventType == XmlPullParser.START_TAG) {
					String name = xmlPullParser.getName();	//タグ
					// Depth 4 matches children of an item inside channel inside the root, so a
					// channel-level title or link at depth 3 is ignored.
					if("title".equals(name) && xmlPullParser.getDepth() == 4) {
						mPosXmlItem[hiNumber].setTitle(xmlPullParser.nextText());
					}
					if("link".equals(name) && xmlPullParser.getDepth() == 4) {
						mPosXmlItem[hiNumber].setLink(xmlPullParser.nextText());
					}
					if("description".equals(name) && xmlPullParser.getDepth() == 4) {
						mPosXmlItem[hiNumber].setDescription(xmlPullParser.nextText());
					}
					if("category".equals(name) && xmlPullParser.getDepth() == 4) {
						mPosXmlItem[hiNumber].setCategory(xmlPullParser.nextText());
					}
					// pubDate closes an entry: the fields seen since the previous pubDate fill the
					// current slot, so an item without a pubDate shares its slot with the next
					// item.
					if("pubDate".equals(name) && xmlPullParser.getDepth() == 4) {
						mPosXmlItem[hiNumber].setPubDate(xmlPullParser.nextText());
						hiNumber++;
					}
				}
				//次へ
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only closed entries are returned, and a parse or read error still returns those gathered
		// so far; e.g. 3 pubDates read gives a 3-element array.
		PosXmlItem[] mPosXmlItemReturn = new PosXmlItem[hiNumber];
		for(int i = 0; i < mPosXmlItemReturn.length; i++) {
			mPosXmlItemReturn[i] = mPosXmlItem[i];
		}
		return mPosXmlItemReturn;
	}
	/**
	 * nullかどうか判定する
	 * @param checkObject
	 * @return
	 */
	public boolean isNull(Object checkObject)
	{
		return checkObject == null;
	}
}
