/*
 * Runs once when the app process starts: it calls super first, then fixes the app-wide default
 * night mode to MODE_NIGHT_NO.
 */
package com.alvodex.BW4002.common;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		/* ダークモードを無効にする */
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
	}
}
