/*
 * Caches comments as JSON rows in the comment table through DataProvider's comment URI, grouped by
 * a param string. bulkInsert keeps only comments that notHave does not find under the same publish
 * time, id and param, and writes them in one call. getCursorLoader reads one param's rows newest
 * first, and deleteAll clears the table directly under DBLock.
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
import com.midatec.app.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class CommentDataHelper extends BaseDataHelper {

    public CommentDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.COMMENT_CONTENT_URI;
    }

    private ContentValues getContentValues(Comment feed,String param) {
        ContentValues values = new ContentValues();
        values.put(CommentDBInfo.FLOW_ID, feed.getComment_id());
        values.put(CommentDBInfo.JSON, feed.toJson());
        values.put(CommentDBInfo.PARAM, param);
        // Unlike BBSCommentDataHelper, the stored positive value comes from the comment itself.
        // The publish time is kept for both the duplicate check and the sort order.
        values.put(CommentDBInfo.POSITIVE, feed.getPositive());
        values.put(CommentDBInfo.PUB_MKTIME, feed.getPub_mktime());


        return values;
    }

    public boolean notHave(int mktime, int id, String param) {
        Comment feed = null;
        boolean flag = true;

        // A row counts as present only when all three columns match. With comment 12 stored for
        // "g5" at time 1000, for example, the same comment arriving with time 1005 passes the
        // check and is stored a second time.
        Cursor c = query(null, CommentDBInfo.PUB_MKTIME + "= ? and " + CommentDBInfo.FLOW_ID + "= ? and " + CommentDBInfo.PARAM + " = ?",
                new String[]{String.valueOf(mktime),String.valueOf(id),String.valueOf(param)}, null);
        if(c.moveToFirst()){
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
     * Each check uses the comment's own publish time and id, so a comment already stored under
     * param is not stored again.
     */
    public void bulkInsert(List<Comment> feeds, int id,String param) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Comment feed : feeds) {
            if(notHave(feed.getPub_mktime(),feed.getComment_id(), param)){
            ContentValues vals = getContentValues(feed, param);
            contentValues.add(vals);}
        }

        // The array is empty when every comment was already stored. Duplicates inside feeds are
        // all kept, since every check runs before any of them is written.
        ContentValues[] ret = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(ret));
    }

    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DBHelper dbHelper = DataProvider.getDBHelper();
            // Bypasses the provider, so no notifyChange reaches loaders on the comment URI; the
            // number of deleted rows is logged.
            int ret = dbHelper.getWritableDatabase().delete(CommentDBInfo.TABLE_NAME, null, null);
            CLog.d("delete table " + CommentDBInfo.TABLE_NAME + " " + ret);
            return ret;
        }
    }

    /**
     * Rows for param only, newest publish time first.
     */
    public CursorLoader getCursorLoader(String param) {
        return new CursorLoader(getContext(), getContentUri(),
                null, CommentDBInfo.PARAM+ "= ?", new String[]{param}, CommentDBInfo.PUB_MKTIME
                + " DESC");
    }

    public static final class CommentDBInfo implements BaseColumns {

        public static final String TABLE_NAME = "comment";

        public static final String JSON = "json";
        public static final String FLOW_ID = "flow_id";
        public static final String POSITIVE = "positive";
        public static final String PARAM = "param";
        public static final String PUB_MKTIME = "pub_mktime";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FLOW_ID, Column.DataType.INTEGER)
                .addColumn(PUB_MKTIME, Column.DataType.INTEGER)
                .addColumn(POSITIVE, Column.DataType.INTEGER)
                .addColumn(PARAM, Column.DataType.TEXT)
                .addColumn(JSON, Column.DataType.TEXT);


        private CommentDBInfo() {
        }
    }
}
