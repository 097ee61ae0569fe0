/*
 * Base for pull-to-refresh list fragments that show rows from a local cursor and ask subclasses to
 * fetch newer rows (refreshDataURL) or older ones (nextDataURL). onCreateView connects the swipe
 * layout and the list's load-next callback, then calls lazyLoad. The loader's first cursor after
 * the fragment becomes visible either starts a refresh, when the cursor is empty, or records the
 * key range from the first and last rows. A single doingnext flag, set by loadNextData and
 * refreshData, lets one request run at a time. postOver or the error listener clears that flag and
 * stops the swipe spinner.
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
import com.midatec.app.ui.listview.BaseRefreshListView;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ListViewUtils;
import com.midatec.app.util.ViewUtils;

public abstract class BaseRefreshFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		SwipeRefreshLayout.OnRefreshListener

{
	/**
	 * Set in onAttach by casting the host; used to toast errors.
	 */
	public MainActivity activity;

	/**
	 * Receives every cursor in onLoadFinished and supplies the first and last rows as RefrshModel;
	 * it must be set before the loader delivers.
	 */
	private CursorAdapter mAdapter;

	private BaseDataHelper mDataHelper;

	public void setmAdapter(CursorAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public void setmDataHelper(BaseDataHelper mDataHelper) {
		this.mDataHelper = mDataHelper;
	}


	protected abstract void nextDataURL();

	protected abstract void refreshDataURL();

	public BaseRefreshListView mListView;
	/**
	 * Holds the inflater passed to the latest onCreateView.
	 */
	public LayoutInflater inflater;

	/**
	 * Its gesture calls onRefresh; its spinner runs from refreshData until postOver or an error
	 * stops it.
	 */
	public SwipeRefreshLayout mSwipeLayout;
	/**
	 * True once the first delivery since becoming visible has been handled.
	 */
	boolean loaderfinish = false;

	/**
	 * Busy flag checked by loadNextData and refreshData.
	 */
	boolean doingnext = false;


	/**
	 * Becoming visible clears both flags; becoming hidden sets both, which blocks requests and
	 * range updates off screen.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_sample_refresh, container, false);
		CLog.d("ToutiaoFragment");
		mListView = (BaseRefreshListView) contentView.findViewById(R.id.toutiao_listView);
		this.inflater = inflater;
		mSwipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.sample_refresh_srl);
		mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
		mListView.setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {
			@Override
			public boolean onLoadNext() {
				return loadNextData();
			}
		});
		mListView.setOnScrollListenerPauseOn(new PauseOnScrollListener(true, true));
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeColors(ViewUtils.m700, ViewUtils.m500);
		// Called last, once mListView and mSwipeLayout exist, because refreshData uses the swipe
		// layout.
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
	 * The max fields start at -1 and only grow; the since fields start at 0, meaning unset, and
	 * then only shrink.
	 */
	public int mMax1 = -1;
	public int mSince1 = 0;
	public int mMax2 = -1;
	public int mSince2 = 0;

	/**
	 * Above 1, the second key pair is tracked too.
	 */
	public int param = 1;

	/**
	 * Read by postOver: true returns the footer to idle.
	 */
	boolean end = true;


	protected abstract void lazyLoad();

	/**
	 * Also refuses while mSince1 is 0 or less, before any lower bound is known; after an empty
	 * first load only a refresh can run.
	 */
	private boolean loadNextData() {
		if (doingnext || mSince1 <= 0)
			return false;
		CLog.d("next " + mMax1 + " " + mSince1 + " " + mMax2 + " " + mSince2);
		doingnext = true;
		nextDataURL();
		return true;
	}

	/**
	 * first 1 marks the automatic refresh after an empty first load, which gets no spinner; other
	 * values show it unless a swipe already did. If a request is running the call returns early,
	 * and a swipe's spinner stays on until that request ends.
	 */
	public void refreshData(int first) {


		if (doingnext) {
			return;
		}
		if (!mSwipeLayout.isRefreshing() && first != 1) {
			mSwipeLayout.setRefreshing(true);
		}
		CLog.d("Refresh " + mMax1 + " " + mSince1 + " " + mMax2 + " " + mSince2);
		doingnext = true;
		refreshDataURL();
	}

	/**
	 * With end false, the end footer is set only after a "next" result or when no range exists:
	 * mSince1 0 gives END0, otherwise TheEnd. A refresh with a known range leaves the footer
	 * unchanged.
	 */
	public void postOver(String sx) {
		mSwipeLayout.setRefreshing(false);
		doingnext = false;
		if (end) {

			mListView.setState(LoadingFooter.State.Idle, 3000L);

		} else {

			if (sx.equals("next") || mSince1 == 0) {
				if (mSince1 == 0) {
					mListView.setState(LoadingFooter.State.END0);
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
			}

		}
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CLog.e("error " + error.getMessage());
				error.printStackTrace();
				activity.toastText(error.getMessage());
				// Stops the spinner so a failed refresh does not leave it running.
				mSwipeLayout.setRefreshing(false);
				doingnext = false;
				mListView.setState(LoadingFooter.State.Idle, 3000L);

			}
		};
	}

	/**
	 * Other actions are ignored; "shuaxin" starts the refresh before scrolling, the reverse of
	 * scrollTopAndRefresh.
	 */
	@Override
	public void doit(String action) {
		if (action.equals("shuaxin")) {

			refreshData(0);
			ListViewUtils.smoothScrollListViewToTop(mListView);

		}
	}

	/**
	 * The null check covers calls made before onCreateView.
	 */
	@Override
	public void scrollTopAndRefresh() {


		if (mListView != null) {

			ListViewUtils.smoothScrollListViewToTop(mListView);
			refreshData(0);

		}
	}

	/**
	 * Passes 0 so refreshData treats the swipe as a user refresh.
	 */
	@Override
	public void onRefresh() {
		refreshData(0);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return dataSearch();
	}

	protected abstract Loader<Cursor> dataSearch();

	/**
	 * Smaller of the two, with 0 treated as unset: (0, 40) gives 40, (40, 25) gives 25.
	 */
	private int changeSince(int since, int zhi) {
		if (since == 0 || zhi < since) {
			return zhi;
		} else
			return since;
	}

	/**
	 * Larger of the two: (-1, 50) gives 50, (50, 30) stays 50.
	 */
	private int changeMax(int max, int zhi) {
		if (zhi <= max)
			return max;
		else
			return zhi;
	}

	/**
	 * The row with the larger get1 widens the max side and the other row widens the since side.
	 * With stored -1/0, s.get1() 90 and e.get1() 70, the result is 90/70; a later call with 120
	 * and 60 gives 120/60.
	 */
	public void uppdateMaxAndSince(RefrshModel s, RefrshModel e) {
		if (s.get1() >= e.get1()) {// 请求较大的 比较
			mMax1 = changeMax(mMax1, s.get1());
			mSince1 = changeSince(mSince1, e.get1());
			if (param > 1) {
				mMax2 = changeMax(mMax2, s.get2());
				mSince2 = changeSince(mSince2, e.get2());
				// On a tie of the first keys, the net result is mMax2 widened by the larger and
				// mSince2 by the smaller second key.
				if (s.get1() == e.get1()) {

					if (s.get2() > e.get2()) {
						mMax2 = changeMax(mMax2, s.get2());
						mSince2 = changeSince(mSince2, e.get2());

					} else {
						mMax2 = changeMax(mMax2, e.get2());
						mSince2 = changeSince(mSince2, s.get2());
					}
				}

			}

		} else {// 请求较大的 比较
			mMax1 = changeMax(mMax1, e.get1());
			mSince1 = changeSince(mSince1, s.get1());
			if (param > 1) {
				mMax2 = changeMax(mMax2, e.get2());
				mSince2 = changeSince(mSince2, s.get2());
			}
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is swapped on every delivery; the range work runs only once per visible
		// period.
		mAdapter.changeCursor(data);
		if (!loaderfinish) {
			loaderfinish = true;

			if (data != null && data.getCount() == 0) {

				// Refreshes rather than paging, since loadNextData refuses while mSince1 is still
				// 0; passing 1 keeps the spinner off.
				refreshData(1);
			} else {

				// Passes the last row as s and the first row as e; the callee orders them.
				uppdateMaxAndSince(
						(RefrshModel) mAdapter.getItem(mAdapter.getCount() - 1),
						(RefrshModel) mAdapter.getItem(0));
			}

			CLog.i(mMax2 + " " + mSince2 + " " + mMax1 + " " + mSince1);

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the adapter from the list and drops its cursor.
		mListView.setAdapter(null);
		mAdapter.changeCursor(null);
	}


}
