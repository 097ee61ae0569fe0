/*
 * Base for list fragments that show rows from a local cursor and ask subclasses to fetch more
 * through nextDataURL or refreshDataURL. onCreateView connects the list's load-next callback to
 * loadNextData and then calls lazyLoad. The loader hands the cursor to onLoadFinished. On the
 * first delivery after the fragment becomes visible, that method either fetches a page, when the
 * cursor is empty, or records the key range from the first and last rows. A single doingnext flag
 * lets only one request run at a time; postOver, the error listener or a visibility change clears
 * it. setmAdapter must be called before the loader delivers, because onLoadFinished reads the
 * adapter.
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

public abstract class BaseNextFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>

{
	/**
	 * Set in onAttach by casting the host, so a host that is not a MainActivity fails there with
	 * ClassCastException; used to toast errors.
	 */
	public MainActivity activity;

	/**
	 * Receives every cursor in onLoadFinished and supplies the first and last rows as RefrshModel
	 * for the range update.
	 */
	private CursorAdapter mAdapter;

	private BaseDataHelper mDataHelper;

	public void setmAdapter(CursorAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	public void setmDataHelper(BaseDataHelper mDataHelper) {
		this.mDataHelper = mDataHelper;
	}

	private static final String ARG_SECTION_NUMBER = "section_number";


	protected abstract void nextDataURL();

	protected abstract void refreshDataURL();

	public BaseRefreshListView mListView;

	/**
	 * True once the first cursor delivery since becoming visible has been handled; later
	 * deliveries only swap the cursor.
	 */
	boolean loaderfinish = false;

	/**
	 * Busy flag: while true, loadNextData and refreshData return without starting a request.
	 */
	boolean doingnext = false;


	/**
	 * Becoming visible clears both flags, so the next delivery recomputes the range and requests
	 * may start; becoming hidden sets both, blocking paging and range updates while off screen.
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
		// The returned boolean tells the list whether a request actually started.
		mListView.setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {
			@Override
			public boolean onLoadNext() {
				return loadNextData();
			}
		});
		mListView.setOnScrollListenerPauseOn(new PauseOnScrollListener(true, true));
		// Runs after mListView is assigned, so the list is usable from lazyLoad.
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
	 * Range kept by uppdateMaxAndSince: the max fields start at -1 and only grow, the since fields
	 * start at 0, meaning unset, and after that only shrink.
	 */
	public int mMax1 = -1;
	public int mSince1 = 0;
	public int mMax2 = -1;
	public int mSince2 = 0;

	/**
	 * Above 1, the second key pair is tracked as well; at 1 only the first key is.
	 */
	public int param = 1;

	/**
	 * Read by postOver: true returns the footer to idle, false shows an end state.
	 */
	boolean end = true;


	protected abstract void lazyLoad();

	/**
	 * Marks busy before calling nextDataURL, so a second call from the list during the request is
	 * refused and returns false.
	 */
	protected boolean loadNextData() {
		if (doingnext)
			return false;
		CLog.d("next " + mMax1 + " " + mSince1 + " " + mMax2 + " " + mSince2);
		doingnext = true;
		nextDataURL();
		return true;
	}

	/**
	 * Uses the same busy gate as loadNextData; a refresh asked for during paging is dropped, not
	 * queued.
	 */
	public void refreshData() {


		if (doingnext) {
			return;
		}

		CLog.d("Refresh " + mMax1 + " " + mSince1 + " " + mMax2
				+ " " + mSince2);
		doingnext = true;
		refreshDataURL();
	}

	/**
	 * With end false, mSince1 still 0 means no range was ever recorded, which gives END0; any
	 * recorded range gives TheEnd.
	 */
	public void postOver() {
		doingnext = false;
		if (end) {

			mListView.setState(LoadingFooter.State.Idle, 3000L);

		} else {

			if (mSince1 == 0) {
				mListView.setState(LoadingFooter.State.END0);
			} else {
				mListView.setState(LoadingFooter.State.TheEnd);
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
				doingnext = false;
				// Returning the footer to idle lets the user trigger the next page again after a
				// failure.
				mListView.setState(LoadingFooter.State.Idle, 3000L);

			}
		};
	}

	@Override
	public void doit(String action) {
	}

	/**
	 * Here this only scrolls; it starts no request, and the null check covers calls made before
	 * onCreateView.
	 */
	@Override
	public void scrollTopAndRefresh() {


		if (mListView != null) {

			ListViewUtils.smoothScrollListViewToTop(mListView);

		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id and args are ignored; every loader comes from dataSearch.
		return dataSearch();
	}

	protected abstract Loader<Cursor> dataSearch();

	/**
	 * Smaller of the two, with a since of 0 treated as unset: (0, 40) gives 40, (40, 25) gives 25,
	 * (25, 40) stays 25.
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
	 * With param 1, stored -1/0, s.get1() 90 and e.get1() 70, mMax1 becomes 90 and mSince1 70; a
	 * later call with 120 and 60 gives 120 and 60.
	 */
	public void uppdateMaxAndSince(RefrshModel s, RefrshModel e) {
		if (s.get1() >= e.get1()) {// 请求较大的 比较
			mMax1 = changeMax(mMax1, s.get1());
			mSince1 = changeSince(mSince1, e.get1());
			if (param > 1) {
				mMax2 = changeMax(mMax2, s.get2());
				mSince2 = changeSince(mSince2, e.get2());
				// On a tie of the first keys, both second keys reach both helpers in effect, so
				// mMax2 takes the larger and mSince2 the smaller of them.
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
			// Here e has the larger first key, so it feeds the max side.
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
		// The cursor is swapped on every delivery, even when the range work below is skipped.
		mAdapter.changeCursor(data);
		if (!loaderfinish) {
			loaderfinish = true;

			// An empty cursor has no rows to take a range from, so a page is requested instead.
			if (data != null && data.getCount() == 0) {

				loadNextData();
			} else {

				// Passes the last row as s and the first row as e; uppdateMaxAndSince decides
				// which of the two is larger.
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
