/*
 * Caches TouTiao feed items in the "toutiao" table, grouped by a string param that tells the lists
 * apart. bulkInsert replaces instead of skipping: each incoming item's old row with the same flow
 * id and param is deleted before the new row is queued, which refreshes counts and JSON.
 * getCursorLoader reads one list newest first by pub_mktime. deleteAll clears the whole table
 * directly while holding DataProvider.DBLock.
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
import com.midatec.app.mobel.TouTiao;

import java.util.ArrayList;
import java.util.List;

public class TouTiaoDataHelper extends BaseDataHelper {
	public TouTiaoDataHelper(Context pContext) {
		super(pContext);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.TOUTIAO_CONTENT_URI;
	}
	/**
	 * Besides the full JSON, the publish time, comment count and getCount value are copied into
	 * their own columns, so queries can sort or filter on them.
	 */
	private ContentValues getContentValues(TouTiao feed,String param) {
		ContentValues values = new ContentValues();
		values.put(TouTiaoDBInfo.FLOW_ID, feed.getFlow_id());
		values.put(TouTiaoDBInfo.JSON, feed.toJson());
		values.put(TouTiaoDBInfo.PUB_MKTIME, feed.getPub_mktime());
		values.put(TouTiaoDBInfo.COMMENT_NUM, feed.getComment_num());
		values.put(TouTiaoDBInfo.REVIEW, feed.getCount());
		values.put(TouTiaoDBInfo.PARAM, param);
		return values;
	}
	/**
	 * Returns true when no row matches this param and flow_id. Both values are bound as strings in
	 * the selection arguments.
	 */
	public boolean notHave(int flow_id,String param){
		Cursor cursor = query(null,
								TouTiaoDBInfo.PARAM + "= ? and " + TouTiaoDBInfo.FLOW_ID + "= ?",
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
	 * All matching old rows are deleted during the loop, before the single bulkInsert writes the
	 * new ones. If item 42 is already stored under "hot", its row is removed and a fresh row for
	 * 42 is queued.
	 */
	public void bulkInsert(List<TouTiao> feeds, String param) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues values;

		for (TouTiao feed : feeds) {
			if(notHave(feed.getFlow_id(),param)){
			}else{
				delete(feed.getFlow_id(),param);
			}
			values = getContentValues(feed, param);
			contentValues.add(values);
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Deletes on the writable database directly while holding DataProvider.DBLock, and returns the
	 * number of rows removed.
	 */
	public int deleteAll() {
		synchronized (DataProvider.DBLock) {
			DBHelper mDBHelper = DataProvider.getDBHelper();
			int row = mDBHelper.getWritableDatabase().delete(TouTiaoDBInfo.TABLE_NAME, null, null);
			return row;
		}
	}
	/**
	 * Removes one item from one list. bulkInsert calls it to replace existing rows.
	 */
	public void delete(int flow_id,String param){
		delete(TouTiaoDBInfo.PARAM + "= ? and " + TouTiaoDBInfo.FLOW_ID + "= ?",
				new String[]{String.valueOf(param), String.valueOf(flow_id)});
	}
	/**
	 * param is bound as given, so it must match the exact string used in bulkInsert.
	 */
	public CursorLoader getCursorLoader(String param){
		return new CursorLoader(getContext(), getContentUri(),null, TouTiaoDBInfo.PARAM + "= ?",
								new String[]{param},
								TouTiaoDBInfo.PUB_MKTIME + " DESC");
	}
	/**
	 * Schema: PARAM and REVIEW are declared TEXT, and FLOW_ID, PUB_MKTIME and COMMENT_NUM are
	 * declared INTEGER.
	 */
	public static final class TouTiaoDBInfo implements BaseColumns {
		private TouTiaoDBInfo() {
		}
		public static final String TABLE_NAME = "toutiao";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME).addColumn(TouTiaoDBInfo.FLOW_ID, Column.DataType.INTEGER)
		.addColumn(TouTiaoDBInfo.PUB_MKTIME, Column.DataType.INTEGER)
		.addColumn(TouTiaoDBInfo.JSON, Column.DataType.TEXT)
		.addColumn(TouTiaoDBInfo.COMMENT_NUM, Column.DataType.INTEGER)
		.addColumn(TouTiaoDBInfo.REVIEW, Column.DataType.TEXT)
		.addColumn(TouTiaoDBInfo.PARAM, Column.DataType.TEXT);
		public static final String FLOW_ID = "flow_id";
		public static final String PUB_MKTIME = "pub_mktime";
		public static final String JSON = "json";
		public static final String COMMENT_NUM = "comment_num";
		public static final String REVIEW = "review";
		public static final String PARAM = "param";
	}
}
