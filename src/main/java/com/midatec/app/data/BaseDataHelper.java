/*
 * Subclasses supply only getContentUri; each protected method passes its arguments unchanged to
 * the matching ContentResolver call on that URI and returns that call's result as is.
 */
package com.midatec.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the data helpers: every read and write goes through the ContentResolver on the helper's
 * table URI, so DataProvider notifies that URI and the helpers' CursorLoaders reload.
 */
public abstract class BaseDataHelper {
    /**
     * Kept for the helper's whole life; every ContentResolver call is made through it.
     */
    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Called on every operation rather than cached, so each subclass alone decides which table all
     * of its reads and writes address.
     */
    protected abstract Uri getContentUri();

    protected Cursor query(String[] projection, String selection, String[] selectionArgs,
                                 String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Same result as query; a subclass can override it to change list reads without touching other
     * queries.
     */
    protected Cursor getList(String[] projection, String selection, String[] selectionArgs,
                                   String sortOrder) {
        return query(projection, selection, selectionArgs, sortOrder);
    }

    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    /**
     * Returns the row count the provider reports as inserted, not the length of the array passed
     * in.
     */
    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    protected int delete(String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
    }
}
