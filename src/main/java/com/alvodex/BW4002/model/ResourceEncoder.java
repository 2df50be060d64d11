/*
 * Does two separate jobs. Instance methods unpack a downloaded zip into a directory, advancing an
 * optional progress dialog from a given offset after each entry, and read a stored file back
 * whole. Static methods keep string values in a private preference file, encrypted with AES-GCM.
 * Each value is stored as Base64 of a fresh 12-byte IV followed by the ciphertext and tag, under a
 * 256-bit key made on first use. The key is kept Base64-encoded in the same preference file, so
 * clearing that file also drops the key, and later writes start under a new one.
 */
package com.alvodex.BW4002.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alvodex.BW4002.common.CustomProgressDialog;
import com.alvodex.BW4002.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ダウンロードした画像・音声の保存と読み込み、POS認証情報の暗号化保存
 */
public class ResourceEncoder {
	static Log mLog = Log.getLog("ResourceEncoder");

	/** 展開がプログレスに占める量 */
	private static final int PROGRESS_SHARE = 2001;
	/** 暗号化した値を保存するプリファレンス */
	private static final String ENCRYPTED_PREFS_NAME = "EncryptedSettingsPreferences";
	/**
	 * The key's entry shares the preference file with the encrypted values under this name.
	 */
	private static final String SECRET_KEY = "secret_key";
	private static final int IV_LENGTH = 12;
	/**
	 * A 128-bit authentication tag, which doFinal appends to the ciphertext.
	 */
	private static final int TAG_LENGTH = 128;

	private CustomProgressDialog mProgressDialog;
	/**
	 * The value the dialog shows before the first entry of this unpack.
	 */
	private int mProgressOffset;

	public ResourceEncoder() {
	}

	public ResourceEncoder(CustomProgressDialog pd, int progressOffset) {
		mProgressDialog = pd;
		mProgressOffset = progressOffset;
	}

	/**
	 * zipを展開してoutDir以下に保存する(outDir/ReSourceImageN/ファイル名)
	 */
	public void saveFile(File zipFile, File outDir) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		try {
			int count = zip.size();
			int index = 0;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					// Entry names are resolved against outDir, so paths inside the archive become
					// subdirectories.
					file.mkdirs();
				} else {
					// Parents are created because a file entry can arrive without a separate
					// directory entry before it.
					file.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
						in.close();
					}
				}
				index++;
				if (mProgressDialog != null) {
					// Multiplying before dividing keeps precision. With offset 2001 and 4 entries,
					// after the second entry this gives 2001 + 2001 * 2 / 4 = 3001. An empty zip
					// never enters the loop, so count 0 is never a divisor.
					mProgressDialog.setProgress(mProgressOffset + PROGRESS_SHARE * index / count);
				}
			}
		} finally {
			// The zip closes on both success and failure.
			zip.close();
		}
	}

	/**
	 * 保存したファイルを読み込む
	 *
	 * @return ファイルの内容。ない・読めない場合は空の配列
	 */
	public byte[] loadFile(String absolutePath) {
		File file = new File(absolutePath);
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					// read may return fewer bytes than asked, so the loop keeps filling from the
					// current offset.
					int len = in.read(data, read, data.length - read);
					if (len < 0) {
						break;
					}
					read += len;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			mLog.e("loadFile failed:" + absolutePath);
			return new byte[0];
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * 値をAES-256-GCMで暗号化して保存する
	 */
	public static void encryptedAES256GCM(Context context, String key, String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new random IV each call, since GCM must never reuse an IV with the same key.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(context), new GCMParameterSpec(TAG_LENGTH, iv));
			// The output is the ciphertext plus the 16-byte tag. A 5-byte UTF-8 value gives 21
			// bytes, and 33 bytes once the IV is prepended.
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] stored = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
			prefs(context).edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
		} catch (GeneralSecurityException e) {
			mLog.e("encrypt failed:" + e);
		}
	}

	/**
	 * 暗号化して保存した値を復号する
	 *
	 * @return 保存された値。ない・復号できない場合はdefaultValue
	 */
	public static String decryptedAES256GCM(Context context, String key, String defaultValue) {
		String stored = prefs(context).getString(key, null);
		if (stored == null) {
			return defaultValue;
		}
		try {
			byte[] data = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The IV is read from the first 12 bytes of the decoded data.
			cipher.init(Cipher.DECRYPT_MODE, secretKey(context), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
			// The rest is the ciphertext and tag. Altered data or a different key fails the tag
			// check with a GeneralSecurityException, which returns defaultValue.
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			mLog.e("decrypt failed:" + e);
			return defaultValue;
		}
	}

	/**
	 * 暗号化して保存した値をすべて削除する
	 */
	public static void clearEncryptedSharedPreference(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(ENCRYPTED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 端末ごとの鍵。初回に生成して保存する
	 */
	private static SecretKey secretKey(Context context) throws GeneralSecurityException {
		SharedPreferences pref = prefs(context);
		String encoded = pref.getString(SECRET_KEY, null);
		// The first call in a fresh preference file generates the key and stores it before
		// returning it.
		if (encoded == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			SecretKey key = generator.generateKey();
			pref.edit().putString(SECRET_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
			return key;
		}
		// Rebuilds the key from the stored raw bytes.
		return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
	}
}
