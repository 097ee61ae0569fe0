/*
 * Keeps user preferences as static booleans and one string. init() loads them from the
 * "SETTING_INFOS" preferences file, and each value has its own setter that writes it back. Each
 * setter assigns the field first and then commits that single key synchronously, so code reading
 * the field afterwards sees the new value even if commit returns false.
 */
package com.midatec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midatec.app.App;

public class Setting {
	public static boolean autoClose = true;
	public static boolean autoInstall = false;
	public static boolean allowWifi = true;
	public static boolean autoDelete = false;
	public static boolean autoBofang = true;
	public static String gameLan = "";

	/**
	 * When a key is missing, autoInstall falls back to false, gameLan to empty and every other
	 * flag to true. Until init runs, the field initialisers above hold instead, and there
	 * autoDelete starts as false.
	 */
	public static void init() {
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		autoInstall = settings.getBoolean("autoInstall", false);
		autoClose = settings.getBoolean("autoClose", true);
		allowWifi = settings.getBoolean("allowWifi", true);
		autoDelete = settings.getBoolean("autoDelete", true);
		autoBofang = settings.getBoolean("autoBofang", true);
		gameLan = settings.getString("gameLan", "");
	}
	
	public static void setGameLan(String lan) {
		gameLan = lan;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// lan must not be null, because new String(lan) throws NullPointerException after gameLan
		// has already been assigned.
		editor.putString("gameLan", new String(lan));
		editor.commit();
	}

	public static void setAutoClose(boolean enable) {
		autoClose = enable;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoClose", enable);
		editor.commit();
	}

	public static void setAutoInstall(boolean enable) {
		autoInstall = enable;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoInstall", enable);
		editor.commit();
	}

	public static void setAutoBofang(boolean enable) {
		autoBofang = enable;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoBofang", enable);
		editor.commit();
	}

	public static void setAllowWifi(boolean enable) {
		allowWifi = enable;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("allowWifi", enable);
		editor.commit();
	}

	public static void setAutoDelete(boolean enable) {
		autoDelete = enable;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autoDelete", enable);
		editor.commit();
	}
}
