/*
 * Shows the locally stored list of tags kept under SubCollDataHelper.TOUTIAOTAG. A CursorLoader
 * from the data helper supplies a cursor to ALLTagAdapter, which is wrapped in
 * CardsAnimationAdapter for the list. Tapping a tag passes its string to ToutiaoTagMainFragment,
 * which MainActivity.changeto shows. The helper is created before initLoader, because
 * onCreateLoader reads it.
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

public class ToutiaoALLTagFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Assigned in onAttach by a cast, and used to switch fragments when a tag is tapped.
	 */
	MainActivity activity;
	ListView mListView;
	private ALLTagAdapter mAdapter;
	private SubCollDataHelper mDataHelper;
	public static ToutiaoALLTagFragment newInstance() {
		ToutiaoALLTagFragment fragment = new ToutiaoALLTagFragment();
		return fragment;
	}
	public ToutiaoALLTagFragment(){
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_toutiao_coll,
				container, false);
		CLog.d("ToutiaoFragment");
		mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
		mListView.setBackgroundResource(R.color.snow_primary);
		mDataHelper=new SubCollDataHelper(App.getContext());
		// Loader id 0 with no arguments; onCreateLoader ignores both and always asks for the
		// TOUTIAOTAG cursor.
		getLoaderManager().initLoader(0, null,this);
		mAdapter = new ALLTagAdapter(getActivity(), mListView,SubCollDataHelper.TOUTIAOTAG);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		
		mListView.setOnScrollListener(new PauseOnScrollListener(true, true));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// p is the row index with list headers removed; for example, with one header a tap
				// at position 0 gives p = -1 and is ignored.
				int p = position - mListView.getHeaderViewsCount();
				CLog.i("oncitenclick " +position +" "+p  );
				if (p < 0) {
					return;
				}

				// The same header-adjusted index as p is used to fetch the tag string from the
				// adapter.
				String feed = mAdapter.getItem(position
						- mListView.getHeaderViewsCount());
				activity.changeto(false, true, ToutiaoTagMainFragment.newInstance(feed), MainActivity.MainToutiaoTagMainFragmentString);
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
		// 创建一个新的 CursorLoader 
		CLog.d("toutiao onLoadcreate");
		// Both this loader and the adapter use the TOUTIAOTAG key, so the adapter reads the same
		// rows the loader queries.
		return mDataHelper.getCursorLoader(SubCollDataHelper.TOUTIAOTAG);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
		CLog.d("toutiao onLoadfinish");
		// Each new cursor from the loader replaces the adapter's current one.
		mAdapter.changeCursor(newCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		CLog.d("toutiao onLoadReset");

		// On reset the list is detached and the adapter's cursor is cleared, so nothing keeps
		// reading from the reset loader's data.
		mListView.setAdapter(null);
		mAdapter.changeCursor(null);

	}
}
