/*
 * Keeps a set of (flow_id, category) pairs in the "record" table, and the pair is the row's only
 * content. notHave and have test whether a pair is stored, bInsert adds a pair only when it is
 * absent, and delete(String) drops all pairs of one category. Reads and inserts go through the
 * base class and the record content URI. deleteAll clears the table directly while holding
 * DataProvider.DBLock.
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

public class RecordDataHelper extends BaseDataHelper {
	/**
	 * Category codes stored in the PARAM column.
	 */
	public static int TOUTIAO = 1;
	public static int COMMENT = 2;
	public RecordDataHelper(Context pContext) {
		super(pContext);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.RECORD_CONTENT_URI;
	}
	private ContentValues getContentValues(String flow_id,int param) {
		ContentValues values = new ContentValues();
		values.put(RecordDBInfo.PARAM, param);
		values.put(RecordDBInfo.FLOW_ID, flow_id);
		return values;
	}
	/**
	 * Returns true when no row matches both the category and the flow_id. The cursor is closed on
	 * both branches before the result is returned.
	 */
	public boolean notHave(String flow_id,int param){
		Cursor cursor = query(null,
								RecordDBInfo.PARAM + "= ? and " + RecordDBInfo.FLOW_ID + "= ?",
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
	 * Wraps the single row in a one-element array for bulkInsert. Nothing is written when the pair
	 * already exists, so repeated calls leave one row.
	 */
	public void bInsert(String flow_id,int param) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		ContentValues values ;

		if(notHave(flow_id,param)){
			values = getContentValues(flow_id,param);
			contentValues.add(values);
			ContentValues[] valueArray = new ContentValues[contentValues.size()];
			bulkInsert(contentValues.toArray(valueArray));
		}
	}
	public boolean have(String flow_id,int param){
		return !notHave(flow_id,param);
	}
	/**
	 * Removes every pair whose category equals param, whatever its flow_id.
	 */
	public void delete(String param){
		delete(RecordDBInfo.PARAM + "= ?", new String[]{String.valueOf(param)});
	}
	/**
	 * Deletes on the writable database directly while holding DataProvider.DBLock, and returns the
	 * number of rows removed.
	 */
	public int deleteAll() {
		synchronized (DataProvider.DBLock) {
			DBHelper mDBHelper = DataProvider.getDBHelper();
			int row = mDBHelper.getWritableDatabase().delete(RecordDBInfo.TABLE_NAME, null, null);
			return row;
		}
	}
	/**
	 * Loader over the whole table with the most recently inserted row, by _ID, first.
	 */
	public CursorLoader getCursorLoader(int param){
		return new CursorLoader(getContext(), getContentUri(),null,
								null,null,
								BaseColumns._ID + " DESC");
	}

	/**
	 * flow_id is declared TEXT, so both numeric and string ids are stored as strings.
	 */
	public static final class RecordDBInfo implements BaseColumns {
		private RecordDBInfo() {
		}
		public static final String TABLE_NAME = "record";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
		.addColumn(RecordDBInfo.FLOW_ID, Column.DataType.TEXT)
		.addColumn(RecordDBInfo.PARAM, Column.DataType.INTEGER);
		public static final String FLOW_ID = "flow_id";
		public static final String PARAM = "param";
	}
}
