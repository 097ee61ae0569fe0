/*
 * Two-step interest picker. It fetches the schema list and shows SchemaFragment in its frame. A
 * first confirm builds a draft and shows PlusFragment, and a second confirm commits the draft to
 * TouTiaoLikeUtils.home and goes back. All shared state lives in static fields of
 * TouTiaoLikeUtils: allSchema comes from the server, someSchema and tmpSchema hold indexes into
 * it, hometmp is the draft and home is the committed set. The statue field tells which step is on
 * screen, and the button's action depends on it.
 */
package com.midatec.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Schema;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.TouTiaoLikeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class AddFragment extends BaseFragment {
	MainActivity activity;
	TextView next;
	/**
	 * Stays -1 until the schema list arrives, then is 0 while SchemaFragment shows and 1 while
	 * PlusFragment shows. At -1 the button does nothing.
	 */
	int statue = -1;
	public static String ADDContainUIFragmentString = "AddContainUIFragmentString";
	public static String ADDUIFragmentString = "AddUIFragmentString";
	ArrayList<Schema> feeds;
	/**
	 * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
	 * changeframe runs there even though the message comes from a background task.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// the page may have been closed while the schema list was on its way
			if (isAdded()) changeframe(0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_adds_main, container, false);

		next = (TextView) contentView.findViewById(R.id.button_add_main);
		// Reset on every view creation, so a recreated view waits for a fresh schema response
		// before the button acts.
		statue = -1;
		if (TouTiaoLikeUtils.home == null) {
			TouTiaoLikeUtils.home = new HashSet<String>();
		}
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (statue == 0) {
					// At least one schema index is required before step 1 can start.
					if (TouTiaoLikeUtils.someSchema.size() == 0) {
						activity.toastText("请必须选一个兴趣");
					} else {
						// The draft starts as a copy of home, so the changes are dropped unless
						// step 1 is confirmed.
						if (TouTiaoLikeUtils.home == null) {
							TouTiaoLikeUtils.hometmp = new HashSet<String>();
						}else{
							TouTiaoLikeUtils.hometmp = new HashSet<String>(TouTiaoLikeUtils.home);
						}
						// Each chosen index that is not in tmpSchema adds one entry per column, in
						// the form name + "$&" + column. For example, schema "news" with columns a
						// and b adds "news$&a" and "news$&b", and the set ignores duplicates.
						for(int schemaIndex : TouTiaoLikeUtils.someSchema){
							if (!TouTiaoLikeUtils.tmpSchema.contains(schemaIndex)) {
								Schema schema = TouTiaoLikeUtils.allSchema.get(schemaIndex);
								
								for(String str : schema.getColumn_list()){
									String tmp = schema.getName()+"$&"+str;
									TouTiaoLikeUtils.hometmp.add(tmp);
								}
							}
						}
								
						changeframe(1);
					}

				} else if (statue == 1) {
					// An entry is kept when the name of any chosen schema occurs anywhere in it
					// (indexOf). This removes the entries of schemas that are no longer chosen.
					Iterator<String> it = TouTiaoLikeUtils.hometmp.iterator();
					while (it.hasNext()) {
						String type = it.next();
						boolean flage = false;
						for(int schemaIndex : TouTiaoLikeUtils.someSchema){
							Schema schema = TouTiaoLikeUtils.allSchema.get(schemaIndex);
							if (type.indexOf(schema.getName()) != -1) {
								flage = true;
								break;
							}
						}
						if (!flage) {
							it.remove();
							
						}
					}
					// The draft set itself becomes home; no copy is made.
					TouTiaoLikeUtils.home = TouTiaoLikeUtils.hometmp;
					
					// Sends a back key to the activity to leave the picker.
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		});
		// Issued on each view creation. The response leads, through the handler, to step 0.
		executeRequest(new GsonRequest<Schema.SchemaRequestData>(DataConest.SCHEMA,
				Schema.SchemaRequestData.class, responseListener(), errorListener()));

		return contentView;
	}
	


	private Response.Listener responseListener() {
		return new Response.Listener<Schema.SchemaRequestData>() {
			@Override
			public void onResponse(final Schema.SchemaRequestData response) {
				// The background task only stores the list, and the fragment transaction is left
				// to the handler on the UI thread.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						// The list is stored both in the field and in the static allSchema that
						// the button handler indexes.
						feeds = response.schema;
						TouTiaoLikeUtils.allSchema = feeds;
						if (TouTiaoLikeUtils.home == null) {
							TouTiaoLikeUtils.home = new HashSet<String>();
						}
						Message msg = new Message();
						Bundle data = new Bundle();
						msg.setData(data);
						handler.sendMessage(msg);
						return null;
					}
				});
				}
			};
	}
	

	/**
	 * Positions other than 0 and 1 do nothing. commitAllowingStateLoss lets the switch go through
	 * even after the activity has saved its state, where commit would throw.
	 */
	private void changeframe(int position) {
		if (position == 0) {
			statue = 0;
			FragmentManager fm = getFragmentManager();
			BaseFragment mContentFragment = new SchemaFragment();
			fm.beginTransaction()
					.replace(R.id.frame_add_main, mContentFragment,
							ADDContainUIFragmentString)
					.commitAllowingStateLoss();
		} else if (position == 1) {
			statue = 1;
			FragmentManager fm = getFragmentManager();
			BaseFragment mContentFragment = new PlusFragment();
			fm.beginTransaction()
					.replace(R.id.frame_add_main, mContentFragment,
							ADDUIFragmentString).commitAllowingStateLoss();
		}
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;

	}
}
