/*
 * Supplies the two hooks the base list needs: an adapter bound to the host activity and list view,
 * and the helper's loader for rows still downloading.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.midatec.app.ui.adapter.DownloadDoingAdapter;

/**
 * Downloads running or paused; the cells follow their progress through the DownloadService.
 */
public class DownloadDoingFragment extends DownloadListFragment {

    public static DownloadDoingFragment newInstance() {
        return new DownloadDoingFragment();
    }

    @Override
    CursorAdapter createAdapter() {
        // The base onCreateView calls this after activity and mListView are set.
        return new DownloadDoingAdapter(activity, mListView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return mDataHelper.getCursorLoaderDoing();
    }
}
