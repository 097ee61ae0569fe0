package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.ui.adapter.DownloadDoneAdapter;

/**
 * Finished downloads not yet installed; a cell's button installs the package.
 */
public class DownloadDoneFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private DownloadDoneAdapter mAdapter;
    private GameDownloadDataHelper mDataHelper;
    ListView mListView;
    MainActivity activity;

    public static DownloadDoneFragment newInstance() {
        return new DownloadDoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_coll, container, false);
        mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
        mListView.setDividerHeight(0);
        mDataHelper = new GameDownloadDataHelper(App.getContext());
        mAdapter = new DownloadDoneAdapter(activity, mListView);
        mListView.setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return mDataHelper.getCursorLoaderDone();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        mAdapter.changeCursor(null);
    }
}
