/*
 * Caches game comments in the gamecomment table, one row per comment, under a caller-chosen param
 * that groups rows into lists. bulkInsert passes each incoming comment through notHave, which
 * looks for a row with the same creation time, comment id and param, and then writes the remaining
 * comments in one batch. getCursorLoader reads a single param's rows back for display, and
 * deleteAll clears the table directly through the shared database under DataProvider.DBLock.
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
import com.midatec.app.mobel.Comment;
import com.midatec.app.mobel.GameComment;
import com.midatec.app.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class GameCommentDataHelper extends BaseDataHelper {
    public GameCommentDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.GAMECOMMENT_CONTENT_URI;
    }

    /**
     * The comment id goes into flow_id and the whole object is kept as JSON, so the other columns
     * serve only for lookup and sorting; the positive column is never filled here.
     */
    private ContentValues getContentValues(GameComment feed, String param) {
        ContentValues values = new ContentValues();
        values.put(GameCommentDBInfo.FLOW_ID, feed.getComment_id());
        values.put(GameCommentDBInfo.JSON, feed.toJson());
        values.put(GameCommentDBInfo.PARAM, param);
        values.put(GameCommentDBInfo.PUB_MKTIME,feed.getCreated_on());
        return values;
    }

    /**
     * All three columns must match for a row to count as present, so the same comment stored under
     * another param is treated as absent.
     */
    public boolean notHave(String time, int id, String param) {
        Comment feed = null;
        Cursor cursor = query(null,GameCommentDBInfo.PUB_MKTIME + "= ? and " + GameCommentDBInfo.FLOW_ID + "= ? and "+GameCommentDBInfo.PARAM + " = ?",new String[]{String.valueOf(time),String.valueOf(id),String.valueOf(param)}, null);
        if (cursor.moveToFirst())
        {
            feed = Comment.fromCursor(cursor);
        }
        cursor.close();
        return (feed == null);
    }

    /**
     * Each comment costs one query. Nothing is written until the loop ends, so two entries in the
     * same list with equal time, id and param both pass the check and are both inserted.
     */
    public void bulkInsert(List<GameComment> feeds, String param) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for(GameComment feed : feeds)
        {
            if (notHave(feed.getCreated_on(),feed.getComment_id(), param))
            {
                ContentValues values = getContentValues(feed, param);
                contentValues.add(values);
            }
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    public static final class GameCommentDBInfo implements BaseColumns {
        // database table name
        public static final String TABLE_NAME = "gamecomment";
        public static final String FLOW_ID = "flow_id";
        public static final String PUB_MKTIME = "pub_mktime";
        public static final String POSITIVE = "positive";
        public static final String PARAM = "param";
        public static final String JSON = "json";
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FLOW_ID, Column.DataType.INTEGER)
                .addColumn(PUB_MKTIME, Column.DataType.TEXT)
                .addColumn(POSITIVE, Column.DataType.INTEGER)
                .addColumn(PARAM, Column.DataType.TEXT)
                .addColumn(JSON, Column.DataType.TEXT);

        private GameCommentDBInfo() {
        }
    }

    public int deleteAll()
    {
        int row = 0;
        // Goes straight to the writable database rather than through the content URI, holding the
        // provider's shared lock.
        synchronized (DataProvider.DBLock)
        {
            final DBHelper mDBHelper = DataProvider.getDBHelper();
            row = mDBHelper.getWritableDatabase().delete(GameCommentDBInfo.TABLE_NAME,
                    null,
                    null);
            CLog.d("delete table "+ GameCommentDBInfo.TABLE_NAME + " " + row);
        }
        return row;
    }
    public CursorLoader getCursorLoader(String param) {
        // Sorted with the highest comment id first.
        return new CursorLoader(this.getContext(), getContentUri(), null, GameCommentDBInfo.PARAM + "= ?", new String[]{param},
                GameCommentDBInfo.FLOW_ID + " DESC");
    }
}
