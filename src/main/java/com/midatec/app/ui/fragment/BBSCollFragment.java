/*
 * Lists BBS rows from a cursor loader that SubCollDataHelper builds for the BBSCONCOLL kind. The
 * rows feed a BBSAdapter, which is wrapped in a card animation adapter on the list. Tapping a row
 * opens BBSContentFragment for that row's topic id through MainActivity.changeto. Each finished
 * load swaps the adapter's cursor, and a reset detaches the adapter and clears the cursor.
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
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.adapter.BBSAdapter;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.util.CLog;

public class BBSCollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	MainActivity activity;
	ListView mListView;
	private SubCollDataHelper mDataHelper;
	private BBSAdapter mAdapter;

	public static BBSCollFragment newInstance() {
		BBSCollFragment fragment = new BBSCollFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_toutiao_coll, container, false);
		CLog.d("ToutiaoFragment");

		mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
		// Must exist before initLoader, because onCreateLoader asks it for the loader.
		mDataHelper = new SubCollDataHelper(App.getContext());

		// The adapter is also made before initLoader: a loader that already holds rows delivers
		// them to onLoadFinished inside that call.
		mAdapter = new BBSAdapter(getActivity(), mListView);
		// Id 0 is the only loader here. Calling initLoader again on a recreated view reuses the
		// existing loader and its data.
		getLoaderManager().initLoader(0, null, this);

		// The animation wrapper, not mAdapter, is set on the list; mAdapter remains the source of
		// items and cursor changes.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);

		mListView.setAdapter(animationAdapter);
		mListView.setOnScrollListener(new PauseOnScrollListener(true, true));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header views, so these are subtracted, and taps on a
				// header give a negative value and are ignored. With one header, position 3 opens
				// item 2.
				int pos = position - mListView.getHeaderViewsCount();
				if (pos >= 0) {
					BBS feed = mAdapter.getItem(position
							- mListView.getHeaderViewsCount());
					activity.changeto(false, true, BBSContentFragment.newInstance(feed.getTopic_id()),MainActivity.MainBBSContentFragmentString);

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
		return mDataHelper.getCursorLoader(SubCollDataHelper.BBSCONCOLL);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		CLog.d("toutiao onLoadfinish");
		// Each finished load replaces the adapter's rows with the new cursor.
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CLog.d("toutiao onLoadReset");
		// The adapter is detached from the list before its cursor is dropped, so the list stops
		// reading rows from the cursor the loader is releasing.
		mListView.setAdapter(null);
		mAdapter.changeCursor(null);
	}
}
