/*
 * Lists one kind of message for the logged-in user, chosen by type, in a paged list backed by a
 * local database. Pull-to-refresh and load-more send POST requests with the user id and token plus
 * an optional time bound. A background task stores each page through MessageDataHelper under the
 * type, and the list reads rows back through a cursor loader filtered by the same type. The paging
 * fields mMax1, mSince1 and end, and postOver, are inherited from BaseRefreshFragment.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.MessageDataHelper;
import com.midatec.app.mobel.MessageModel;
import com.midatec.app.mobel.MessageModel.MessageRequestData;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.MessageAdapter;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends BaseRefreshFragment {

	private MessageAdapter mAdapter;

	private MessageDataHelper mDataHelper;
	private int type;

	private String url;
	/**
	 * Holds the same value as type. It keys rows on insert and filters them in dataSearch, so each
	 * type sees only its own messages.
	 */
	public int dataparma;

	public static MessageFragment newInstance(int type) {
		MessageFragment fragment = new MessageFragment();
		fragment.type = type;
		fragment.dataparma = type;
		// Types 1 and 3 have their own endpoints; any other value, including 0 or 2, falls back to
		// the third.
		if (type == 1) {
			fragment.url = DataConest.BBSMESSAGE;
		} else if (type == 3) {
			fragment.url = DataConest.GAMEMESSAGE;
		} else {
			fragment.url = DataConest.TOUTIAOMESSAGE;
		}

		return fragment;
	}

	@Override
	protected void lazyLoad() {
		param = 1;
		// dataSearch reads mDataHelper, so the helper is created before the loader starts.
		mDataHelper = new MessageDataHelper(activity);
		setmDataHelper(mDataHelper);
		getLoaderManager().initLoader(0, null, this);

		mAdapter = new MessageAdapter(getActivity(), mListView, type);
		setmAdapter(mAdapter);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		mListView.setDivider(new ColorDrawable(0x22222222));
		mListView.setDividerHeight(1 * ViewUtils.quan);
	}

	@Override
	protected void refreshDataURL() {
		Map<String, String> upmap = new HashMap<>();
		upmap.put("user", LoginUtils.userId + "");
		upmap.put("token", LoginUtils.token);
		// max_time is sent only once a bound has been recorded, so the first refresh sends just
		// user and token.
		if (mMax1 > 0) {
			upmap.put("max_time", mMax1 + "");
		}
		executeRequest(new GsonRequest<MessageRequestData>(Request.Method.POST,
				url, MessageRequestData.class, null, upmap,
				responseListener("pre"), errorListener()));
	}

	@Override
	protected void nextDataURL() {
		Map<String, String> upmap = new HashMap<>();
		upmap.put("user", LoginUtils.userId + "");
		upmap.put("token", LoginUtils.token);

		// since_time follows the same rule: it is omitted until a positive bound exists.
		if (mSince1 > 0) {
			upmap.put("since_time", mSince1 + "");
		}
		executeRequest(new GsonRequest<MessageRequestData>(Request.Method.POST,
				url, MessageRequestData.class, null, upmap,
				responseListener("next"), errorListener()));
	}

	protected Response.Listener<MessageRequestData> responseListener(
			final String info) {
		return new Response.Listener<MessageRequestData>() {
			@Override
			public void onResponse(final MessageRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						ArrayList<MessageModel> feeds = response.comments;
						// A non-empty page sets end to true, stores the rows and updates the
						// bounds from its first and last item. An empty page sets end to false,
						// and a null list leaves end unchanged.
						if (feeds != null && feeds.size() > 0) {
							end = true;
							mDataHelper.bulkInsert(feeds, dataparma);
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
						// postOver runs on the UI thread after the insert, with "pre" or "next"
						// telling which request finished.
						postOver(info);
					}
				});
			}
		};
	}

	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CLog.e("gamef " + error.toString());
				Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT)
						.show();
				// Stops the refresh spinner and returns the footer to idle, passing 3000 along
				// with the state.
				mSwipeLayout.setRefreshing(false);
				mListView.setState(LoadingFooter.State.Idle, 3000);
			}
		};
	}

	@Override
	protected Loader<Cursor> dataSearch() {
		return mDataHelper.getCursorLoader(dataparma);
	}

}
