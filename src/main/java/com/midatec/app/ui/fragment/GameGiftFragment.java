/*
 * Shows the gift list for one game, either as given by the caller or as fetched for the logged-in
 * user. newInstance stores the list as JSON with the image URL and package in the arguments.
 * onCreateView decodes them, starts a loading animation, and then either POSTs the user id and
 * token to the gift endpoint for that package or shows the stored list straight away. doad ends
 * the loading and installs the adapter. doPujiaRefreshLayout can arrive before the view exists, so
 * the layout is kept and applied again once the list is built.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Gift;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.GameGiftAdapter;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameGiftFragment extends BaseFragment implements RefrshLayout {
	MainActivity activity;
	ListView listView;
	ArrayList<Gift> gifts;
	String url;
	GameGiftAdapter mAdapter;
	ImageView loading;
	PujiaRefreshLayout pujiaRefreshLayout;

	/**
	 * Fragment state passes in the arguments (the list as its JSON), so a tab rebuilt by the
	 * system keeps its game; the static FragmentUtils fields still get it too.
	 */
	public static GameGiftFragment newInstance(ArrayList<Gift> gifts, String url,String pack) {
		FragmentUtils.giftlist = gifts;
		FragmentUtils.giftImageurl = url;
		FragmentUtils.giftPack = pack;
		GameGiftFragment fragment = new GameGiftFragment();
		Bundle args = new Bundle();
		args.putString("gifts", new Gson().toJson(gifts));
		args.putString("url", url);
		args.putString("pack", pack);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_gamegift,
				container, false);

		// Reads the arguments at view creation, so this sees the values of its own newInstance
		// call.
		this.url = getArguments().getString("url");
		// The TypeToken supplies the full ArrayList<Gift> type, which erasure would otherwise hide
		// from Gson, so each element is rebuilt as a Gift.
		this.gifts = new Gson().fromJson(getArguments().getString("gifts"), new TypeToken<ArrayList<Gift>>() {}.getType());

		listView = (ListView) contentView
				.findViewById(R.id.frame_listview_listview);
		loading = (ImageView) contentView.findViewById(R.id.blank_loading);
		// The drawable from R.anim.shuaxin is cast to AnimationDrawable and started, and it keeps
		// running until doad hides the image.
		loading.setImageResource(R.anim.shuaxin);
		AnimationDrawable _animaition = (AnimationDrawable) loading
				.getDrawable();
		_animaition.start();
		if (LoginUtils.real()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user", String.valueOf(LoginUtils.userId));
			map.put("token", LoginUtils.token);
			// For package "com.x.y" the request goes to DataConest.GAMEGIFT + "com.x.y/", with no
			// extra headers and the user id and token as POST parameters.
			executeRequest(new GsonRequest<Gift.GiftRequestData>(Request.Method.POST, DataConest.GAMEGIFT+getArguments().getString("pack")+"/",
					Gift.GiftRequestData.class, null, map, responseListener(),
					errorListener()));
		} else {
			// Without a real login the list decoded from the arguments is shown as it is.
			doad(gifts);
		}
		// A layout handed over before the view existed is applied now that listView is set.
		if (pujiaRefreshLayout != null) {
			doPujiaRefreshLayout(pujiaRefreshLayout);
		}
		return contentView;
	}

	private Response.Listener<Gift.GiftRequestData> responseListener() {
		return new Response.Listener<Gift.GiftRequestData>() {
			@Override
			public void onResponse(final Gift.GiftRequestData response) {
				// The background step does nothing, and all the work happens in onPostExecute on
				// the UI thread.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
    				protected void onPostExecute(Object result) {
    					super.onPostExecute(result);
    					// On success the server's gift_list replaces the argument list on screen,
    					// and otherwise its errors text is shown as a toast through the activity.
    					if (response.success) {
							doad(response.gift_list);
    					} else {
    						activity.toastText(response.errors);
    					}
                    }
                });
			}
		};
	}
	
	/**
	 * Builds the adapter with the image URL from the arguments and the activity set in onAttach,
	 * so it needs onCreateView and onAttach to have run first.
	 */
	public void doad(ArrayList<Gift> gift_list){
		loading.setVisibility(View.GONE);
		mAdapter = new GameGiftAdapter(activity,gift_list,url);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(listView);
		listView.setAdapter(animationAdapter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

	@Override
	public void doPujiaRefreshLayout(final PujiaRefreshLayout pujiaRefreshLayout) {
		this.pujiaRefreshLayout = pujiaRefreshLayout;
		if (listView != null) {
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (listView != null) {
						// Pulling to refresh is allowed when the list is empty, or when its first
						// row is at position 0 with its top at or below the list's top edge, which
						// means the list is scrolled fully up.
						if (listView.getCount() == 0) {
							pujiaRefreshLayout.onPull(true);
						} else {
							if (listView.getFirstVisiblePosition() == 0
									&& listView.getChildAt(0) != null
									&& listView.getChildAt(0).getTop() >= 0) {
								pujiaRefreshLayout.onPull(true);
							} else {
								pujiaRefreshLayout.onPull(false);
							}
						}
					}
					// Returning false leaves the touch to the ListView, so scrolling still works
					// while the pull state is reported.
					return false;
				}
			});
		}
	}
}
