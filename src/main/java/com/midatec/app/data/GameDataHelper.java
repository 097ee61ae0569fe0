/*
 * Caches game list entries in the game3list table and tags each row with a param, so several lists
 * can hold the same game. bulkInsert runs notHave on each game, keyed by game id and param, and
 * writes only the new ones in one batch. The two loaders read either every row or one param's
 * rows, with the newest mktime first. deleteAll empties the table through the shared database
 * under DataProvider.DBLock.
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
import com.midatec.app.mobel.Game3;

import java.util.ArrayList;
import java.util.List;

public class GameDataHelper extends BaseDataHelper{

	public GameDataHelper(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return DataProvider.GAME3_CONTENT_URI;
	}
	
	/**
	 * The like column is left unset; the full object is kept in the json column.
	 */
	private ContentValues getContentValues(Game3 feed, String param) {
		ContentValues values = new ContentValues();
		values.put(Game3DBInfo.FLOW_ID, feed.getGame_id());
		values.put(Game3DBInfo.REVIEW, feed.getPack());
		values.put(Game3DBInfo.LANGUAGE, feed.getLanguage());
		values.put(Game3DBInfo.MKTIME,feed.getPub_mktime());
		values.put(Game3DBInfo.REVIEW,feed.getNum_views());
		values.put(Game3DBInfo.JSON, feed.toJson());
		values.put(Game3DBInfo.PARAM, param);
		return values;
	}


	/**
	 * Matches on the id alone; when the same game is stored under several params, whichever row
	 * the cursor returns first is used. Returns null when nothing matches.
	 */
	public Game3 query(int id) {
		Game3 feed = null;
		Cursor cursor = query(null,
				Game3DBInfo.FLOW_ID + "= ?",
				new String[] {
					String.valueOf(id)
				}, null);
		if (cursor.moveToFirst()) {
			feed = Game3.fromCursor(cursor);
		}
		cursor.close();
		return feed;
	}

	/**
	 * A game stored under a different param still counts as absent, which is what lets one game
	 * sit in more than one list.
	 */
	public boolean notHave(int id, String param) {
		Game3 feed = null;
		Cursor cursor = query(null,
				Game3DBInfo.FLOW_ID + "= ? and "+Game3DBInfo.PARAM + " = ?",
				new String[] {
						String.valueOf(id),
						String.valueOf(param)
				}, null);
		if (cursor.moveToFirst()) {
			feed = Game3.fromCursor(cursor);
		}
		cursor.close();
		return (feed == null);
	}

	/**
	 * Runs one query per game. Duplicates inside the incoming list itself are not caught, because
	 * rows are written only after the loop ends.
	 */
	public void bulkInsert(List<Game3> feeds, String param) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		for(Game3 feed : feeds)
		{
			if (notHave(feed.getGame_id(), param))
			{
				ContentValues values = getContentValues(feed, param);
				contentValues.add(values);
			}
		}
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		this.bulkInsert(contentValues.toArray(valueArray));
	}

	public static final class Game3DBInfo implements BaseColumns {
		// database table name
		public static final String TABLE_NAME = "game3list";
		public static final String FLOW_ID = "id";
		public static final String REVIEW = "review";
		public static final String LANGUAGE = "language";
        public static final String MKTIME = "mktime";
		public static final String JSON = "json";
		public static final String LIKE = "like";
		public static final String PARAM = "param";
		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(FLOW_ID, Column.DataType.INTEGER)
				.addColumn(REVIEW, Column.DataType.INTEGER)
				.addColumn(LANGUAGE, Column.DataType.TEXT)
				.addColumn(MKTIME, Column.DataType.INTEGER)
				.addColumn(JSON, Column.DataType.TEXT)
				.addColumn(LIKE, Column.DataType.TEXT)
				.addColumn(PARAM, Column.DataType.TEXT);


		private Game3DBInfo() {
		}
	}
	
	public int deleteAll()
	{
		int row = 0;
		synchronized (DataProvider.DBLock)
		{
			final DBHelper mDBHelper = DataProvider.getDBHelper();
			// Works on the database directly instead of through the content URI.
			row = mDBHelper.getWritableDatabase().delete(Game3DBInfo.TABLE_NAME,
					null,
					null);
		}
		return row;
	}
	/**
	 * Has no filter, so a game stored under two params appears twice.
	 */
	public CursorLoader getCursorLoader() {
		return new CursorLoader(this.getContext(), getContentUri(), null, null, null,
                Game3DBInfo.MKTIME + " DESC");
	}

    public CursorLoader getCursorLoader(String param) {
        return new CursorLoader(this.getContext(), getContentUri(), null, Game3DBInfo.PARAM+ "= ?", new String[]{String.valueOf(param)},
                Game3DBInfo.MKTIME + " DESC");
    }
}
