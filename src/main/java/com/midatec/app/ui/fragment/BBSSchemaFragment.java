/*
 * Loads the forum list from DataConest.URLBBSVERSION and shows it as animated cards. onCreateView
 * starts a frame animation as a loading sign and sends a GsonRequest. The response is stored in
 * the static TouTiaoLikeUtils.bbsSchema in the background; onPostExecute then hides the animation
 * and builds a BBSSchemaAdapter from that stored value, wrapped in a CardsAnimationAdapter. Errors
 * go to the inherited errorListener.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.BBSSchemaAdapter;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.TouTiaoLikeUtils;

public class BBSSchemaFragment extends BaseFragment {

	MainActivity activity;
	ListView listView;
	ImageView loading;
	BBSSchemaAdapter mAdapter;
	public static BBSSchemaFragment newInstance() {
		BBSSchemaFragment fragment = new BBSSchemaFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_listview,
				container, false);
		listView = (ListView) contentView.findViewById(R.id.frame_listview_listview);
		loading = (ImageView) contentView.findViewById(R.id.blank_loading);
		// The getDrawable cast below depends on this resource being a frame animation.
		loading.setImageResource(R.anim.shuaxin);
		// 通过ImageView对象拿到显示的AnimationDrawable
		AnimationDrawable  _animaition = (AnimationDrawable) loading.getDrawable();
		_animaition.start();
		// A request goes out each time the view is created; no earlier result is reused here.
		executeRequest(new GsonRequest<BBSSchema.BBSSchemaRequestData>(DataConest.URLBBSVERSION,
				BBSSchema.BBSSchemaRequestData.class, responseListener(),
				errorListener()));
		return contentView;
	}

	private Response.Listener<BBSSchema.BBSSchemaRequestData> responseListener() {
		return new Response.Listener<BBSSchema.BBSSchemaRequestData>() {

			@Override
			public void onResponse(final BBSSchema.BBSSchemaRequestData response) {
				
				// Running through an AsyncTask puts the store in the background and the list setup
				// in onPostExecute on the main thread, where views may be changed.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						// The result lives in a static field, so the adapter below, and any other
						// reader, sees the latest list.
						TouTiaoLikeUtils.bbsSchema = response.result;
						CLog.d(response.toJson());
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						super.onPostExecute(o);
						loading.setVisibility(View.GONE);
						// The adapter reads the static field rather than the response, so it shows
						// whatever value that field holds at this point.
						mAdapter = new BBSSchemaAdapter(getActivity(),TouTiaoLikeUtils.bbsSchema);
						AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
						// The animation wrapper is given the list before it becomes the list's
						// adapter, so the card animations can run against that list.
						animationAdapter.setAbsListView(listView);
						listView.setAdapter(animationAdapter);
					}
				});
			}
		};
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or the cast throws.
		this.activity = ((MainActivity) activity);
	}


}
