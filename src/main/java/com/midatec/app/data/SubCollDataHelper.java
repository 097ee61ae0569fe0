/*
 * Keeps several kinds of subscriptions and collections in one "subcoll" table, told apart by the
 * PARAM category codes. Each row is keyed by a string flow_id within its category and carries a
 * JSON payload. For users, games, BBS topics and TouTiao items that payload is the model's toJson
 * output, and for tags it is the raw tag text. Each toFrom* builder first deletes any stored row
 * with the same key and category, then stamps the new row with the current time, so adding an item
 * again refreshes it. Single adds use insert, and the array variants collect the rows and call
 * bulkInsert once.
 */
package com.midatec.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.midatec.app.dao.Column;
import com.midatec.app.dao.DBHelper;
import com.midatec.app.dao.DataProvider;
import com.midatec.app.dao.SQLiteTable;
import com.midatec.app.mobel.BBS;
import com.midatec.app.mobel.BaseModel;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.mobel.User;
import com.midatec.app.util.CLog;

import java.util.ArrayList;

public class SubCollDataHelper extends BaseDataHelper {
	/**
	 * Category codes for PARAM. Each toFrom* builder writes exactly one of them.
	 */
	public static int GAMECONCOLL = 1;
	public static int GAMETAG = 2;
	public static int TOUTIAOTAG = 3;
	public static int TOUTIAOUSER = 4;
	public static int TOUTIAOCONCOLL = 5;
	public static int BBSCONCOLL = 6;
	public SubCollDataHelper(Context pContext) {
		super(pContext);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.SUBCOLL_CONTENT_URI;
	}
	/**
	 * The three row builders differ only in the JSON payload: model JSON, a raw string, or an int
	 * turned into its decimal string.
	 */
	private ContentValues getContentValues(BaseModel feed,String flow_id,int pub_mktime, int param) {
		ContentValues values = new ContentValues();
		values.put(SubCollDBInfo.FLOW_ID, flow_id);
		values.put(SubCollDBInfo.JSON, feed.toJson());
		values.put(SubCollDBInfo.PUB_MKTIME, pub_mktime);
		values.put(SubCollDBInfo.PARAM, param);
		return values;
	}
	private ContentValues getContentValuesString(String feed,String flow_id,int pub_mktime, int param) {
		ContentValues values = new ContentValues();
		values.put(SubCollDBInfo.FLOW_ID, flow_id);
		values.put(SubCollDBInfo.JSON, feed);
		values.put(SubCollDBInfo.PUB_MKTIME, pub_mktime);
		values.put(SubCollDBInfo.PARAM, param);
		return values;
	}
	private ContentValues getContentValuesInteger(int feed,String flow_id,int pub_mktime, int param) {
		return getContentValuesString(String.valueOf(feed), flow_id, pub_mktime, param);
	}
	/**
	 * Returns true when no row has this flow_id under this category. The cursor is closed on both
	 * branches.
	 */
	public boolean notHave(String flow_id,int param){
		Cursor cursor = query(null,
								SubCollDBInfo.PARAM + "= ? and " + SubCollDBInfo.FLOW_ID + "= ?",
								new String[]{String.valueOf(param), String.valueOf(flow_id)},
								null);
		boolean flag;
		if (cursor.moveToFirst()) {
			flag = false;
			cursor.close();
		}else{
			flag = true;
			cursor.close();
			
		}
		return flag;
	}
	/**
	 * Returns the GAMETAG strings from the JSON column, oldest first by _ID. The check after each
	 * add stops the loop after 41 entries.
	 */
	public ArrayList<String> getGameTag() {
		ArrayList<String> tags = new ArrayList<String>();

		Cursor cursor = getList(null,
								SubCollDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(GAMETAG)},
								BaseColumns._ID + " ASC");
		int i = 0;
		while (cursor.moveToNext()) {
			tags.add(cursor.getString(cursor.getColumnIndex(SubCollDBInfo.JSON)));
			i++;
			if(i>40)break;
		}
		cursor.close();
		return tags;
	}
	/**
	 * Returns the stored keys of one category, oldest first by _ID.
	 */
	public ArrayList<String> getStringArray(int param) {
		ArrayList<String> keys = new ArrayList<String>();

		Cursor cursor = getList(null,
								SubCollDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								BaseColumns._ID + " ASC");
		int i = 0;
		while (cursor.moveToNext()) {
			keys.add(cursor.getString(cursor.getColumnIndex(SubCollDBInfo.FLOW_ID)));
			if(i>100)break;
		}
		cursor.close();
		return keys;
	}
	/**
	 * Parses each stored flow_id as an Integer. Keys from numeric getters parse, but a text key
	 * such as a tag makes Integer.valueOf throw NumberFormatException.
	 */
	public ArrayList<Integer> getIntegerArray(int param) {
		ArrayList<Integer> ids = new ArrayList<Integer>();

		Cursor cursor = getList(null,
								SubCollDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								BaseColumns._ID + " ASC");
		int i = 0;
		while (cursor.moveToNext()) {
			ids.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex(SubCollDBInfo.FLOW_ID))));
			if(i>100)break;
		}
		cursor.close();
		return ids;
	}
	/**
	 * Deletes any stored row for this user before returning its replacement, so the caller must
	 * insert the result or the user is no longer stored.
	 */
	private ContentValues toFromUser(User feed) {
		ContentValues values;
		String tmp = String.valueOf(feed.getUser_id());
		if(notHave(tmp,TOUTIAOUSER)){
		}else{
			delete(tmp,TOUTIAOUSER);
		}
		// Milliseconds divided by 100000 gives units of 100 seconds, which fits in an int. For
		// example, 123,456,789 ms becomes 1234. getCursorLoader sorts on this value.
		values = getContentValues(feed,tmp,(int) (System.currentTimeMillis()/100000),TOUTIAOUSER);
		return values;
	}
	public void bInsertUser(User feed) {
		insert(toFromUser(feed));
	}
	/**
	 * The deletes run one by one as each row is built, and the new rows are then written together
	 * in a single bulkInsert.
	 */
	public void bInsertUserArray(ArrayList<User> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (User feed : feeds) {
			contentValues.add(toFromUser(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Tag rows use the tag text as both the key and the payload.
	 */
	private ContentValues toFromToutiaoTag(String feed) {
		ContentValues values;
		String tmp = feed;
		if(notHave(tmp,TOUTIAOTAG)){
		}else{
			delete(tmp,TOUTIAOTAG);
		}
		values = getContentValuesString(feed,tmp,(int) (System.currentTimeMillis()/100000),TOUTIAOTAG);
		return values;
	}
	public void bInsertToutiaoTag(String feed) {
		insert(toFromToutiaoTag(feed));
	}
	public void bInsertToutiaoTagArray(ArrayList<String> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (String feed : feeds) {
			contentValues.add(toFromToutiaoTag(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Game rows are keyed by the game id in decimal form under GAMECONCOLL.
	 */
	private ContentValues toFromGame(Game3 feed) {
		ContentValues values;
		String tmp = String.valueOf(feed.getGame_id());
		if(notHave(tmp,GAMECONCOLL)){
		}else{
			delete(tmp,GAMECONCOLL);
		}
		values = getContentValues(feed, tmp, (int) (System.currentTimeMillis()/100000), GAMECONCOLL);
		return values;
	}
	public void bInsertGame(Game3 feed) {
		insert(toFromGame(feed));
	}
	public void bInsertGameArray(ArrayList<Game3> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (Game3 feed : feeds) {
			contentValues.add(toFromGame(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * BBS rows are keyed by the topic id in decimal form under BBSCONCOLL.
	 */
	private ContentValues toFromBBS(BBS feed) {
		ContentValues values;
		String tmp = String.valueOf(feed.getTopic_id());
		if(notHave(tmp,BBSCONCOLL)){
		}else{
			delete(tmp,BBSCONCOLL);
		}
		values = getContentValues(feed, tmp, (int) (System.currentTimeMillis()/100000), BBSCONCOLL);
		return values;
	}
	public void bInsertBBS(BBS feed) {
		insert(toFromBBS(feed));
	}
	public void bInsertBBSArray(ArrayList<BBS> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (BBS feed : feeds) {
			contentValues.add(toFromBBS(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Same scheme as the TouTiao tags but under GAMETAG, and getGameTag reads these rows back.
	 */
	private ContentValues toFromGameTag(String feed) {
		ContentValues values;
		String tmp = feed;
		if(notHave(tmp,GAMETAG)){
		}else{
			delete(tmp,GAMETAG);
		}
		values = getContentValuesString(feed,tmp, (int) (System.currentTimeMillis()/100000),GAMETAG);
		return values;
	}
	public void bInsertGameTag(String feed) {
		insert(toFromGameTag(feed));
	}
	public void bInsertGameTagArray(ArrayList<String> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (String feed : feeds) {
			contentValues.add(toFromGameTag(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * TouTiao rows are keyed by the item's flow id under TOUTIAOCONCOLL.
	 */
	private ContentValues toFromToutiao(TouTiao feed) {
		ContentValues values;
		String tmp = String.valueOf(feed.getFlow_id());
		if(notHave(tmp,TOUTIAOCONCOLL)){			
		}else{
			delete(tmp,TOUTIAOCONCOLL);
		}
		values = getContentValues(feed, tmp, (int) (System.currentTimeMillis()/100000), TOUTIAOCONCOLL);
		return values;
	}
	public void bInsertToutiao(TouTiao feed) {
		insert(toFromToutiao(feed));
	}
	public void bInsertToutiaoArray(ArrayList<TouTiao> feeds) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for (TouTiao feed : feeds) {
			contentValues.add(toFromToutiao(feed));
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Removes the row for one key in one category. Every toFrom* builder relies on this to replace
	 * an entry.
	 */
	public void delete(String flow_id,int param){
		delete(SubCollDBInfo.PARAM + "= ? and " + SubCollDBInfo.FLOW_ID + "= ?",
				new String[]{String.valueOf(param), String.valueOf(flow_id)});
	}
	/**
	 * Deletes directly on the writable database while holding DataProvider.DBLock, logs the row
	 * count and returns it.
	 */
	public int deleteAll() {
		synchronized (DataProvider.DBLock) {
			DBHelper mDBHelper = DataProvider.getDBHelper();
			int row = mDBHelper.getWritableDatabase().delete(SubCollDBInfo.TABLE_NAME, null, null);
			CLog.d("delete table subcoll "+ row);
			return row;
		}
	}
	/**
	 * Loader over one category, newest pub_mktime first, so refreshed items appear at the top.
	 */
	public CursorLoader getCursorLoader(int param){
		return new CursorLoader(getContext(), getContentUri(),null, SubCollDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								SubCollDBInfo.PUB_MKTIME + " DESC");
	}
	/**
	 * Schema: flow_id is TEXT, so numeric ids and tag strings share the column.
	 */
	public static final class SubCollDBInfo implements BaseColumns {
		private SubCollDBInfo() {
		}
		public static final String TABLE_NAME = "subcoll";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
		.addColumn(SubCollDBInfo.FLOW_ID, Column.DataType.TEXT)
		.addColumn(SubCollDBInfo.PUB_MKTIME, Column.DataType.INTEGER)
		.addColumn(SubCollDBInfo.PARAM, Column.DataType.INTEGER)
		.addColumn(SubCollDBInfo.JSON, Column.DataType.TEXT);
		public static final String FLOW_ID = "flow_id";
		public static final String PUB_MKTIME = "pub_mktime";
		public static final String PARAM = "param";
		public static final String JSON = "json";
	}
}
