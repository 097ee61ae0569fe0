/*
 * Stores forum comments as JSON rows in the bbscomment table through DataProvider's bbscomment
 * URI, keyed by comment id and a param string that groups them. bulkInsert keeps the comments
 * notHave reports as absent and writes them in one call. getCursorLoader reads back one param's
 * rows, and deleteAll clears the table straight through the shared DBHelper under DBLock.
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
import com.midatec.app.mobel.BBSComment;
import com.midatec.app.mobel.Comment;
import com.midatec.app.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class BBSCommentDataHelper extends BaseDataHelper {

    public BBSCommentDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.BBSCOMMENT_CONTENT_URI;
    }

    private ContentValues getContentValues(BBSComment feed, String param) {
        ContentValues values = new ContentValues();
        values.put(BBSCommentDBInfo.FLOW_ID, feed.getComment_id());
        values.put(BBSCommentDBInfo.JSON, feed.toJson());
        values.put(BBSCommentDBInfo.PARAM, param);
        // Positive is always written as 0 here, not read from the comment.
        values.put(BBSCommentDBInfo.POSITIVE,0);

        return values;
    }

    public boolean notHave(int id, String param) {
        Comment feed = null;
        boolean flag = true;

        // One lookup per call on flow_id and param. The first matching row is read as a Comment,
        // and any row found makes the result false.
        Cursor c = query(null, BBSCommentDBInfo.FLOW_ID + "= ? and " + BBSCommentDBInfo.PARAM + " = ?",
                new String[]{String.valueOf(id),String.valueOf(param)}, null);
        if (c.moveToFirst()) {
            feed = Comment.fromCursor(c);
        }
        c.close();
        if(feed != null)
            flag = false;
        else
            flag = true;
        return flag;

    }

    /**
     * The check uses each comment's id, so a comment already stored under param is not stored
     * again.
     */
    public void bulkInsert(List<BBSComment> feeds, int id ,String param) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (BBSComment feed : feeds) {
            if (notHave(feed.getComment_id() ,param)){
                ContentValues vals = getContentValues(feed, param);
                contentValues.add(vals);}
        }

        // The array is sized to the filtered list; for example, ids 7 and 9 under "t1" with 7
        // already stored give a one-element array holding 9. Two entries with the same id in feeds
        // both pass, since nothing is written until the bulkInsert call.
        ContentValues[] ret = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(ret));
    }

    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DBHelper dbHelper = DataProvider.getDBHelper();
            // Goes to the database directly rather than through the provider, so
            // DataProvider.delete's notifyChange does not run and open loaders are not told of the
            // change.
            int ret = dbHelper.getWritableDatabase().delete(BBSCommentDBInfo.TABLE_NAME, null, null);
            CLog.d("delete table " + BBSCommentDBInfo.TABLE_NAME + " " + ret);
            return ret;
        }
    }

    /**
     * Rows for param only, highest comment id first.
     */
    public CursorLoader getCursorLoader(String param) {
        return new CursorLoader(getContext(), getContentUri(),
                null, BBSCommentDBInfo.PARAM+ "= ?", new String[]{param}, BBSCommentDBInfo.FLOW_ID
                + " DESC");
    }

    public static final class BBSCommentDBInfo implements BaseColumns {

        public static final String TABLE_NAME = "bbscomment";

        public static final String JSON = "json";
        public static final String FLOW_ID = "flow_id";
        public static final String POSITIVE = "positive";
        public static final String PARAM = "param";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FLOW_ID, Column.DataType.INTEGER)
                .addColumn(POSITIVE, Column.DataType.INTEGER)
                .addColumn(PARAM, Column.DataType.TEXT)
                .addColumn(JSON, Column.DataType.TEXT);


        private BBSCommentDBInfo() {
        }
    }
}
