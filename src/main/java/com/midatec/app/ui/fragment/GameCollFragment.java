/*
 * Shows the games stored locally under the GAMECONCOLL key as a card-animated list and opens a
 * game's content page on tap. onCreateView creates the data helper before starting loader 0, so
 * onCreateLoader can query with it. It then builds the adapter and attaches it. onLoadFinished
 * hands each cursor to the adapter, and onLoaderReset detaches the list's adapter and clears the
 * cursor. The host MainActivity, stored in onAttach, performs the navigation.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.mobel.Game3;
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.GameAdapter;
import com.midatec.app.util.CLog;

public class GameCollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private GameAdapter mAdapter;
    private SubCollDataHelper mDataHelper;
    ListView mListView;
    public static GameCollFragment newInstance() {
        GameCollFragment gameFragment=new GameCollFragment();
        return gameFragment;
    }
    MainActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_coll, container, false);
        CLog.d("ToutiaoFragment");
        mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
        mListView.setBackgroundResource(R.color.snow_primary);
        mDataHelper = new SubCollDataHelper(App.getContext());
        getLoaderManager().initLoader(0, null, this);
        mAdapter = new GameAdapter(getActivity(), mListView);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(true, true));
        // Divider height 0 removes the lines between rows.
        mListView.setDividerHeight(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Header views shift positions, so subtracting their count maps a position to an
                // adapter row; a negative result means a header was tapped and nothing happens.
                final int index = position - mListView.getHeaderViewsCount();
                if (index >= 0){
                    Game3 feed = mAdapter.getItem(position-mListView.getHeaderViewsCount());
                    // The game's getPack() and getTitle_cn() values are passed to
                    // GameContentFragment, which MainActivity shows under
                    // MainGameContentFragmentString.
                    activity.changeto(false, true, GameContentFragment.newInstance(feed.getPack(),feed.getTitle_cn()),MainActivity.MainGameContentFragmentString);
                }
            }
        });
        return contentView;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) activity;
    }
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        CLog.d("toutiao onLoadcreate");
        // Rows come from the GAMECONCOLL query of the helper created in onCreateView.
        return mDataHelper.getCursorLoader(SubCollDataHelper.GAMECONCOLL);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        CLog.d("toutiao onLoadfinish");
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        CLog.d("toutiao onLoadReset");
        mListView.setAdapter(null);
        // Drops the adapter's cursor after the list is detached from it.
        mAdapter.changeCursor(null);
    }
}
