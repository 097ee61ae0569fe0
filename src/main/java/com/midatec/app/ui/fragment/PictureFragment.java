/*
 * Shows one gallery category as an animated card grid read from a local database through a cursor
 * loader, and fills that database from a JSON feed. setDataparma turns the category number into
 * the feed URL. lazyLoad creates the data helper, starts the loader and wires the adapter and the
 * click handler. refreshDataURL and nextDataURL request pages bounded by mMax1 or mSince1. The
 * response listener stores the rows under this category on a background thread, updates those
 * bounds and calls postOver, and dataSearch reads back the same category. Tapping a card opens
 * ImageViewFragment with all of the card's image URLs.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.PictureDataHelper;
import com.midatec.app.mobel.BellePicture;
import com.midatec.app.mobel.BellePicture.BellePictureRequestData;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.PictureAdapter;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.util.ArrayList;

public class PictureFragment extends BaseGirdRefreshFragment {

	private PictureDataHelper mDataHelper;
	private PictureAdapter mAdapter;
	/**
	 * Category number; it stays 2 until setDataparma runs. It tags stored rows and filters the
	 * loader.
	 */
	private int dataparma = 2;
	private String url;

	public static PictureFragment newInstance(int dataparma) {
		PictureFragment fragment = new PictureFragment();
		fragment.setDataparma(dataparma, false);
		return fragment;
	}

	/**
	 * Rebuilds url from URLGALLERY each time, so repeated calls never stack segments. For example,
	 * 1 appends the encoded 美女 segment plus "/". Any value other than 1, 2 or 3 leaves the bare
	 * gallery URL. When m is true, allInit reloads the fragment with the new category.
	 */
	public void setDataparma(int dataparma, boolean m) {
		this.dataparma = dataparma;
		url = DataConest.URLGALLERY;
		if (dataparma == 2) {
			url += StringUtils.encode("插图") + "/";
		}
		if (dataparma == 1) {
			url += StringUtils.encode("美女") + "/";
		}
		if (dataparma == 3) {
			url += StringUtils.encode("游戏动漫") + "/";
		}
		if (m) {
			allInit();
		}
	}

	@Override
	protected void lazyLoad() {
		mListView.setBackgroundResource(R.color.white);
		param = 1;
		// Must be set before initLoader, because dataSearch reads mDataHelper when the loader is
		// created.
		mDataHelper = new PictureDataHelper(activity);
		setmDataHelper(mDataHelper);
		getLoaderManager().initLoader(0, null,
				PictureFragment.this);
		mAdapter = new PictureAdapter(getActivity(),mListView);
		setmAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				BellePicture feed = mAdapter.getItemFromView(view);
				if (feed != null) {
					ArrayList<String> imageUrls = new ArrayList<>();
					// Collects every image of the tapped card so the viewer can page through them.
					// A path shorter than 21 characters makes substring throw; a 30-character path
					// keeps its first 9.
					for (int i = 0; i < feed.getImgs().size(); i++) {
						String imagePath = feed.getImgs().get(i);
						// drop the fixed 21-character suffix of each image path
						imageUrls.add(DataConest.HOST
								+ imagePath.substring(0, imagePath.length() - 21));
					}
					activity.changeto(
							false,
							true,
							ImageViewFragment.newInstance(feed.getTitle(),
									feed.getGallery_id(), dataparma, imageUrls,
									false),
							MainActivity.MainImageViewFragmentString);
				}
			}
		});

		// The animation adapter wraps mAdapter, and the click handler still asks mAdapter for the
		// item.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
	}

	@Override
	protected void refreshDataURL() {
		// For example, mMax1 = 120 gives url + "?max_id=120". A value of zero or less requests the
		// plain URL. The reply is tagged "pre".
		String real = mMax1 > 0 ? url + "?max_id=" + mMax1
				: url;
		executeRequest(new GsonRequest<BellePictureRequestData>(real,
				BellePictureRequestData.class, responseListener("pre",
						dataparma), errorListener()));

	}

	@Override
	protected void nextDataURL() {
		// Same as refreshDataURL but with since_id from mSince1; the reply is tagged "next".
		String real = mSince1 > 0 ? url + "?since_id=" + mSince1
				: url;
		executeRequest(new GsonRequest<BellePictureRequestData>(real,
				BellePictureRequestData.class, responseListener("next",
						dataparma), errorListener()));
	}

	public Response.Listener<BellePictureRequestData> responseListener(
			final String info, final int dataType) {

		return new Response.Listener<BellePictureRequestData>() {
			@Override
			public void onResponse(final BellePictureRequestData response) {
				TaskUtils.executeAsyncTask(
						new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {

								ArrayList<BellePicture> feeds = response.data;
								// A non-empty page sets end to true and stores its rows under
								// dataType. The first and last items become the new bounds. An
								// empty list sets end to false, and a null list leaves end
								// unchanged.
								if (feeds != null && feeds.size() > 0) {
									end = true;
									mDataHelper.bulkInsert(feeds, dataType);
									uppdateMaxAndSince(feeds.get(0),
											feeds.get(feeds.size() - 1));
								} else if (feeds != null) {
									end = false;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								super.onPostExecute(o);
								// Runs on the main thread after the insert, passing back "pre" or
								// "next".
								postOver(info);
							}
						});
			}// 获取数据成功会调用这里
		};
	}

	@Override
	protected ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CLog.e("gamef " + error.toString());
				Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT)
						.show();
				// A failed request stops the refresh spinner and returns the footer to Idle,
				// passing 3000.
				mSwipeLayout.setRefreshing(false);
				mListView.setState(LoadingFooter.State.Idle, 3000);
			}
		};
	}

	@Override
	protected Loader<Cursor> dataSearch() {
		// Filters by dataparma, the same value the response listener passes to bulkInsert, so the
		// grid shows only this category.
		return mDataHelper.getCursorLoader(dataparma);
	}

}
