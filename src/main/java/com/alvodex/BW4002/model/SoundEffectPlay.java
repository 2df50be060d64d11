/*
 * Plays short sound effects through one SoundPool, keyed by resource ID. load starts asynchronous
 * loads and records each sample ID the pool returns in mSoundManager. play, unload and
 * unloadAllSound look resources up there, so a resource must pass through load before it can
 * sound. Each finished load is reported to the listener given to setLoadComletionListener, and
 * release ends use of the pool.
 */
package com.alvodex.BW4002.model;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.alvodex.BW4002.common.CommonDefinition;

import java.util.HashMap;
import java.util.Map;

public class SoundEffectPlay {
	private Context mContext;
	private Map<Integer, Integer> mSoundManager; //リソース , ロードID
	private SoundPool mSoundPool;

	public SoundEffectPlay(Context context , int maxStream) {
		mContext = context;
		mSoundManager = new HashMap<>();
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				// USAGE_MEDIA
				.setUsage(AudioAttributes.USAGE_MEDIA)
				// CONTENT_TYPE_MUSIC
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
		mSoundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				// 使用する音の数 利用できる音の数
				.setMaxStreams(maxStream).build();
		// Fires once per finished sample and passes neither sampleId nor status on, so the
		// listener hears of every load, failed ones included, and must be set before load is
		// called.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				mLoadCompleteListener.onLoadComplete();
			}
		});
	}

	/**
	 * サウンドの読み込み
	 */
	public void load(Integer ... audiodID) {
		if(audiodID == null)
		{
			return;
		}
		int loadID;
		for(int id : audiodID)
		{
			// SoundPool.load returns at once and decodes in the background; a repeated resource ID
			// is loaded again and its map entry is replaced by the new sample ID.
			loadID = mSoundPool.load(mContext , id , 1);
			mSoundManager.put(id , loadID);
		}
	}

	/**
	 * 音声の再生
	 */
	public int play(int audioID) {
		int playId = 0;
		float volume = getVolume(audioID);
		// A resource never loaded gives 0, the same value SoundPool.play returns on failure;
		// otherwise the sample plays once (loop 0) at rate 1.0 with priority 0.
		if(mSoundManager.containsKey(audioID))
		{
			playId = mSoundPool.play(mSoundManager.get(audioID), volume, volume, 0 , 0 , 1.0f);
		}
		return playId;
	}

	/**
	 * 音声の停止
	 */
	public void stop(int audioID) {
		// The argument goes straight to SoundPool.stop, which takes the stream ID that play
		// returns, not a resource ID.
		mSoundPool.stop(audioID);
	}

	/**
	 * 音声のアンロード
	 */
	public boolean unload(int audioID)
	{
		return mSoundPool.unload(mSoundManager.get(audioID));
	}

	public interface loadComletionListener{
		void onLoadComplete();
	}

	public void unloadAllSound()
	{
		// Frees the samples in the pool only; the map keeps its entries, so load must run again
		// before these sounds can play.
		for(int audioId : mSoundManager.keySet())
		{
			mSoundPool.unload(mSoundManager.get(audioId));
		}
	}

	/**
	 * 解放
	 */
	public void release() {
		mSoundPool.release();
	}

	private loadComletionListener mLoadCompleteListener;
	public void setLoadComletionListener(loadComletionListener listener)
	{
		mLoadCompleteListener = listener;
	}

	// 音量バランス調整（現在はすべて同じ音量）
	public float getVolume(int audioID)
	{
		// play uses this value for both the left and the right channel.
		float volume = 1.0f;
		if (audioID != CommonDefinition.SE_COMPUTER_01
				&& audioID != CommonDefinition.SE_COMPUTER_02
				&& audioID != CommonDefinition.SE_COMPUTER_03
				&& audioID != CommonDefinition.SE_CORRECT
				&& audioID != CommonDefinition.SE_COUNT
				&& audioID != CommonDefinition.SE_COUNT_END
				&& audioID != CommonDefinition.SE_DOWN
				&& audioID != CommonDefinition.SE_DRUM
				&& audioID != CommonDefinition.SE_FANFARE_01
				&& audioID != CommonDefinition.SE_INCORRECT
				&& audioID != CommonDefinition.SE_KACHI_04
				&& audioID != CommonDefinition.SE_KACHI_05
				&& audioID != CommonDefinition.SE_PERFECT
				&& audioID != CommonDefinition.SE_SLOT01
				&& audioID != CommonDefinition.SE_SLOT02
				&& audioID != CommonDefinition.SE_TAP_01
				&& audioID != CommonDefinition.SE_TAP_02
				&& audioID != CommonDefinition.SE_TAP_03
				&& audioID != CommonDefinition.SE_TAP_04
				&& audioID != CommonDefinition.SE_TIMEOVER)
		{
			int upID = CommonDefinition.SE_UP;
		}
		return volume;
	}
}
