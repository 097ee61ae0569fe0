/*
 * Lists the locally stored subscribed users, read through a cursor loader over SubCollDataHelper's
 * TOUTIAOUSER data. The loader callbacks swap the cursor inside UserAdapter, which the list shows
 * through a card animation wrapper. Tapping a row opens that user's ToutiaoUserMainFragment
 * through MainActivity, and both back controls send a back key to the activity.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.mobel.User;
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.UserAdapter;
import com.midatec.app.util.CLog;

public class ToutiaoSubFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static ToutiaoSubFragment newInstance() {
        ToutiaoSubFragment fragment = new ToutiaoSubFragment();
        return fragment;
    }

    ListView mListView;
    private UserAdapter mAdapter;
    private SubCollDataHelper mDataHelper;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sub, container, false);
        CLog.d("ToutiaoFragment");

        // Two views act as back controls here, and both forward the same back key to MainActivity.
        LinearLayout im = (LinearLayout) contentView.findViewById(R.id.image_back);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        TextView tt = (TextView) contentView.findViewById(R.id.biaoti);
        tt.setText("资讯订阅");

        mListView = (ListView) contentView.findViewById(R.id.blank_scroll);

        // The helper must exist before initLoader runs, because onCreateLoader reads it.
        mDataHelper = new SubCollDataHelper(App.getContext());
        getLoaderManager().initLoader(0, null, this);
        mAdapter = new UserAdapter(getActivity(), mListView);
        // The list is given the animation wrapper rather than mAdapter itself, while cursor
        // changes go to mAdapter, which the wrapper draws from.
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setOnScrollListener(new PauseOnScrollListener(true, true));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows produce negative values and are ignored. For example, with one
                // header a tap at position 3 selects adapter item 2.
                int actualPosition = position - mListView.getHeaderViewsCount();
                if (actualPosition >= 0) {
                    User feed = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                    activity.changeto(false, true, ToutiaoUserMainFragment.newInstance(feed),
                            MainActivity.MainToutiaoUserMainFragmentString);
                }
            }
        });
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CLog.d("toutiao onLoadcreate");
        // Loader id 0 is the only loader this fragment starts, so neither id nor args is checked.
        return mDataHelper.getCursorLoader(SubCollDataHelper.TOUTIAOUSER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        CLog.d("toutiao onLoadfinish");
        // Each cursor the loader delivers is handed to mAdapter through changeCursor.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        CLog.d("toutiao onLoadReset");
        // On reset, the list drops its adapter and mAdapter lets go of its cursor, because the
        // loader's data is no longer available after a reset.
        mListView.setAdapter(null);
        mAdapter.changeCursor(null);
    }


}
