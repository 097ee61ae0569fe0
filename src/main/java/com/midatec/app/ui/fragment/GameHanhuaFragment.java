/*
 * Loads a single game ranking from DataConest.GAMEHANHUABANG each time its view is created and
 * shows it with card animations. A loading animation runs until the response arrives, and then
 * onPostExecute hides it and installs the list adapter. Tapping a row opens that game's content
 * fragment through the host MainActivity. There is no paging and no local storage.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Game3;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.GameListAdapter;
import com.midatec.app.util.TaskUtils;

public class GameHanhuaFragment extends BaseFragment {
	MainActivity activity;
	ListView listView;
	GameListAdapter mAdapter;
	ImageView loading;

	public static GameHanhuaFragment newInstance() {
		GameHanhuaFragment fragment = new GameHanhuaFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_gamehanhua,
				container, false);
		listView = (ListView) contentView
				.findViewById(R.id.frame_listview_listview);
		loading = (ImageView) contentView.findViewById(R.id.blank_loading);
		loading.setImageResource(R.anim.shuaxin);
		AnimationDrawable _animaition = (AnimationDrawable) loading
				.getDrawable();
		// The animation keeps running until the response handler sets the image to GONE.
		_animaition.start();
		executeRequest(new GsonRequest<Game3.GameRequestData>(
				DataConest.GAMEHANHUABANG, Game3.GameRequestData.class,
				responseListener(), errorListener()));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position - listView.getHeaderViewsCount();
				// A negative index means a header row was tapped, and no screen is opened for it.
				if (pos >= 0) {
					Game3 feed = mAdapter.getItem(position);
					// The game's package and Chinese title are passed to the content fragment,
					// which the activity shows under its game-content tag.
					activity.changeto(false,true,GameContentFragment.newInstance(feed.getPack(),feed.getTitle_cn()),MainActivity.MainGameContentFragmentString);
				}
			}
		});
		return contentView;
	}

	private Response.Listener<Game3.GameRequestData> responseListener() {
		return new Response.Listener<Game3.GameRequestData>() {
			@Override
			public void onResponse(final Game3.GameRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
    				protected void onPostExecute(Object result) {
    					super.onPostExecute(result);
    					loading.setVisibility(View.GONE);
						// The adapter is built from games_list as it came back, so the ranking
						// appears in server order.
						mAdapter = new GameListAdapter(activity, response.games_list);
						AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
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
		// The cast ties this fragment to a MainActivity host, and the click handler and adapter
		// both use that reference.
		this.activity = (MainActivity) activity;
	}
}
