/*
 * Keeps search history per category (GAME, TOUTIAO, BBS) in the "search" table, with one row per
 * query string and category. bInsert deletes an equal entry before inserting, so a repeated query
 * moves to the newest _ID instead of being stored twice. getBase and getCursorLoader read a
 * category back newest first. delete and deleteAll(int) go through the provider, while deleteAll()
 * clears the whole table directly while holding DataProvider.DBLock.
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

import java.util.ArrayList;

public class SearchDataHelper extends BaseDataHelper {
	public static int GAME = 1;
	public static int TOUTIAO = 2;
	public static int BBS = 3;
	public SearchDataHelper(Context pContext) {
		super(pContext);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.SEARCH_CONTENT_URI;
	}
	private ContentValues getContentValues(String feed,int param) {
		ContentValues values = new ContentValues();
		values.put(SearchDBInfo.STRING, feed);
		values.put(SearchDBInfo.PARAM, param);
		return values;
	}
	/**
	 * Returns true when no row holds this exact string under this category.
	 */
	public boolean notHave(String feed,int param){
		Cursor cursor = query(null,
								SearchDBInfo.STRING + "= ? and " + SearchDBInfo.PARAM + " = ?",
								new String[]{String.valueOf(feed), String.valueOf(param)},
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
	 * Delete then insert keeps a single row per string and category and gives it a fresh, higher
	 * _ID. Searching "a", then "b", then "a" again leaves "a" before "b" when read newest first.
	 */
	public void bInsert(String feed,int param) {
		ContentValues values ;
		if(notHave(feed,param)){
		}else{
			delete(feed,param);
		}
		values = getContentValues(feed,param);
		insert(values);
	}
	public void delete(String feed,int param){
		delete(SearchDBInfo.STRING + "= ? and " + SearchDBInfo.PARAM + " = ?",
				new String[]{String.valueOf(feed), String.valueOf(param)});
	}
	public int deleteAll() {
		synchronized (DataProvider.DBLock) {
			DBHelper mDBHelper = DataProvider.getDBHelper();
			int row = mDBHelper.getWritableDatabase().delete(SearchDBInfo.TABLE_NAME, null, null);
			return row;
		}
	}
	/**
	 * Reads newest first by _ID. The check runs after each add, so the loop stops once i reaches
	 * 11, and at most 11 strings are returned.
	 */
	public ArrayList<String> getBase(int param) {
		ArrayList<String> searches = new ArrayList<String>();

		Cursor cursor = getList(null,
								SearchDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								BaseColumns._ID + " DESC");
		int i = 0;
		while (cursor.moveToNext()) {
			searches.add(cursor.getString(cursor.getColumnIndex(SearchDBInfo.STRING)));
			i++;
			if(i>10)break;
		}
		cursor.close();
		return searches;
	}
	/**
	 * Loader over one category, newest search first, in the same order as getBase.
	 */
	public CursorLoader getCursorLoader(int param){
		return new CursorLoader(getContext(),
								getContentUri(),
								null,
								SearchDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								BaseColumns._ID + " DESC");
	}
	/**
	 * Clears one category through the provider, unlike the no-argument deleteAll, which clears
	 * every category directly on the database.
	 */
	public void deleteAll(int param){
		delete(SearchDBInfo.PARAM + "= ?", new String[]{String.valueOf(param)});
	}
	/**
	 * STRING is a column literally named "String" and holds the query text.
	 */
	public static final class SearchDBInfo implements BaseColumns {
		private SearchDBInfo() {
		}
		public static final String TABLE_NAME = "search";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME).addColumn(SearchDBInfo.PARAM, Column.DataType.INTEGER)
		.addColumn(SearchDBInfo.STRING, Column.DataType.TEXT);
		public static final String STRING = "String";
		public static final String PARAM = "param";
	}
}
