/*
 * Keeps the signed-in user's id, token, picture, name, check-in counts and a message count in
 * static fields that mirror the "SETTING_INFOS" preferences file. init() loads every field from
 * the file and has to run before the fields are read. Each setting method assigns the field first
 * and then writes the same value back with commit(), which writes synchronously, so memory and
 * file agree once it returns. The day's sign-in is kept only in the file, under its own keys, and
 * is checked against the in-memory userId.
 */
package com.midatec.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.midatec.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginUtils {
	
	public static int mess = 0;
	
	public static int userId;
	public static String token;
	public static String image;
	public static String name;
	public static int user_check_in_total = 0;
	public static int user_check_in = 0;
	public static int user_pp = 0;
	
	public static void init() {
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		ViewUtils.theme = settings.getInt("Theme", 7);
		// A missing key gives -1, which can never equal the -2 default that haveSigned uses for
		// signId.
		userId =  settings.getInt("userId3", -1);
		user_check_in = settings.getInt("user_check_in", 0);
		user_check_in_total =  settings.getInt("user_check_in_total", 0);
		user_pp = settings.getInt("user_pp", 0);
		mess = settings.getInt("mess", 0);
		token =  settings.getString("token", "");
		image = settings.getString("image", "");
		name = settings.getString("name", "");
	}
	
	public static void setMess(int newMess) {
		mess = newMess;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mess", mess);
		editor.commit();
	}
	
	// True when the current user has already signed in today
	public static boolean haveSigned() {
		boolean have = false;
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		// The -2 default cannot match the -1 userId default, and a -1 signTime is below any
		// formatted day, so with nothing stored the result is false.
		int signId = settings.getInt("signId", -2);
		int signTime = settings.getInt("signInt", -1);
		if (signId == userId) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = new Date(System.currentTimeMillis());
			// A yyyyMMdd number orders days numerically, because a later day always gives a larger
			// number. So now <= signTime holds on the stored day, or on an earlier one if the
			// clock was moved back.
			int now = Integer.valueOf(formatter.format(curDate));
			if (now <= signTime)
				have = true;
		}
		return have;
	}

	public static void doneSigned() {
		SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		int now = Integer.valueOf(formatter.format(curDate));
		// Records whose sign-in this is, so switching to another account makes haveSigned false
		// again.
		editor.putInt("signId", userId);
		editor.putInt("signInt", now);
		editor.commit();
	}

	/**
	 * Only the id and token are stored; image and name keep their old values until settingImage is
	 * called.
	 */
	public static void settingUser( int user, String newToken){
		    userId = user;
		    token = newToken;
		    SharedPreferences settings = App.getContext().getSharedPreferences(
					"SETTING_INFOS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("userId3", userId);
		    editor.putString("token", newToken);
		    editor.commit();
	}
	
	public static void settingUserCheck(int user, int total, int pp){
		user_check_in = user;
		user_check_in_total = total;
		user_pp = pp;
	    SharedPreferences settings = App.getContext().getSharedPreferences(
				"SETTING_INFOS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("user_check_in", user_check_in);
		editor.putInt("user_check_in_total", total);
		editor.putInt("user_pp", user_pp);
	    editor.commit();
	}
	
	public static void settingImage( String newImage, String newName){
		    image = newImage;
		    name = newName;
		    SharedPreferences settings = App.getContext().getSharedPreferences(
					"SETTING_INFOS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("name", newName);
		    editor.putString("image", newImage);
		    editor.commit();
	}
	
	public static void settingImage( String newImage){
		    image = newImage;
		    SharedPreferences settings = App.getContext().getSharedPreferences(
					"SETTING_INFOS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
		    editor.putString("image", newImage);
		    editor.commit();
	}

	/**
	 * True only for a token with at least one non-whitespace character; the "" default from init
	 * gives false.
	 */
	public static boolean real(){
		    return StringUtils.isNotEmpty(token);
	}
}
