/*
 * Local store of the user's subscriptions, collections and seen comments, split into categories.
 * One helper holds toutiao content, users and tags, game tags and games, and BBS items; comment
 * ids go to a second helper. Each category has add, check and delete calls. These open a fresh
 * helper on the application context, key each entry by the id as a string together with a category
 * constant, and turn notHave into a presence flag. getAllUser gathers every category's stored ids
 * into one object, and doUpdate passes a received set of such arrays back to the helper.
 */
package com.midatec.app.util;

import com.midatec.app.App;
import com.midatec.app.data.RecordDataHelper;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.mobel.BBS;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.mobel.User;

public class SubCollUtils {
	/**
	 * Inserts from the whole object, while the check and delete calls use only its id.
	 */
	public static void addToutiaoConColl(TouTiao toutiao) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertToutiao(toutiao);
	}

	public static boolean getToutiaoConColl(int toutiao_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		// notHave reports absence, so negating it gives true when the id is present. The id is
		// turned into its decimal string, the same key form that delete uses.
		return !mDataHelper.notHave(String.valueOf(toutiao_id),
				SubCollDataHelper.TOUTIAOCONCOLL);

	}

	public static void delToutiaoConColl(int toutiao_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(toutiao_id),
				SubCollDataHelper.TOUTIAOCONCOLL);
	}

	public static void addToutiaoUserSub(User user) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertUser(user);
	}

	public static boolean getToutiaoUserSub(int user_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		return !mDataHelper.notHave(String.valueOf(user_id),
				SubCollDataHelper.TOUTIAOUSER);
	}

	public static void delToutiaoUserSub(int user_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(user_id),
				SubCollDataHelper.TOUTIAOUSER);
	}

	public static void addToutiaoTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertToutiaoTag(tag);
	}

	public static boolean getToutiaoTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		// String.valueOf returns a non-null tag unchanged; a null tag becomes the text "null".
		return !mDataHelper.notHave(String.valueOf(tag),
				SubCollDataHelper.TOUTIAOTAG);
	}

	public static void delToutiaoTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(tag), SubCollDataHelper.TOUTIAOTAG);
	}

	public static void addGameTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertGameTag(tag);
	}

	public static boolean getGameTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		return !mDataHelper
				.notHave(String.valueOf(tag), SubCollDataHelper.GAMETAG);
	}

	public static void delGameTag(String tag) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(tag), SubCollDataHelper.GAMETAG);
	}

	public static void addGameConColl(Game3 game) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertGame(game);
	}

	public static boolean getGameConColl(int game_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		return !mDataHelper.notHave(String.valueOf(game_id),
				SubCollDataHelper.GAMECONCOLL);
	}

	public static void delGameConColl(int game_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(game_id),
				SubCollDataHelper.GAMECONCOLL);
	}

	public static void addBBSConColl(BBS bbs) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.bInsertBBS(bbs);
	}

	public static boolean getBBSConColl(int bbs_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		return !mDataHelper.notHave(String.valueOf(bbs_id),
				SubCollDataHelper.BBSCONCOLL);

	}

	public static void delBBSConColl(int bbs_id) {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(
				App.getContext());
		mDataHelper.delete(String.valueOf(bbs_id), SubCollDataHelper.BBSCONCOLL);
	}

	public static void addComment(String comment_id) {
		// Comment ids go to the record helper, not the subscription helper, and getAllUser does
		// not include them.
		RecordDataHelper mDataHelper = new RecordDataHelper(App.getContext());
		mDataHelper.bInsert(comment_id, RecordDataHelper.COMMENT);
	}

	public static boolean haveComment(String comment_id) {
		RecordDataHelper mDataHelper = new RecordDataHelper(App.getContext());
		return !mDataHelper.notHave(comment_id, RecordDataHelper.COMMENT);
	}

	public static User.UserAllUser getAllUser() {
		SubCollDataHelper mDataHelper = new SubCollDataHelper(App.getContext());
		// Tag categories come back as string arrays and id categories as integer arrays, matching
		// the types each add call takes.
		User.UserAllUser user = new User.UserAllUser();
		user.toutiao_tag = mDataHelper.getStringArray(SubCollDataHelper.TOUTIAOTAG);
		user.toutiao_col = mDataHelper.getIntegerArray(SubCollDataHelper.TOUTIAOCONCOLL);
		user.toutiao_usersub = mDataHelper.getIntegerArray(SubCollDataHelper.TOUTIAOUSER);
		user.game_tag = mDataHelper.getStringArray(SubCollDataHelper.GAMETAG);
		user.game_col = mDataHelper.getIntegerArray(SubCollDataHelper.GAMECONCOLL);
		user.bbs_col = mDataHelper.getIntegerArray(SubCollDataHelper.BBSCONCOLL);
		return user;
	}

	public static void doUpdate(User.UserAllUserLogin all_user) {
		// A null argument does nothing, and a null array skips its category, so a partial reply
		// passes only the categories it carries to the helper.
		if (all_user != null) {
			SubCollDataHelper mDataHelper = new SubCollDataHelper(
					App.getContext());
			if (all_user.toutiao_tag != null)
				mDataHelper.bInsertToutiaoTagArray(all_user.toutiao_tag);
			if (all_user.toutiao_col != null)
				mDataHelper.bInsertToutiaoArray(all_user.toutiao_col);
			if (all_user.toutiao_usersub != null)
				mDataHelper.bInsertUserArray(all_user.toutiao_usersub);
			if (all_user.game_tag != null)
				mDataHelper.bInsertGameTagArray(all_user.game_tag);
			if (all_user.game_col != null)
				mDataHelper.bInsertGameArray(all_user.game_col);
			if (all_user.bbs_col != null)
				mDataHelper.bInsertBBSArray(all_user.bbs_col);	
		}
	}
}
