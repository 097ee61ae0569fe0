/*
 * Plugs the done adapter and the helper's done loader into the base list. The base list starts
 * loader 0 and swaps its cursors.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.midatec.app.ui.adapter.DownloadDoneAdapter;

/**
 * Finished downloads not yet installed; a cell's button installs the package.
 */
public class DownloadDoneFragment extends DownloadListFragment {

    public static DownloadDoneFragment newInstance() {
        return new DownloadDoneFragment();
    }

    @Override
    CursorAdapter createAdapter() {
        // activity and mListView are already set here: onAttach runs first, and onCreateView
        // assigns the list before calling this.
        return new DownloadDoneAdapter(activity, mListView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return mDataHelper.getCursorLoaderDone();
    }
}
