/*
 * Runs one list of stored game rows whose cells and query a subclass chooses. onAttach keeps the
 * host. onCreateView builds the list, the helper and the subclass adapter, then starts loader 0.
 * The loader's callbacks hand each new cursor to the adapter and clear it on reset.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.GameDownloadDataHelper;

/**
 * A list of stored games (GameDownloadDataHelper rows) over one of its loaders; the subclasses
 * choose the cells' adapter and the loader.
 */
public abstract class DownloadListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private CursorAdapter mAdapter;
    GameDownloadDataHelper mDataHelper;
    ListView mListView;
    MainActivity activity;

    abstract CursorAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_coll, container, false);
        mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
        mListView.setDividerHeight(0);
        mDataHelper = new GameDownloadDataHelper(App.getContext());
        // Must come after mListView and mDataHelper are set, because subclass adapters receive the
        // list view.
        mAdapter = createAdapter();
        mListView.setAdapter(mAdapter);
        // Runs last so onCreateLoader finds mDataHelper. With the same id 0, a recreated view
        // reuses the existing loader.
        getLoaderManager().initLoader(0, null, this);
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a MainActivity host; any other activity throws ClassCastException
        // here.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // changeCursor closes the previous cursor, unlike swapCursor.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Dropping the cursor here keeps the adapter from reading one the loader is about to
        // close.
        mAdapter.changeCursor(null);
    }
}
