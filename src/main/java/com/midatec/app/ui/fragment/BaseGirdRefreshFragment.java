/*
 * Abstract base for a pull-to-refresh picture grid with load-more paging over a Loader cursor.
 * Subclasses supply the loader through dataSearch and the network calls through refreshDataURL,
 * nextDataURL and lazyLoad, and must call setmAdapter before a load finishes. The first load
 * result either triggers an initial fetch (empty cursor) or seeds a key range (mMax/mSince) from
 * the first and last rows; nextDataURL is allowed only once mSince1 is known. The doingnext flag
 * keeps one request in flight: refreshData and loadNextData set it, and postOver or the error
 * listener clear it.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.BaseDataHelper;
import com.midatec.app.mobel.RefrshModel;
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.listview.PictureGridView;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ViewUtils;

public abstract class BaseGirdRefreshFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    public LayoutInflater inflater;
    public SwipeRefreshLayout mSwipeLayout;
    public PictureGridView mListView;
    private CursorAdapter mAdapter;
    private BaseDataHelper mDataHelper;
    public MainActivity activity;

    public void setmAdapter(CursorAdapter adapter) {
        mAdapter = adapter;
    }
    public void setmDataHelper(BaseDataHelper helper) {
        mDataHelper = helper;
    }


    /**
     * True once the first load result has been handled; also forced true while hidden so a hidden
     * page neither fetches nor recomputes bounds.
     */
    boolean loaderfinish = false;
    /**
     * True while a request is in flight or the page is hidden; refreshData and loadNextData do
     * nothing while it is set.
     */
    boolean doingnext = false;
    /**
     * Primary key range of the loaded rows: mMax1 starts at -1 and mSince1 at 0, where 0 means
     * unknown and blocks load-more; the second pair is updated only when param is above 1.
     */
    public int mMax1 = -1;
    public int mSince1 = 0;
    public int mMax2 = -1;
    public int mSince2 = 0;
    public int param = 1;
    /**
     * Read by postOver: while true the footer always returns to Idle after 3000 ms instead of
     * showing an end state.
     */
    boolean end = true;

    public void allInit() {
        mMax1 = -1;
        mSince1 = 0;
        mMax2 = -1;
        mSince2 = 0;
        param = 1;
        loaderfinish = false;
        // Resetting the range and loaderfinish before restarting loader 1 makes onLoadFinished
        // compute bounds from scratch.
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Becoming visible clears both flags so loads and requests may run; becoming hidden sets both,
     * blocking them until shown again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CLog.d("toutiaoframent " + getUserVisibleHint());
        if (getUserVisibleHint()) {
            loaderfinish = false;
            doingnext = false;
        } else {
            loaderfinish = true;
            doingnext = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sample_refresh_gird, container, false);
        CLog.d("ToutiaoFragment");
        mListView = (PictureGridView) contentView.findViewById(R.id.picture_gridview);
        this.inflater = inflater;

        mSwipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.sample_refresh_srl);
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);

        // The grid asks for the next page when scrolled near its end; the returned flag tells it
        // whether a request actually started.
        mListView.setLoadNextListener(new PictureGridView.OnLoadNextListener() {

            @Override
            public boolean onLoadNext() {
                return loadNextData();
            }
        });
        mListView.setOnScrollListenerPauseOn(new PauseOnScrollListener(true, true));

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(ViewUtils.m700, ViewUtils.m500);
        lazyLoad();
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        CLog.d("BaseRefresh onResume");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    /**
     * Starts the next page only when no request is in flight and a lower bound is known; mSince1
     * of 0 returns false.
     */
    private boolean loadNextData() {

        boolean result = false;
        if (!doingnext) {
            if (mSince1 > 0) {
                CLog.d("next " + mMax1 + " " + mSince1 + " " + mMax2 + " " + mSince2);
                doingnext = true;
                nextDataURL();
                result = true;
            }
        }
        return result;
    }

    public void refreshData(int i) {
        if (!doingnext) {
            // i == 1 means the initial load, which does not show the refresh spinner
            if (i != 1) {
                if (!mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(true);
                }
            }
            CLog.d("Refresh " + mMax1 + " " + mSince1 + " " + mMax2 + " " + mSince2);
            doingnext = true;

            refreshDataURL();
        }
    }

    /**
     * Ends a request: clears the spinner and the in-flight flag, then sets the footer; with end
     * false, a "next" result shows TheEnd, and mSince1 of 0 shows END0 for any info, while e.g.
     * "refresh" with mSince1 5 leaves the footer unchanged.
     */
    public void postOver(String info) {
        mSwipeLayout.setRefreshing(false);
        doingnext = false;
        if (end) {
            mListView.setState(LoadingFooter.State.Idle, 3000);
        } else {
            if (info.equals("next") || mSince1 == 0) {
                if (mSince1 == 0) {
                    mListView.setState(LoadingFooter.State.END0);
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }
            }
        }
    }

    /**
     * Any network error shows its message, stops the spinner, clears the in-flight flag and
     * returns the footer to Idle after 3000 ms.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("error " + error.getMessage());
                error.printStackTrace();
                activity.toastText(error.getMessage());
                mSwipeLayout.setRefreshing(false);
                doingnext = false;
                mListView.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }

    protected abstract void refreshDataURL();

    protected abstract void lazyLoad();

    protected abstract void nextDataURL();

    @Override
    public void onRefresh() {

        // 0 marks a user pull, so the spinner is shown, unlike the initial refreshData(1).
        refreshData(0);
    }

    @Override
    public void doit(String value) {

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return dataSearch();
    }

    /**
     * Returns the smaller value, treating 0 as unset: (0, 7) gives 7, (5, 7) keeps 5, (5, 3) gives
     * 3.
     */
    private int changeSince(int i, int j) {
        int value = i;

        if (i == 0 || j < i) {
            value = j;
        }
        return value;
    }

    /**
     * Returns the larger value: (-1, 4) gives 4, (9, 4) keeps 9.
     */
    private int changeMax(int i, int j) {
        int value = i;

        if (j > i) {
            value = j;
        }

        return value;
    }

    /**
     * Called with the last and first rows; whichever has the larger primary key widens mMax1 and
     * the other widens mSince1, e.g. keys 20 and 10 give max 20 and since 10 in either order, and
     * with equal primary keys the secondary keys decide which bound each one widens.
     */
    public void uppdateMaxAndSince(RefrshModel r_start, RefrshModel r_end) {
        if (r_start.get1() >= r_end.get1()) {
            mMax1 = changeMax(mMax1, r_start.get1());
            mSince1 = changeSince(mSince1, r_end.get1());
            if (param > 1) {
                mMax2 = changeMax(mMax2, r_start.get2());
                mSince2 = changeSince(mSince2, r_end.get2());
                if (r_start.get1() == r_end.get1()) {
                    if (r_start.get2() > r_end.get2()) {
                        mMax2 = changeMax(mMax2, r_start.get2());
                        mSince2 = changeSince(mSince2, r_end.get2());
                    } else {
                        mMax2 = changeMax(mMax2, r_end.get2());
                        mSince2 = changeSince(mSince2, r_start.get2());
                    }
                }
            }
        } else {
            mMax1 = changeMax(mMax1, r_end.get1());
            mSince1 = changeSince(mSince1, r_start.get1());

            if (param > 1) {
                mMax2 = changeMax(mMax2, r_end.get2());
                mSince2 = changeSince(mSince2, r_start.get2());
            }
        }
    }

    protected abstract Loader<Cursor> dataSearch();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped on every load, but bounds are computed or the initial fetch
        // started only on the first result after a reset of loaderfinish.
        mAdapter.changeCursor(data);
        if (!loaderfinish) {
            loaderfinish = true;
            // An empty cursor means nothing is stored yet, so an initial fetch starts without the
            // refresh spinner.
            if (data != null && data.getCount() == 0) {
                refreshData(1);
            } else {
                uppdateMaxAndSince((RefrshModel) mAdapter.getItem(mAdapter.getCount() - 1),
                        (RefrshModel) mAdapter.getItem(0));
            }
            CLog.i(mMax2 + " " + mSince2 + " " + mMax1 + " " + mSince1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter from the grid and drops the old cursor so no view keeps reading it.
        mListView.setAdapter(null);
        mAdapter.changeCursor(null);
    }
}
