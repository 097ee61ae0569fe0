/*
 * Stores pictures in the "picture" table through the picture content URI. Each row keeps a
 * picture's id, a category code, its add time and the whole object as JSON. Every lookup filters
 * on the category, so one gallery id can exist once per category. next and prev step to
 * neighbouring ids within a category, bulkInsert adds only ids not yet stored for that category,
 * and getCursorLoader feeds a list sorted by descending id. deleteAll skips the provider and
 * clears the table directly while holding DataProvider.DBLock.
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
import com.midatec.app.mobel.BellePicture;

import java.util.ArrayList;
import java.util.List;

public class PictureDataHelper extends BaseDataHelper {
	/**
	 * Category codes written to the PARAM column and passed as param to every query and insert
	 * below.
	 */
	public static final int BELLE = 1;
	public static final int IKON = 2;
	public static final int CARTOON = 3;
	public PictureDataHelper(Context pContext) {
		super(pContext);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.PICTURE_CONTENT_URI;
	}
	/**
	 * Maps one picture onto one row. The JSON column holds the full object, which is what
	 * BellePicture.fromCursor reads back in next and prev.
	 */
	protected ContentValues getContentValues(BellePicture feed,int param) {
		ContentValues values = new ContentValues();
		values.put(PictureDBInfo.FLOW_ID, feed.getGallery_id());
		values.put(PictureDBInfo.PARAM, param);
		values.put(PictureDBInfo.ADDTIME, feed.getAdd_time());
		values.put(PictureDBInfo.JSON, feed.toJson());
		return values;
	}
	/**
	 * Sorts ascending and takes one row, so the result is the smallest id greater than flow_id in
	 * the same category, or null if there is none. With ids 3, 7 and 9 under param 1, next(7,1)
	 * gives id 9 and next(9,1) gives null.
	 */
	public BellePicture next(int flow_id,int param){
		BellePicture feed = null;
		Cursor cursor = query(null,
								PictureDBInfo.FLOW_ID + "> ? and " + PictureDBInfo.PARAM + " = ?",
								new String[]{String.valueOf(flow_id), String.valueOf(param)},
								PictureDBInfo.FLOW_ID + " ASC limit 1");
		if (cursor.moveToFirst())
			feed = BellePicture.fromCursor(cursor);
		cursor.close();
		return feed;
	}
	/**
	 * Mirror of next: sorts descending and takes one row, giving the largest id below flow_id.
	 * With ids 3, 7 and 9, prev(7,1) gives 3 and prev(3,1) gives null.
	 */
	public BellePicture prev(int flow_id,int param){
		BellePicture feed = null;
		Cursor cursor = query(null,
								PictureDBInfo.FLOW_ID + "< ? and " + PictureDBInfo.PARAM + " = ?",
								new String[]{String.valueOf(flow_id), String.valueOf(param)},
								PictureDBInfo.FLOW_ID + " DESC limit 1");
		if (cursor.moveToFirst())
			feed = BellePicture.fromCursor(cursor);
		cursor.close();
		return feed;
	}
	/**
	 * Returns true when no row has this id in this category. The first match is decoded only so
	 * that feed becomes non-null.
	 */
	public boolean notHave(int flow_id,int param){
		BellePicture feed = null;
		boolean flag = true;
		Cursor cursor = query(null,
								PictureDBInfo.FLOW_ID + "= ? and " + PictureDBInfo.PARAM + " = ?",
								new String[]{String.valueOf(flow_id), String.valueOf(param)},
								null);
		if (cursor.moveToFirst())
			feed = BellePicture.fromCursor(cursor);
		cursor.close();
		if(feed != null)
			flag = false;
		return flag;
		
	}
	/**
	 * Runs one existence query per feed, so already stored ids are kept as they are, not replaced.
	 * An empty list, or one whose ids are all stored, still reaches the base bulkInsert, with a
	 * zero-length array.
	 */
	public void bulkInsert(List<BellePicture> feeds,int param) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues values;

		for (BellePicture feed : feeds) {
			if(notHave(feed.getGallery_id(),param)){
				values = getContentValues(feed, param);
				contentValues.add(values);
			}
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
	/**
	 * Writes to the database directly instead of through the content URI and holds
	 * DataProvider.DBLock while doing so. Returns the number of rows removed.
	 */
	public int deleteAll() {
		synchronized (DataProvider.DBLock) {
			DBHelper mDBHelper = DataProvider.getDBHelper();
			int row = mDBHelper.getWritableDatabase().delete(PictureDBInfo.TABLE_NAME, null, null);
			return row;
		}
	}
	/**
	 * Loader over one category with the highest id first.
	 */
	public CursorLoader getCursorLoader(int param){
		return new CursorLoader(getContext(),
								getContentUri(),
								null,
								PictureDBInfo.PARAM + "= ?",
								new String[]{String.valueOf(param)},
								PictureDBInfo.FLOW_ID + " DESC");
	}
	/**
	 * FLOW_ID maps to a column literally named "id", which is separate from the BaseColumns._ID
	 * column.
	 */
	public static final class PictureDBInfo implements BaseColumns {
		private PictureDBInfo() {
		}
		public static final String TABLE_NAME = "picture";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
		.addColumn(PictureDBInfo.FLOW_ID, Column.DataType.INTEGER)
		.addColumn(PictureDBInfo.ADDTIME,Column.DataType.INTEGER)
		.addColumn(PictureDBInfo.JSON, Column.DataType.TEXT)
		.addColumn(PictureDBInfo.PARAM, Column.DataType.INTEGER);
		public static final String FLOW_ID = "id";
		public static final String JSON = "json";
		public static final String ADDTIME = "createtime";
		public static final String PARAM = "param";
	}
}
