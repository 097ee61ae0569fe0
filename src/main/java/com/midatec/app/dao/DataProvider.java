/*
 * Content provider that maps each of twelve fixed URI paths under one authority to a SQLite table,
 * and runs query, insert, update and delete on the database of one shared DBHelper. Each request
 * is matched by sUriMatcher, turned into a table name by matchTable, and run while holding the
 * static DBLock, which the data helpers also take for their direct deletes. Writes run inside a
 * transaction and then call notifyChange on the request URI. Query registers that same URI on its
 * cursor, so loaders built on these URIs reload after each change made through the provider.
 */
package com.midatec.app.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.midatec.app.App;
import com.midatec.app.data.BBSCommentDataHelper;
import com.midatec.app.data.BBSDataHelper;
import com.midatec.app.data.CommentDataHelper;

public class DataProvider extends ContentProvider{

    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.midatec.app.provider";

    public static final String PATH_GAMEDOWNLOAD = "/gamedownload";
    public static final String PATH_GAME3 = "/game3";
    public static final String PATH_TOUTIAO = "/toutiao";
    public static final String PATH_COMMENT = "/comment";
    public static final String PATH_GAMECOMMENT = "/gamecomment";
    public static final String PATH_SUBCOLL = "/subcoll";
    public static final String PATH_SEARCH = "/search";
    public static final String PATH_BBS = "/bbs";
    public static final String PATH_RECORD = "/record";
    public static final String PATH_BBSCOMMENT = "/bbscomment";
    public static final String PATH_PICTURE = "/picture";
    public static final String PATH_MESSAGE = "/message";

    /**
     * Each URI is the scheme, then the authority, then one path, for example the authority
     * followed by /bbs. The path part must equal one of the strings given to sUriMatcher, or every
     * operation on it throws.
     */
    public static final Uri GAMEDOWNLOAD_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_GAMEDOWNLOAD);

    public static final Uri GAME3_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_GAME3);

    public static final Uri TOUTIAO_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_TOUTIAO);

    public static final Uri COMMENT_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_COMMENT);

    public static final Uri GAMECOMMENT_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_GAMECOMMENT);

    public static final Uri SUBCOLL_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_SUBCOLL);

    public static final Uri SEARCH_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_SEARCH);

    public static final Uri BBS_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_BBS);

    public static final Uri RECORD_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_RECORD);

    public static final Uri BBSCOMMENT_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_BBSCOMMENT);

    public static final Uri PICTURE_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_PICTURE);

    public static final Uri MESSAGE_CONTENT_URI= Uri
            .parse(SCHEME+ DataProvider.AUTHORITY+ DataProvider.PATH_MESSAGE);

    /**
     * Match codes returned by sUriMatcher. getType and matchTable switch on them, so a new table
     * needs a code here, an addURI entry and a case in both switches.
     */
    private static final int GAMEDOWNLOAD = 1;
    private static final int GAME3 = 2;
    private static final int TOUTIAO = 3;
    private static final int COMMENT = 4;
    private static final int GAMECOMMENT = 5;
    private static final int SUBCOLL = 6;
    private static final int SEARCH = 7;
    private static final int BBS = 8;
    private static final int RECORD = 9;
    private static final int BBSCOMMENT = 10;
    private static final int PICTURE = 11;
    private static final int MESSAGE = 12;

    /**
     * MIME types returned by getType, one per match code; some use the cursor.item prefix and
     * others cursor.dir.
     */
    public static final String GAMEDOWNLOAD_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".gamedownlaod";

    public static final String GAME3_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + ".game3";

    public static final String TOUTIAO_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".toutiao";

    public static final String COMMENT_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".comment";

    public static final String GAMECOMMENT_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".gamecomment";

    public static final String SUBCOLL_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".subcoll";

    public static final String SEARCH_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".search";

    public static final String BBS_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".searchbbs";

    public static final String RECORD_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".record";

    public static final String BBSCOMMENT_CONTENT_TYPE = "vnd.android.cursor.item/vnd."
            + AUTHORITY + ".bbscomment";

    public static final String PICTURE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + ".picture";

    public static final String MESSAGE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + AUTHORITY + ".message";

    /**
     * Held by query, insert, delete and update here and by the helpers' deleteAll, so these
     * database calls run one at a time in this process.
     */
    public static final Object DBLock = new Object();

    private static DBHelper mDBHelper;

    /**
     * Created on the first call with the application context and reused after that, so the
     * provider and the helpers share one helper and its database.
     */
    public static DBHelper getDBHelper() {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(App.getContext());
        }

        return mDBHelper;
    }

    static final String TAG = DataProvider.class.getSimpleName();

    private static final UriMatcher sUriMatcher;

    static {
        // Only bare table paths are registered. A URI with an extra segment, such as one with a
        // row id appended, gives NO_MATCH, and matchTable then throws IllegalArgumentException.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "gamedownload", GAMEDOWNLOAD);
        sUriMatcher.addURI(AUTHORITY, "game3", GAME3);
        sUriMatcher.addURI(AUTHORITY, "toutiao", TOUTIAO);
        sUriMatcher.addURI(AUTHORITY, "comment", COMMENT);
        sUriMatcher.addURI(AUTHORITY, "gamecomment", GAMECOMMENT);
        sUriMatcher.addURI(AUTHORITY, "subcoll", SUBCOLL);
        sUriMatcher.addURI(AUTHORITY, "search", SEARCH);
        sUriMatcher.addURI(AUTHORITY, "bbs", BBS);
        sUriMatcher.addURI(AUTHORITY, "record", RECORD);
        sUriMatcher.addURI(AUTHORITY, "bbscomment", BBSCOMMENT);
        sUriMatcher.addURI(AUTHORITY, "picture", PICTURE);
        sUriMatcher.addURI(AUTHORITY, "message", MESSAGE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (DBLock) {
            // The builder gets only the table name. Projection, selection, arguments and sort
            // order pass through unchanged, with no grouping or having clause.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            String table = matchTable(uri);
            qb.setTables(table);

            Cursor c = qb.query(getDBHelper().getReadableDatabase(),
                    projection, selection, selectionArgs, null, null,
                    sortOrder);
            // Ties the cursor to the request URI, the same URI that insert, delete and update
            // notify, so a CursorLoader on it reloads after those writes.
            c.setNotificationUri(getContext().getContentResolver(), uri);

            return c;
        }
    }

    @Override
    public String getType(Uri uri) {
        String s;
        switch (sUriMatcher.match(uri)) {
            case GAMEDOWNLOAD:
                s = GAMEDOWNLOAD_CONTENT_TYPE;
                break;
            case GAME3:
                s = GAME3_CONTENT_TYPE;
                break;
            case TOUTIAO:
                s = TOUTIAO_CONTENT_TYPE;
                break;
            case COMMENT:
                s = COMMENT_CONTENT_TYPE;
                break;
            case GAMECOMMENT:
                s = GAMECOMMENT_CONTENT_TYPE;
                break;
            case SUBCOLL:
                s = SUBCOLL_CONTENT_TYPE;
                break;
            case SEARCH:
                s = SEARCH_CONTENT_TYPE;
                break;
            case BBS:
                s = BBS_CONTENT_TYPE;
                break;
            case RECORD:
                s = RECORD_CONTENT_TYPE;
                break;
            case BBSCOMMENT:
                s = BBSCOMMENT_CONTENT_TYPE;
                break;
            case PICTURE:
                s = PICTURE_CONTENT_TYPE;
                break;
            case MESSAGE:
                s = MESSAGE_CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            // Stays 0 if db.insert throws. SQLiteDatabase.insert itself returns -1 when the row is
            // not inserted, so both cases fail the rowid > 0 check below.
            long rowid = 0;

            db.beginTransaction();
            try{
                rowid = db.insert(table, null, values);
                // Reached only if the insert did not throw; endTransaction in finally commits when
                // this was set and rolls back otherwise.
                db.setTransactionSuccessful();
            } catch (Exception ex){
                // The exception is logged and not rethrown, so the caller only sees the
                // SQLException thrown further down, with its generic message.
                Log.e(TAG, ex.getMessage());
            } finally {
                db.endTransaction();
            }

            // On success the result is the request URI with the row id appended; row 42 in bbs,
            // for example, gives the bbs URI followed by /42. The change is announced on the table
            // URI that query registered.
            if (rowid > 0) {
                Uri returnUri = ContentUris.withAppendedId(uri, rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                return returnUri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            String table = matchTable(uri);
            int count = 0;
            db.beginTransaction();

            // There is no catch here, so a failing delete rolls back in endTransaction and the
            // exception reaches the caller before notifyChange runs.
            try{
                // A null selection deletes every row of the table; count is the number of rows
                // removed.
                count = db.delete(table, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Observers are notified even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (DBLock) {
            SQLiteDatabase db = getDBHelper().getWritableDatabase();
            String table = matchTable(uri);
            int count = 0;
            db.beginTransaction();

            // Same pattern as delete: a failure rolls back and propagates, and notifyChange runs
            // even when no row matched.
            try{
                count = db.update(table, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    /**
     * Turns a match code into the table name used by query, insert, delete and update. Three names
     * come from the data helpers' DBInfo constants and the rest are literals; the game3 path maps
     * to the table game3list.
     */
    private String matchTable(Uri uri) {
        String table;
        switch (sUriMatcher.match(uri)) {
            case GAMEDOWNLOAD:
                table = "gamedownload";
                break;
            case GAME3:
                table = "game3list";
                break;
            case TOUTIAO:
                table = "toutiao";
                break;
            case COMMENT:
                table = CommentDataHelper.CommentDBInfo.TABLE_NAME;
                break;
            case GAMECOMMENT:
                table = "gamecomment";
                break;
            case SUBCOLL:
                table = "subcoll";
                break;
            case SEARCH:
                table = "search";
                break;
            case BBS:
                table = BBSDataHelper.BBSDBInfo.TABLE_NAME;
                break;
            case RECORD:
                table = "record";
                break;
            case BBSCOMMENT:
                table = BBSCommentDataHelper.BBSCommentDBInfo.TABLE_NAME;
                break;
            case PICTURE:
                table = "picture";
                break;
            case MESSAGE:
                table = "message";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return table;
    }

}
