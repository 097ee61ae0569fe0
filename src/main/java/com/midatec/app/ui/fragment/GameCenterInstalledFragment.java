package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

/**
 * The local games of one version (GBA, NDS, PSP, ANDROID; "" for all) in the game centre; a cell opens its game in its emulator or as an app.
 */
public class GameCenterInstalledFragment extends DownloadInstalledFragment {
    String version;

    public static GameCenterInstalledFragment newInstance(String version) {
        GameCenterInstalledFragment fragment = new GameCenterInstalledFragment();
        fragment.version = version;
        return fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return mDataHelper.getCursorLoaderVersion(version);
    }
}
