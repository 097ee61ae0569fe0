/*
 * Tracks local game downloads in the gamedownload table, one row per package name, with the finish
 * column holding the row's state. The state constants cover paused, started, finished, installed
 * and updated, and the code also stores 6 and 7, so the column is an open integer rather than a
 * closed set. The writers differ in what they keep: insert never overwrites, replace deletes and
 * re-adds, replaceState changes only the state of an existing row, and replaceJson rewrites the
 * row but keeps its create time. Each loader selects rows by state, newest create time first.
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
import com.midatec.app.mobel.GameDownload;

import java.util.ArrayList;
import java.util.List;

public class GameDownloadDataHelper extends BaseDataHelper {

    /**
     * These values are stored in the finish column; getCursorLoaderDoing relies on PAUSE and START
     * being below FINISH.
     */
    public static final int PAUSE = 1;//暂停
    public static final int START = 2;
    public static final int FINISH = 3;//完成
    public static final int INSTALLED = 4;//已安装
    public static final int UPDATE = 5;//已更新

    public GameDownloadDataHelper(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.GAMEDOWNLOAD_CONTENT_URI;
    }

    /**
     * Carries every column, including the create time; replaceJson removes that key before it
     * updates.
     */
    private ContentValues getContentValues(GameDownload feed) {
        ContentValues values = new ContentValues();
        values.put(GameDownloadDBInfo.ID, feed.getId());
        values.put(GameDownloadDBInfo.FINISH, feed.getFinish());
        values.put(GameDownloadDBInfo.VERSION, feed.getVersionName());
        values.put(GameDownloadDBInfo.PACK, feed.getPack());
        values.put(GameDownloadDBInfo.JSON, feed.toJson());
        values.put(GameDownloadDBInfo.CREATETIME,feed.getCreate_time());
        return values;
    }
    /**
     * Returns the first row for the package, or null when none exists.
     */
    public GameDownload query(String pack) {
        GameDownload feed = null;
        Cursor cursor = query(null,
                GameDownloadDBInfo.PACK + "= ?",
                new String[] {
                        pack,
                }, null);
        if (cursor.moveToFirst()) {
            feed = GameDownload.fromCursor(cursor);
        }
        cursor.close();
        return feed;
    }
    /**
     * Collects every row in the given state; for example, queryAll(PAUSE) returns all paused
     * downloads. The list is empty when nothing matches.
     */
    public List<GameDownload> queryAll(int finish) {
        Cursor cursor = query(null,
                GameDownloadDBInfo.FINISH + "= ?",
                new String[] {
                   String.valueOf(finish)
                }, null);
        List<GameDownload> games = new ArrayList<GameDownload>();
        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
        {
            GameDownload game = GameDownload.fromCursor(cursor);
            games.add(game);
        }
        cursor.close();
        return games;
    }
    /**
     * Runs the same lookup as query(pack) and returns true when no row exists for the package.
     */
    public boolean haveNotQuery(String pack)
    {
        GameDownload feed = null;
        Cursor cursor = query(null,
                GameDownloadDBInfo.PACK + "= ?",
                new String[] {
                        pack,
                }, null);
        if (cursor.moveToFirst()) {
            feed = GameDownload.fromCursor(cursor);
        }
        cursor.close();
        return feed == null;
    }

    /**
     * Changes only the state column; when the package has no row, nothing is written.
     */
    public void update(int state, String pack ){
        ContentValues values = new ContentValues();
        values.put(GameDownloadDBInfo.FINISH, state);
        update(values,
                GameDownloadDBInfo.PACK + "= ?",
                new String[] { pack });
    }
    public void delete(String pack)
    {
        delete(GameDownloadDBInfo.PACK + "= ?",
                new String[] { pack });
    }

    /**
     * Both finished-and-handled states, INSTALLED and UPDATE, are cleared by two separate deletes.
     */
    public void deleteFinish()
    {
        delete(GameDownloadDBInfo.FINISH + "= ?",
                new String[] { String.valueOf(INSTALLED) });
        delete(GameDownloadDBInfo.FINISH + "= ?",
                new String[] { String.valueOf(UPDATE) });
    }

    /**
     * Moves every START row to PAUSE. Other states are left as they are.
     */
    public void pauseAll() {
        ContentValues values = new ContentValues();
        values.put(GameDownloadDBInfo.FINISH, PAUSE);
        update(values,
                GameDownloadDBInfo.FINISH + "= ?",
                new String[] { String.valueOf(START) });
    }

    public void insert(GameDownload gameDownload)
    {
        // Does nothing when the package already has a row, so the existing state and create time
        // survive.
        if (haveNotQuery(gameDownload.getPack()))
        {
            ContentValues values = getContentValues(gameDownload);
            insert(values);
        }
    }

    public void replace(GameDownload gameDownload)
    {
        // Because the row is deleted first, the new row takes its create time from the passed
        // object, which can change its position in every loader.
        if (!haveNotQuery(gameDownload.getPack()))
        {
            delete(gameDownload.getPack());
        }
        ContentValues values = getContentValues(gameDownload);
        insert(values);
    }

    public void replaceState(GameDownload gameDownload)
    {
        if (!haveNotQuery(gameDownload.getPack()))
        {
            // Only the state is copied from the passed object; its JSON, version and create time
            // are ignored when a row already exists.
            update(gameDownload.getFinish(),gameDownload.getPack());
        }
        else
        {
            ContentValues values = getContentValues(gameDownload);
            insert(values);
        }
    }

    /**
     * Inserts the row when the package has none; otherwise rewrites every column but the create
     * time.
     */
    public void replaceJson(GameDownload gameDownload)
    {
        ContentValues values = getContentValues(gameDownload);
        if (haveNotQuery(gameDownload.getPack()))
        {
            insert(values);
        }
        else
        {
            // Dropping this key keeps the stored create time, so the row holds its place in the
            // create-time order.
            values.remove(GameDownloadDBInfo.CREATETIME);
            update(values,
                    GameDownloadDBInfo.PACK + "= ?",
                    new String[] { gameDownload.getPack() });
        }
    }

    /**
     * Stores a weekly hot game (state 7). A row the user already has in another state (a download,
     * an install, a ROM on the card) is left as it is.
     */
    public void replaceWeek(GameDownload gameDownload)
    {
        GameDownload old = query(gameDownload.getPack());
        if (old == null || old.getFinish() == 7)
        {
            replaceJson(gameDownload);
        }
    }

    /**
     * Sets a new state and fresh JSON in a single update; like update(int, String), it writes
     * nothing when the package has no row.
     */
    public void updateFinishAndJson(int state, String pack, String json)
    {
        ContentValues values = new ContentValues();
        values.put(GameDownloadDBInfo.FINISH, state);
        values.put(GameDownloadDBInfo.JSON, json);
        update(values,
                GameDownloadDBInfo.PACK + "= ?",
                new String[] { pack });
    }

    public static final class GameDownloadDBInfo implements BaseColumns {
        // database table name
        public static final String TABLE_NAME = "gamedownload";
        public static final String ID = "id";
        public static final String FINISH = "finish";
        public static final String VERSION = "version";
        public static final String PACK = "pack";
        public static final String JSON = "json";
        public static final String CREATETIME= "createtime";
        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ID, Column.DataType.INTEGER)
                .addColumn(FINISH, Column.DataType.INTEGER)
                .addColumn(VERSION, Column.DataType.TEXT)
                .addColumn(PACK, Column.DataType.TEXT)
                .addColumn(JSON, Column.DataType.TEXT)
                .addColumn(CREATETIME, Column.DataType.INTEGER);
        private GameDownloadDBInfo() {
        }
    }

    public int deleteAll()
    {
        int row = 0;
        // Bypasses the content URI and deletes through the shared database helper while holding
        // DataProvider.DBLock.
        synchronized (DataProvider.DBLock)
        {
            final DBHelper mDBHelper = DataProvider.getDBHelper();
            row = mDBHelper.getWritableDatabase().delete(GameDownloadDBInfo.TABLE_NAME,
                    null,
                    null);
        }
        return row;
    }

    public CursorLoader getCursorLoaderDone() {
        // The unqualified FINISH here is this class's int constant 3, not the column name, so the
        // filter is finish = 3.
        return new CursorLoader(this.getContext(), getContentUri(), null, GameDownloadDBInfo.FINISH+ "= ?", new String[] {String.valueOf(FINISH)},
                GameDownloadDBInfo.CREATETIME + " DESC");
    }

    public CursorLoader getCursorLoaderInstalled() {
        return new CursorLoader(this.getContext(), getContentUri(), null, GameDownloadDBInfo.FINISH+ "= ?", new String[] {String.valueOf(INSTALLED)},
                GameDownloadDBInfo.CREATETIME + " DESC");
    }

    /**
     * Games ready to play of one version (GBA, NDS, PSP, ANDROID; "" for all, with or without a
     * version): installed ones and unpacked emulator games (state 6).
     */
    public CursorLoader getCursorLoaderVersion(String version) {
        // Worked example: a version of "" becomes the pattern "%", and ifnull turns a NULL version
        // into '', so every row in state 4 or 6 matches. "GBA" has no wildcard, so it matches only
        // that name, though SQLite's LIKE ignores ASCII case.
        return new CursorLoader(this.getContext(), getContentUri(), null, "(" + GameDownloadDBInfo.FINISH + "= ? or " + GameDownloadDBInfo.FINISH + "= ?) and ifnull(" + GameDownloadDBInfo.VERSION + ", '') like ?",
                new String[] {String.valueOf(INSTALLED), "6", version.length() == 0 ? "%" : version}, GameDownloadDBInfo.CREATETIME + " DESC");
    }

    public CursorLoader getCursorLoaderDoing() {
        // finish < 3 selects the PAUSE (1) and START (2) rows, the downloads still in progress.
        return new CursorLoader(this.getContext(), getContentUri(), null, GameDownloadDBInfo.FINISH+ "< ?", new String[] {String.valueOf(FINISH)},
                GameDownloadDBInfo.CREATETIME + " DESC");
    }
}
