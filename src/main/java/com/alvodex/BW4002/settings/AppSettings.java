/*
 * Lists app settings, each pairing a preference key with the ID of the view that shows it. getId
 * returns the view ID, and toString is overridden to return the key.
 */
package com.alvodex.BW4002.settings;

import com.alvodex.BW4002.R;

/**
 * アプリケーション設定値
 *
 */
public enum AppSettings {
	AUTO_WORD ("pref_auto_word_sound" , R.id.setting_auto_word_sound),
	SHOW_DETAIL ("pref_show_detail" , R.id.setting_show_detail),
	AUTO_REGISTRATION("pref_setting_auto_registration" , R.id.setting_auto_registration),
	SHOW_EN_WORD("pref_setting_show_en_word" , R.id.setting_show_en_word),
	SHOW_SAY("pref_setting_show_say" , R.id.setting_show_say),
	HIDDEN_WORD("pref_setting_hidden_show_word" , R.id.setting_hidden_show_word),
	SOUND_EFFECT("pref_setting_sound_effect" , R.id.setting_sound_effect),
	SHOW_POS_BTN("pref_setting_show_pos",R.id.setting_show_pos),
	HIDDEN_DETAIL("pref_setting_hidden_show_detail" , R.id.setting_hidden_show_detail);
	private String key;
	private int id;
	AppSettings(String key , int id)
	{
		this.key = key;
		this.id = id;
	}
	public int getId()
	{
		return id;
	}

	/**
	 * Returns the key, not the constant name: AUTO_WORD.toString() gives "pref_auto_word_sound".
	 */
	@Override
	public String toString(){
		return key;
	}
}
