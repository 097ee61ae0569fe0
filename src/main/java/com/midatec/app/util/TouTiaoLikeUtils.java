/*
 * Holds schema lists and id sets in static fields. Only the home set is persisted, under the
 * "allset" key in the "SETTING_INFOS" preferences file.
 */
package com.midatec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midatec.app.App;
import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.mobel.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TouTiaoLikeUtils {

	public static Set<String> home = null;
	public static Set<String> hometmp = null;

	public static ArrayList<Schema> allSchema = null;
	public static HashSet<Integer> someSchema = null;
	public static HashSet<Integer> tmpSchema = null;
	public static ArrayList<BBSSchema> bbsSchema = null;
	
	public static void init(){
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		// Stays null when nothing has been stored.
		home = settings.getStringSet("allset", null);
	}
	
	public static void settingHome() {
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores a copy, because the set returned by getStringSet must not be modified. home must
		// not be null here, since the HashSet constructor throws on null.
		editor.putStringSet("allset", new HashSet<String>(home));
		editor.commit();
	}
	
}
