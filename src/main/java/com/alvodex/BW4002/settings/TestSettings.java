/*
 * Pairs each test preference key, returned by toString instead of the constant name, with the view
 * ID returned by getId.
 */
package com.alvodex.BW4002.settings;

import com.alvodex.BW4002.R;

public enum TestSettings
{
	RANGE ("pref_test_range", R.id.radioGroup1),
	NUM("pref_test_num" , R.id.radioGroup2),
	ORDER("pref_show_order" , R.id.radioGroup3),
	;
	private String key;
	private int id;
	TestSettings(String key , int id)
	{
		this.key = key;
		this.id = id;
	}
	public int getId()
	{
		return id;
	}

	@Override
	public String toString(){
		return key;
	}
}
