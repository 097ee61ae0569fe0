/*
 * Caches notifications in the message table, split by a kind value (BBS 1, TOUTIAO 2, GAME 3)
 * stored in the param column. Each message is keyed by its pub_mktime, which is written into the
 * id column. bulkInsert's per-item notHave check therefore skips any message whose time and kind
 * are already stored. getCursorLoader then lists one kind, largest pub_mktime first.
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
import com.midatec.app.mobel.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageDataHelper extends BaseDataHelper {

	public static final int BBS = 1;

	public static final int TOUTIAO = 2;

	public static final int GAME = 3;
	public MessageDataHelper(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.MESSAGE_CONTENT_URI;
	}
	
	/**
	 * The id column receives pub_mktime, not a message id, so two messages of one kind with the
	 * same pub_mktime share a key and only the first is kept.
	 */
	protected ContentValues getContentValues(MessageModel feed, int param) {
		ContentValues values = new ContentValues();
		values.put(MessageDBInfo.FLOW_ID, feed.getPub_mktime());
		values.put(MessageDBInfo.PARAM, param);
		values.put(MessageDBInfo.JSON, feed.toJson());
		return values;
	}


	/**
	 * Matches on both the id and the kind; the same pub_mktime under another kind counts as
	 * absent.
	 */
	public boolean notHave(int id, int param) {
		BellePicture feed = null;
		Cursor cursor = query(null,
				MessageDBInfo.FLOW_ID + "= ? and "+MessageDBInfo.PARAM + " = ?",
				new String[] {
					String.valueOf(id),
						String.valueOf(param)
				}, null);
		if (cursor.moveToFirst()) {
			feed = BellePicture.fromCursor(cursor);
		}
		cursor.close();
		return (feed == null);
	}

	/**
	 * Rows are written in one batch after the loop, so repeats within the incoming list itself are
	 * not filtered out.
	 */
	public void bulkInsert(List<MessageModel> feeds, int param) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for(MessageModel feed : feeds)
		{
			if (notHave(feed.getPub_mktime(), param))
			{
				ContentValues values = getContentValues(feed, param);
				contentValues.add(values);
			}
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(contentValues.toArray(valueArray));
	}

	public static final class MessageDBInfo implements BaseColumns {
		// database table name
		public static final String TABLE_NAME = "message";
		public static final String FLOW_ID = "id";
		public static final String PARAM = "param";
		public static final String JSON = "json";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(FLOW_ID, Column.DataType.INTEGER)
				.addColumn(JSON, Column.DataType.TEXT)
				.addColumn(PARAM, Column.DataType.INTEGER);
		private MessageDBInfo() {
		}
	}

	public int deleteAll()
	{
		int row = 0;
		// Clears the table directly in the database, under the provider's shared lock, rather than
		// through the content URI.
		synchronized (DataProvider.DBLock)
		{
			final DBHelper mDBHelper = DataProvider.getDBHelper();
			row = mDBHelper.getWritableDatabase().delete(MessageDBInfo.TABLE_NAME,
					null,
					null);
		}
		return row;
	}
	public CursorLoader getCursorLoader(int param) {
		return new CursorLoader(this.getContext(), getContentUri(), null, MessageDBInfo.PARAM + "= ?", new String[]{String.valueOf(param)},
				MessageDBInfo.FLOW_ID + " DESC");
	}
}
