/*
 * Lists the saved search history for one content type and hands a tapped entry back to the owning
 * SearchFragment to run as a search. The type travels as it does in SearchFragment: newInstance
 * writes FragmentUtils.searchParam and onCreateView reads it. Rows come from a cursor loader built
 * by SearchDataHelper.getCursorLoader(param), and the loader callbacks swap each cursor into a
 * SearchAdapter wrapped in CardsAnimationAdapter. A footer row under the list deletes that type's
 * history.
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
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.SearchAdapter;
import com.midatec.app.util.FragmentUtils;

public class SearchListFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	ListView mListView;
	public SearchAdapter mAdapter;
	MainActivity activity;
	SearchDataHelper mDataHelper;
	int param;
	SearchFragment searchFragment;

	public static SearchListFragment newInstance(int param,
			SearchFragment searchFragment) {
		FragmentUtils.searchParam = param;
		SearchListFragment fragment = new SearchListFragment();
		// The parent is kept so that row taps can call changeframe on it; this is the only place
		// it is set.
		fragment.searchFragment = searchFragment;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_game_search_list,
				container, false);
		param = FragmentUtils.searchParam;
		mListView = (ListView) contentView.findViewById(R.id.search_first);
		// The footer is added before setAdapter, which is the order older ListView versions
		// require for footers.
		mListView.addFooterView(getFootView(inflater));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions count header views, so the header count is subtracted to get the
				// adapter index. A negative result means a header was tapped, and the tap is
				// ignored.
				if (pos - mListView.getHeaderViewsCount() >= 0) {
					String feed = mAdapter.getItem(pos
							- mListView.getHeaderViewsCount());
					if (feed != null) {
						searchFragment.changeframe(1, true, feed);
					}
				}
			}

		});
		mDataHelper = new SearchDataHelper(App.getContext());
		// Loader id 0 takes no args. onCreateLoader builds the loader from mDataHelper, so
		// mDataHelper must be set before this call.
		getLoaderManager().initLoader(0, null, this);

		mAdapter = new SearchAdapter(getActivity(), mListView);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);

		mListView.setAdapter(animationAdapter);

		return contentView;
	}

	private View getFootView(LayoutInflater inflater) {

		// Tapping the footer clears the whole history for the current type.
		View footView = inflater.inflate(R.layout.listview_foot, null);

		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchDataHelper mDataHelper = new SearchDataHelper(
						App.getContext());
				mDataHelper.deleteAll(param);
			}
		});

		return footView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader's query is limited to the type held in param.
		return mDataHelper.getCursorLoader(param);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each cursor the loader delivers replaces the adapter's rows.
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// On reset the adapter drops its cursor, so it keeps no reference to the old data.
		mAdapter.changeCursor(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}
}
