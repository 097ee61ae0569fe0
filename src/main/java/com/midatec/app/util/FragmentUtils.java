/*
 * Holds public static fields that one screen assigns and another reads, so values pass between
 * screens through this shared state instead of through arguments. The class has no methods and no
 * checks, so a reader sees whatever was last assigned, or the initial value shown here.
 */
package com.midatec.app.util;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.mobel.GameDetail;
import com.midatec.app.mobel.Gift;
import com.midatec.app.mobel.User;
import com.midatec.app.mobel.VideoArg;

import java.util.ArrayList;

public class FragmentUtils {
	/**
	 * Null until assigned, so readers have to handle null.
	 */
	public static User toutiaoUser = null;
	public static int toutiaoContentID;
	public static String toutiaoTagtag;
	public static String toutiaoMoremroe;
	public static VideoArg toutiaoVideoArg = null;
	
	public static GameDetail gameDetailDetail = null;
	public static int gameCommentgameID;
	public static int gameMainStart = 0;
	public static int imageviewId;
	public static boolean imageviewMo;
	public static int imageviewParam;
	public static ArrayList<String> imageviewUrls = null;
	public static String imageviewName = null;	
	public static LinearLayout webViewLine = null;
	public static WebView webViewFull = null;
	public static String gameTagtag;
	/**
	 * Starts as a non-null package name, so a reader gets this value when nothing else has been
	 * assigned.
	 */
	public static String gameContentPack = "com.ligensoft.homerunking";
	public static int searchParam;
	public static String gameContenName;
	public static String gameReview;
	public static String gameGospel;
	public static String gameTaglan;
	
	public static ArrayList<Gift> giftlist = null;
	public static String giftImageurl = null;
	public static String giftPack = null;
	
	public static BBSSchema.BBSForum bbsform = null;
	public static int bbsContentID;
	/** Set while an extractor task runs, so a second one is not started. */
	public static boolean extractorRunning = false;
}
