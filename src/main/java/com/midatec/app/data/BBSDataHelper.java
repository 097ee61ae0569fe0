/*
 * Caches forum topics as JSON rows in the bbs table through DataProvider's bbs URI, grouped by a
 * param string. bulkInsert replaces rather than skips: for each topic already stored under the
 * param it deletes the old row, then writes all topics in one bulk call. getCursorLoader lists one
 * param's topics by last reply time.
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

import java.util.ArrayList;
import java.util.List;

public class BBSDataHelper extends BaseDataHelper {

    public BBSDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.BBS_CONTENT_URI;
    }

    private ContentValues getContentValues(BBS feed, String param) {
        ContentValues values = new ContentValues();
        // The topic id goes in the column named id; the view count is stored in like and the reply
        // count in review.
        values.put(BBSDBInfo.FLOW_ID, feed.getTopic_id());
        values.put(BBSDBInfo.JSON, feed.toJson());
        values.put(BBSDBInfo.MKTIME, feed.getLast_reply_on_mktime());
        values.put(BBSDBInfo.LIKE, feed.getNum_views());
        values.put(BBSDBInfo.REVIEW, feed.getNum_replies());
        values.put(BBSDBInfo.PARAM, param);

        return values;
    }

    public boolean notHave(int id, String param) {
        // Any row with this param and topic id makes the result false.
        Cursor c = query(null, BBSDBInfo.PARAM + "= ? and " + BBSDBInfo.FLOW_ID + "= ?", new String[]{String.valueOf(param),String.valueOf(id)}, null);
        if (c.moveToFirst()) {
            c.close();
            return false;
        }
        c.close();
        return true;

    }

    public void bulkInsert(List<BBS>feeds, String param) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (BBS feed : feeds) {
            // Old rows are deleted one by one as the loop runs, while the new rows are all written
            // by the single bulkInsert call after it. Two entries with the same topic id in feeds
            // are both inserted, since neither is in the table yet when checked.
            if (!notHave(feed.getTopic_id(), param))
                delete(feed.getTopic_id(),param);
            ContentValues vals = getContentValues(feed, param);
            contentValues.add(vals);
        }

        ContentValues[] ret = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(ret));
    }

    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DBHelper dbHelper = DataProvider.getDBHelper();
            // Like the other helpers' deleteAll, this bypasses the provider, so no change
            // notification is sent to loaders on the bbs URI.
            int ret = dbHelper.getWritableDatabase().delete(BBSDBInfo.TABLE_NAME, null, null);
            return ret;
        }
    }

    /**
     * Removes the rows for one topic under one param through the base class delete, using the same
     * selection notHave uses.
     */
    public void delete(int topic_id,String param){delete(BBSDBInfo.PARAM+"= ? and "+ BBSDBInfo.FLOW_ID + "= ?",new String[]{String.valueOf(param),String.valueOf(topic_id)});}

    /**
     * Newest last reply first, since MKTIME holds getLast_reply_on_mktime.
     */
    public CursorLoader getCursorLoader(String param) {
        return new CursorLoader(getContext(), getContentUri(),
                null, BBSDBInfo.PARAM + "= ?", new String[]{param}, BBSDBInfo.MKTIME
                + " DESC");
    }

    public static final class BBSDBInfo implements BaseColumns {

        public static final String TABLE_NAME = "bbs";

        public static final String JSON = "json";
        public static final String FLOW_ID = "id";
        public static final String REVIEW = "review";
        public static final String LIKE = "like";
        public static final String MKTIME = "mktime";
        public static final String PARAM = "param";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FLOW_ID, Column.DataType.INTEGER)
                .addColumn(REVIEW, Column.DataType.INTEGER)
                .addColumn(MKTIME, Column.DataType.INTEGER)
                .addColumn(JSON, Column.DataType.TEXT)
                .addColumn(LIKE, Column.DataType.TEXT)
                .addColumn(PARAM, Column.DataType.TEXT);

        private BBSDBInfo() {
        }
    }
}
