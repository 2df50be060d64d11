/*
 * Plays one audio clip at a time through a MediaPlayer, from an asset path, a File or a byte
 * array. Each setVoiceData overload reads the whole source into memory and hands the bytes to
 * setMediaPlayer. setMediaPlayer writes them to a temporary cache file, releases any previous
 * player, and builds and prepares a new one on that file. play, pause, stop and isPlaying act on
 * the held player and do nothing, or return false, while none is held. When a clip ends, the
 * listener from setOnAudioComletionListener is called.
 */
package com.alvodex.BW4002.model;

import android.content.Context;
import android.media.MediaPlayer;

import com.alvodex.BW4002.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoicePlay {
	private Log mLog = Log.getLog("ResumeDownloader");
	private MediaPlayer mMediaPlayer;
	private Context mThis;
	private OnAudioComletionListener mCompleteListener;

	public VoicePlay(Context context)
	{
		mThis =context;
	}

	public void setVoiceData(String filePath)
	{
		byte[] data;
		//assetsから音声ファイルを読み込む
		try
		{
			InputStream inputStream = mThis.getAssets().open(filePath);
			// 音楽ファイルをバイト配列に読み込む
			int size = inputStream.available();
			data = new byte[size];
			int offset = 0;
			int readSize;
			// read may return fewer bytes than asked, so the loop goes on from offset; if the
			// stream ends early (-1), the rest of data stays zero.
			while (offset < size)
			{
				readSize = inputStream.read(data, offset, size - offset);
				if (readSize < 0)
				{
					break;
				}
				offset += readSize;
			}
			inputStream.close();
		}
		catch (FileNotFoundException ex)
		{
			mLog.e("音声ファイルセット失敗：FileNotFoundException");
			return;
		}
		catch (IOException ex)
		{
			mLog.e("音声ファイルセット失敗：IOEException");
			return;
		}
		// Reached only when reading worked; on a read error the current player is left unchanged.
		setMediaPlayer(data);
	}
	public void setVoiceData(File file)
	{
		byte[] data;
		//ファイルから音声ファイルを読み込む
		try
		{
			// The stream is opened before length() is read, so a missing file lands in the
			// FileNotFoundException catch rather than giving a zero-size buffer.
			InputStream inputStream = new FileInputStream(file);
			// 音楽ファイルをバイト配列に読み込む
			int size = (int) file.length();
			data = new byte[size];
			int offset = 0;
			int readSize;
			while (offset < size)
			{
				readSize = inputStream.read(data, offset, size - offset);
				if (readSize < 0)
				{
					break;
				}
				offset += readSize;
			}
			inputStream.close();
		}
		catch (FileNotFoundException ex)
		{
			mLog.e("音声ファイルセット失敗：FileNotFoundException");
			return;
		}
		catch (IOException ex)
		{
			mLog.e("音声ファイルセット失敗：IOEException");
			return;
		}
		setMediaPlayer(data);
	}
	public void setVoiceData(byte[] data)
	{
		setMediaPlayer(data);
	}

	private void setMediaPlayer(byte[] data)
	{
		//キャッシュの設定
		File tmp = null;
		try {
			tmp = File.createTempFile("tmp", "mp3", mThis.getCacheDir());
			// Backup for the delete further down, which is skipped if writing or setDataSource
			// throws.
			tmp.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tmp);
			fos.write(data);
			fos.close();
			// キャッシュディレクトリに書き込んでからMediaPlayerで読み込む
			FileInputStream fis = new FileInputStream(tmp);
			// Each call makes a new player and releases the one held in mMediaPlayer.
			if(!isNull())
			{
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(fis.getFD());
			fis.close();
			// The player keeps its own descriptor, so the cache file can go now.
			tmp.delete();
			// Set before prepare so every new player reports completion through
			// mCompletionListener.
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			// prepare blocks until the clip is ready. If it throws, the player is released and
			// dropped below, so play does nothing.
			mMediaPlayer.prepare();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			// If the failure came before the old player was released, that old player is released
			// here instead, so any IOException leaves no player held.
			if(!isNull())
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	public void play()
	{
		if(isNull())
		{
			return;
		}
		mMediaPlayer.start();
	}

	public void pause()
	{
		if(isNull())
		{
			return;
		}
		mMediaPlayer.pause();
	}

	public void stop()
	{
		if(isNull())
		{
			return;
		}
		// After stop the player is released and dropped, so setVoiceData must run again before
		// play does anything.
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	public boolean isPlaying()
	{
		if(isNull())
		{
			return false;
		}
		return mMediaPlayer.isPlaying();
	}

	public interface OnAudioComletionListener
	{
		void onCompletion();
	}
	/**
	 * Every public action checks this first.
	 */
	public boolean isNull()
	{
		return mMediaPlayer == null ? true : false;
	}

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer)
		{
			// Called without a check, so setOnAudioComletionListener must run before any clip
			// plays to its end.
			mCompleteListener.onCompletion();
		}
	};
	public void setOnAudioComletionListener(OnAudioComletionListener listener)
	{
		mCompleteListener = listener;
	}


}
