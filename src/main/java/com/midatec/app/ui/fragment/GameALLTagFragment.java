/*
 * Shows the list of game tags stored locally and opens that tag's game list when a row is tapped.
 * onCreateView builds the data helper, starts loader 0, wraps the tag adapter in a card animation
 * and attaches it to the list. The loader callbacks pass each new cursor to the adapter, and a
 * reset detaches the list's adapter. The host activity is kept from onAttach, and the click
 * handler navigates through it.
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
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.adapter.ALLTagAdapter;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.Setting;

public class GameALLTagFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private ALLTagAdapter mAdapter;
    private SubCollDataHelper mDataHelper;
    ListView mListView;

    public static GameALLTagFragment newInstance() {
        GameALLTagFragment gameFragment=new GameALLTagFragment();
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
        // mDataHelper is assigned just above because onCreateLoader reads it when this loader is
        // created.
        getLoaderManager().initLoader(0, null, this);
        // The adapter gets the same GAMETAG key that onCreateLoader queries with.
        mAdapter = new ALLTagAdapter(getActivity(), mListView,SubCollDataHelper.GAMETAG);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(true, true));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Positions count header views too, so with one header a tap at position 3 gives
                // index 2; taps on a header give a negative index and are ignored.
                final int index = position - mListView.getHeaderViewsCount();
                CLog.i("oncitenclick "+ position + " "+index);
                if (index >= 0){
                    String feed = mAdapter.getItem(position-mListView.getHeaderViewsCount());
                    // The tapped tag string and Setting.gameLan go to the new GameTagFragment,
                    // which MainActivity shows under its MainGameTagFragmentString name.
                    activity.changeto(false, true, GameTagFragment.newInstance(feed, Setting.gameLan),MainActivity.MainGameTagFragmentString);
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
        return mDataHelper.getCursorLoader(SubCollDataHelper.GAMETAG);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        CLog.d("toutiao onLoadfinish");
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        CLog.d("toutiao onLoadReset");
        // The list loses its adapter first, then the adapter drops its cursor, so the list stops
        // reading from that cursor.
        mListView.setAdapter(null);
        mAdapter.changeCursor(null);
    }
}
