/*
 * Collects the server endpoints, media-matching regular expressions and local folder paths the app
 * reads from static fields. Every endpoint is a fixed suffix joined to HOST or HOSTHTTPS. Both of
 * those are read from system properties that have built-in defaults. A static block settles the
 * storage paths at class load by checking whether external storage is mounted. Java runs the field
 * initializers and the static block in textual order, so each derived string is built once from
 * the values present at that moment.
 */
package com.midatec.app.data;

import android.os.Environment;

public class DataConest {
	/**
	 * content 媒体
	 * topic 论坛
	 * game 游戏
	 */

	public static String HOST = System.getProperty("midatec.host", "https://www.gamesite.example/");
	/**
	 * Falls back to HOST's value, so with no midatec.hosthttps property both bases are the same
	 * string.
	 */
	public static String HOSTHTTPS = System.getProperty("midatec.hosthttps", HOST);
	public static String TOUTIAOTAG = HOST+"api/flow_list_tag/";
	public static String TOUTIAOMESSAGE = HOSTHTTPS +"api/get_notification_list/new/";
	public static String BBSMESSAGE = HOSTHTTPS +"api/get_notification_list/topic/";
	public static String GAMEMESSAGE = HOSTHTTPS +"api/get_notification_list/game/";
	public static String TOUTIAOMORE = HOST+"api/flow_related_list/";
	public static String BBSSHARE = HOST+"topic/";
	public static String TOUTIAOSHARE = HOST+"news/";
	public static String GAMESHARE = HOST+"library/";
	public static String TOUTIAOUSER = HOST +"api/author/";
	public static String COMMENTGOOD = HOSTHTTPS +"api/comment_positive/";//点赞(设置);
	public static String URLIMAGEUPLOAD = HOST + "upload/";
	public static String GAMESEARCH= HOST+"api/game_search/?w=";
	public static String GAMEHANHUABANG= HOST+"api/game_qhh_rank/";
	public static String GAMEGIFT= HOSTHTTPS+"api/gift_inquire/";
	public static String GAMEGIFTGET= HOSTHTTPS+"api/gift_exchange/";
	public static String TOUTIAOSEARCH= HOST+"api/flow_search/?w=";
	public static String BBSSEARCH= HOST+"api/topic_search/?w=";
	//api/get_games_list2/
	public static String URLGAME3JSONMAIN = HOST + "api/get_games_list2/";
	//api/get_hot_games_list2/
	public static String URLGAMENEWJSONMAIN = HOST + "api/get_hot_games_list2/";
	public static String COMMENTURL = HOSTHTTPS + "api/post_comment/";
	public static String URLBBSSEND = HOSTHTTPS+"api/post_reply/";
	public static String URLSUBJECT = HOSTHTTPS+"api/post_topic/";
	public static String GAMEHANHUA = HOSTHTTPS + "api/game_qhh/";
	public static String URLGAMETAGJSONMAIN = HOST + "api/get_games_tag/";
	public static String COMMENDLIST = HOST + "api/commend/";
	public static String URLGAMECOMMENTJSONMAIN = HOST + "api/comment_list/?game_id=";
	public static String URLLOGINSIGNED = HOSTHTTPS + "api/checkin/";//签到
	public static String SCHEMA = HOST +"api/schema/";
	//广告  首页新闻
	public static String ALLLIST = HOST +"api/flow_list/";
	//登录 用户信息
	public static String URLLOGIN = HOST +"api/token/new.json";
	public static String COMMENT = HOST + "api/comment_list/?new_id=";//文章评论;
	public static String BBSCOMMENT = HOST + "api/topiccomments2/";//论坛评论;
	public static String URLREGISTER = HOSTHTTPS+"api/register/";//注册;
	public static String URLBBS = HOST +"api/get_topics_list/";//论坛
	public static String URLIMAGEUP = HOST +"api/change_avatar/";//修改头像
	public static String URLGAMEALLJSON = HOST + "api/check_game_install/";//本地游戏是否需要更新
	public static String URLGAMEJSON = HOST + "api/gameinfo/";//游戏详情
	public static String URLTOUTIAOTIMEJSON = HOST + "api/flow_list_date/";//按日期的头条列表
	public static String URLSLEEP = HOST +"api/sleep/";
	public static String URLBBSVERSION = HOST + "api/forums_info/";//论坛信息
	public static String URLUPDATEJSONMAIN = HOST + "api/check_update/";//升级
	public static String URLSYNC= HOSTHTTPS+"api/sync/";


	/**
	 * The static block replaces this with "/" when no storage is mounted.
	 */
	public static String APKPATH = "/pujia/";
	public static String URLGAMEHOMEJSON = HOST + "api/focus/";
	public static String TOUTIAOCONTENT = HOST +"api/flowinfo/";
	public static String BBSCONTENT = HOST +"api/topicinfo/";
	public static String BILIBILIURL = HOSTHTTPS + "api/bili_api_url/";
	//弹幕 xml: the cid and ".xml" are appended
	public static String DANMAKUHOST = System.getProperty("midatec.danmakuhost", "http://comment.bilibili.com/");
	public static String URLGALLERY = HOST + "api/get_gallerys_tag/";
	public static String SODOWNLOADPATH = HOST + "static/so/";//模拟器so包


	/**
	 * Matches an http or https URL (one or two slashes, stopping at whitespace or '?') or a path
	 * under /static/upload, uploads or emoji, followed by any one character and then an image
	 * extension; for /static/upload/ab.png the word part takes "a", the lone dot takes "b" and
	 * \.png takes the rest.
	 */
	public static String IMAGEPATTERN = "(((http[s]?://?[^ \\f\\n\\r\\t\\?]*)|(/static/(upload|uploads|emoji)/[\\w]*))" +
            ".(\\.jpg|\\.jpeg|\\.gif|\\.png|\\.bmp))";
	/**
	 * The dot before the extension group is unescaped and the group has no \. inside it, so in
	 * a.mp3 the real dot is matched by that any-character slot.
	 */
	public static String MP3PATTERN = "(((http[s]?://?[^ \\f\\n\\r\\t\\?]*)|(/static/upload[s]?/[\\w]*))"+".(mp3|wav|ogg))";
	public static String MP4PATTERN = "(((http[s]?://?[^ \\f\\n\\r\\t\\?]*)|(/static/upload[s]?/[\\w]*))"+".mp4)";

	/**
	 * Set only in the static block below: the external storage root when mounted, otherwise "/".
	 */
	public static String SDPATH;
	public static String IMGSAVE;
	// The ROM folders, appended to SDPATH.
	public static String GBAPATH = "/pujia/GBA/";
	public static String NDSPATH = "/pujia/NDS/";
	public static String PSPPATH = "/pujia/PSP/";

	static{
		boolean sdCardExist = Environment.getExternalStorageState()
		        .equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
		// Only MEDIA_MOUNTED counts; a card mounted read-only sends the code to the else branch.
		if(sdCardExist)
		{
		SDPATH = Environment.getExternalStorageDirectory().toString();//获取跟目录
		// For example, a root of /sdcard gives /sdcard/pujia/img/.
		IMGSAVE = SDPATH+"/pujia/img/";
		}
		else
		{SDPATH = "/";
				// Without storage, both the APK folder and the image folder collapse to the root
				// "/".
				APKPATH = "/";
			IMGSAVE = SDPATH;}
	}

	// The emulator cores' folders; declared after the static block so that SDPATH is set.
	public static String GBASOPATH = SDPATH+"/pujia/GBA/SO/";
	/**
	 * With no storage SDPATH is "/", so these come out as "//pujia/NDS/SO/" and the like.
	 */
	public static String NDSSOPATH = SDPATH+"/pujia/NDS/SO/";
	public static String PSPSOPATH = SDPATH+"/pujia/PSP/SO/";
}
