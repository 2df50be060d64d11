/*
 * Downloads one URL into a local file, continuing where an earlier partial copy stopped. The size
 * of an existing file becomes an HTTP Range request. A 206 reply is appended to the file, a 200
 * reply overwrites it from the start, and any other status is returned without touching the file.
 * As bytes arrive, the optional dialog's progress moves up from the given offset by the fraction
 * done. An I/O failure returns NETWORK_ERROR and leaves whatever was written for the next attempt.
 */
package com.alvodex.BW4002.model;

import android.os.Handler;

import com.alvodex.BW4002.common.CustomProgressDialog;
import com.alvodex.BW4002.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 途中まで保存されたファイルの続きから取得するダウンロード
 */
public class ResumeDownloader {
	Log mLog = Log.getLog("ResumeDownloader");

	/** ネットワークエラー時の戻り値 */
	public static final int NETWORK_ERROR = -1;
	/** 1ファイルのダウンロードがプログレスに占める量(残りは展開) */
	private static final int PROGRESS_SHARE = 2001;
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private String mUrl;
	private String mLocalPath;

	public ResumeDownloader(String url, String localPath) {
		mUrl = url;
		mLocalPath = localPath;
	}

	/**
	 * ダウンロードする
	 *
	 * @param pd 進捗を表示するダイアログ
	 * @param progressOffset このファイルの進捗の開始値
	 * @param handler UIスレッドのハンドラ(進捗表示はCustomProgressDialogが行う)
	 * @return HTTPステータス。ネットワークエラー時はNETWORK_ERROR
	 */
	public int download(CustomProgressDialog pd, int progressOffset, Handler handler) {
		File file = new File(mLocalPath);
		// A missing or empty file gives 0, so no Range header is sent.
		long existing = file.exists() ? file.length() : 0;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(mUrl).openConnection();
			con.setConnectTimeout(CONNECTION_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			if (existing > 0) {
				con.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				// For example, a 416 reply is passed straight back to the caller.
				return status;
			}
			// 206なら続きを追記、200なら最初から
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			long done = append ? existing : 0;
			// The content length covers only this reply, so when resuming the bytes already held
			// are added. For example, 300 held plus a 206 of 700 gives a total of 1000. An unknown
			// length of -1 with nothing held makes total -1, and progress is then never updated.
			long total = done + con.getContentLengthLong();
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (pd != null && total > 0) {
						// The long arithmetic avoids overflow before dividing. In the example
						// above, 500 bytes done gives offset + 2001 * 500 / 1000 = offset + 1000.
						pd.setProgress(progressOffset + (int) (PROGRESS_SHARE * done / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Returns 200 or 206, so the caller can tell a fresh download from a resumed one.
			return status;
		} catch (IOException e) {
			mLog.e("download failed:" + e);
			return NETWORK_ERROR;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
