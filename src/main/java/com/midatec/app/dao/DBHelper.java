/*
 * Opens midatec.db through SQLiteOpenHelper, which calls onCreate on the first open and onUpgrade
 * when VERSION is above the stored version. Each table's shape comes from its helper's static
 * TABLE definition, and create only issues CREATE TABLE IF NOT EXISTS, so running onCreate again
 * leaves existing tables and their rows in place.
 */
package com.midatec.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midatec.app.data.BBSCommentDataHelper;
import com.midatec.app.data.BBSDataHelper;
import com.midatec.app.data.CommentDataHelper;
import com.midatec.app.data.GameCommentDataHelper;
import com.midatec.app.data.GameDataHelper;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.data.MessageDataHelper;
import com.midatec.app.data.PictureDataHelper;
import com.midatec.app.data.RecordDataHelper;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.data.TouTiaoDataHelper;

/**
 * The app's one database, holding the twelve tables that DataProvider.matchTable names.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "midatec.db";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that hold an older
     * database, after which the stored version becomes the new one.
     */
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GameDownloadDataHelper.GameDownloadDBInfo.TABLE.create(db);
        GameDataHelper.Game3DBInfo.TABLE.create(db);
        TouTiaoDataHelper.TouTiaoDBInfo.TABLE.create(db);
        CommentDataHelper.CommentDBInfo.TABLE.create(db);
        GameCommentDataHelper.GameCommentDBInfo.TABLE.create(db);
        SubCollDataHelper.SubCollDBInfo.TABLE.create(db);
        SearchDataHelper.SearchDBInfo.TABLE.create(db);
        BBSDataHelper.BBSDBInfo.TABLE.create(db);
        RecordDataHelper.RecordDBInfo.TABLE.create(db);
        BBSCommentDataHelper.BBSCommentDBInfo.TABLE.create(db);
        PictureDataHelper.PictureDBInfo.TABLE.create(db);
        MessageDataHelper.MessageDBInfo.TABLE.create(db);
    }

    /**
     * Subscriptions, records, searches and downloads are the user's own, so an upgrade only adds
     * the tables that are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each create skips a table that already exists, so a column added later to an existing
        // table's definition reaches only databases created after the change.
        onCreate(db);
    }
}
