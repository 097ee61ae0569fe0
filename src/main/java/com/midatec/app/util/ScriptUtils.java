/*
 * Produces JavaScript and HTML text for a WebView. One script polls for a player's fullscreen
 * button and hooks it to the page's AndroidMain bridge. Two page builders wrap a media URL in an
 * audio or a video element. Each builder passes the URL through attr() before splicing it into a
 * double-quoted attribute, and the pages fetch their scripts and styles from a remote host at load
 * time.
 */
package com.midatec.app.util;

import android.text.TextUtils;

public class ScriptUtils {
	/**
	 * htmlEncode turns quotes, angle brackets and ampersands into entities, so a URL containing "
	 * cannot end the src attribute early. A null passes through and is then concatenated as the
	 * text null.
	 */
	private static String attr(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// Polls for the player's fullscreen button and routes its click to the Android bridge
	public static final String youkuScript = "var lylzhuru=self.setInterval(\"addfull()\",500);\n"+
			"function addfull()\n  {\n var jj=document.getElementsByClassName('x-fullscreen');\n if (jj.length==0) return;\n"+
			" jj[0].onclick = function showMessage() {\n            window.AndroidMain.isOnline();\n        };\n"+
			"\t\t window.clearInterval(lylzhuru)\n  }\n ";
	/**
	 * Builds a standalone HTML page that plays src through audio.js, whose script loads over https.
	 * The page needs a WebView with JavaScript enabled.
	 */
	public static String audioScript(String src){
		String temp = "<!DOCTYPE html>\n"+
"<html lang=\"en\">\n"+
"  <head>\n"+
"    <meta charset=\"utf-8\">\n"+
"     <script src=\"https://www.media-site.example/static/video_files/audio.min.js\"></script>\n"+
"    <script>\n"+
"      audiojs.events.ready(function() {\n"+
"        audiojs.createAll();\n"+
"      });\n"+
"    </script>\n"+
"  </head>\n"+
"  <body>\n"+
"   \n"+
"    <audio src=\""+attr(src)+ "\" preload=\"auto\" style=\"width:100%;\"></audio>\n"+
"\n"+
"  </body>\n"+
"</html>";
		return temp;
	}
	
	/**
	 * The control-bar markup only supplies class names such as btnPlay, progress and volume. The
	 * loaded video.js and style.css draw and drive them, and the poster image is requested over
	 * plain http.
	 */
	public static String videoScript(String src){
		
		// Unlike audioScript, this page has no doctype and no charset meta tag.
		String temp = "<html>\n"+
"<head>\n"+
"<link rel=\"stylesheet\" href=\"https://www.media-site.example/static/video_files/style.css\" />\n"+
"<script src=\"https://www.media-site.example/static/video_files/jquery.min.js\"></script>\n"+
"<script src=\"https://www.media-site.example/static/video_files/video.js\"></script>\n"+
"</head>\n"+
"\n"+
"<body>\n"+
"\n"+
"<section id=\"wrapper\">\n"+
"<div class=\"videoContainer\">\n"+
"\t<video id=\"myVideo\" controls preload=\"auto\" poster=\"http://www.media-site.example/static/video_files/poster.jpg\" width=\"100%\" height=\"100%\" >\n"+
	  
"\t  <source src=\""+attr(src) + "\"/>\n"+
"\t  <p>Your browser does not support the video tag.</p>\n"+
"\t</video>\n"+
"\t<div class=\"caption\"></div>\n"+
"\t<div class=\"control\">\n"+
"\n"+
"\t\t<div class=\"topControl\">\n"+
"\t\t\t<div class=\"progress\">\n"+
"\t\t\t\t<span class=\"bufferBar\"></span>\n"+
"\t\t\t\t<span class=\"timeBar\"></span>\n"+
"\t\t\t</div>\n"+
"\t\t\t<div class=\"time\">\n"+
"\t\t\t\t<span class=\"current\"></span> / \n"+
"\t\t\t\t<span class=\"duration\"></span> \n"+
"\t\t\t</div>\n"+
"\t\t</div>\n"+
"\t\t\n"+
"\t\t<div class=\"btmControl\">\n"+
"\t\t\t<div class=\"btnPlay btn\" title=\"Play/Pause video\"></div>\n"+
"\t\t\t<div class=\"btnStop btn\" title=\"Stop video\"></div>\n"+
"\t\t\t<div class=\"spdText btn\">Speed: </div>\n"+
"\t\t\t<div class=\"btnx1 btn text selected\" title=\"Normal speed\">x1</div>\n"+
"\t\t\t<div class=\"btnx3 btn text\" title=\"Fast forward x3\">x3</div>\n"+
"\t\t\t<div class=\"btnFS btn\" title=\"Switch to full screen\"></div>\n"+
"\t\t\t<div class=\"btnLight lighton btn\" title=\"Turn on/off light\"></div>\n"+
"\t\t\t<div class=\"volume\" title=\"Set volume\">\n"+
"\t\t\t\t<span class=\"volumeBar\"></span>\n"+
"\t\t\t</div>\n"+
"\t\t\t<div class=\"sound sound2 btn\" title=\"Mute/Unmute sound\"></div>\n"+
"\t\t</div>\n"+
"\t\t\n"+
"\t</div>\n"+
"\t<div class=\"loading\"></div>\n"+
"</div>\n"+
"</section>\n"+
"</body>\n"+
"</html>";
		return temp;
}
}
