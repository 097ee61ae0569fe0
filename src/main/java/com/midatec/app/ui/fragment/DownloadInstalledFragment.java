package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.midatec.app.ui.adapter.DownloadInstalledAdapter;

/**
 * Installed games and unpacked emulator games, as in the game centre's list of all; a cell opens
 * its game, a long press uninstalls an installed game (its files and record go once it is removed)
 * and deletes the files and record of an emulator game.
 */
public class DownloadInstalledFragment extends DownloadListFragment {

    public static DownloadInstalledFragment newInstance() {
        return new DownloadInstalledFragment();
    }

    @Override
    CursorAdapter createAdapter() {
        return new DownloadInstalledAdapter(activity, mListView);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return mDataHelper.getCursorLoaderVersion("");
    }
}
