/*
 * Lists the articles collected locally under SubCollDataHelper.TOUTIAOCONCOLL. A CursorLoader from
 * the data helper feeds TouTiaoAdapter, which is wrapped in CardsAnimationAdapter. A tap opens
 * either a video page or a text page for the item's flow id through MainActivity.changeto. The
 * data helper is created before initLoader, because onCreateLoader reads it.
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
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.PauseOnScrollListener;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.TouTiaoAdapter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;

public class ToutiaoCollFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Assigned in onAttach by a cast, and used to navigate when an item is tapped.
	 */
	MainActivity activity;
	ListView mListView;
	private TouTiaoAdapter mAdapter;
	private SubCollDataHelper mDataHelper;

	public static ToutiaoCollFragment newInstance() {
		ToutiaoCollFragment fragment = new ToutiaoCollFragment();
		return fragment;
	}

	public ToutiaoCollFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_toutiao_coll,
				container, false);
		CLog.d("ToutiaoFragment");
		mListView = (ListView) contentView.findViewById(R.id.blank_scroll);
		mDataHelper = new SubCollDataHelper(App.getContext());
		// Loader id 0; the callbacks on this fragment turn it into a cursor over the
		// collected-articles table.
		getLoaderManager().initLoader(0, null, this);

		mAdapter = new TouTiaoAdapter(getActivity(), mListView);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);

		mListView.setOnScrollListener(new PauseOnScrollListener(true, true));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Index with header views removed; taps on a header give a negative value and are
				// ignored.
				int p = position - mListView.getHeaderViewsCount();
				if (p < 0) {
					return;
				}

				TouTiao feed = mAdapter.getItem(position
						- mListView.getHeaderViewsCount());
				// The video page is chosen only when video_arg exists and its cid is non-empty.
				// For example, a cid of "" falls through to ToutiaoContentFragment with just the
				// flow id.
				if(feed.getVideo_arg()!=null&& !StringUtils.isEmpty(feed.getVideo_arg().getCid()))
					activity.changeto(false, true,ToutiaoVideoContentFragment.newInstance(feed.getFlow_id(),feed.getVideo_arg()), MainActivity.MainToutiaoVideoContentFragmentString);
				else
					activity.changeto(false, true, ToutiaoContentFragment.newInstance(feed.getFlow_id()), MainActivity.MainToutiaoContentFragmentString);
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
		// TOUTIAOCONCOLL selects collected articles, whereas the tag list uses TOUTIAOTAG from the
		// same helper.
		return mDataHelper.getCursorLoader(SubCollDataHelper.TOUTIAOCONCOLL);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
		CLog.d("toutiao onLoadfinish");
		// The adapter swaps to each new cursor as the loader delivers it.
		mAdapter.changeCursor(newCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		CLog.d("toutiao onLoadReset");

		// Detaching the adapter and clearing its cursor stops the list from reading the reset
		// loader's data.
		mListView.setAdapter(null);
		mAdapter.changeCursor(null);

	}

}
