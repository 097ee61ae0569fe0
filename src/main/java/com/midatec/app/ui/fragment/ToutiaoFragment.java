/*
 * A paged article feed that caches what it downloads. Responses are bulk-inserted into
 * TouTiaoDataHelper under the dataparma key, and dataSearch loads rows back from that key for the
 * adapter. newInstance picks the mode. With a null param, refresh and next POST COMMENDLIST with a
 * column_list JSON built from TouTiaoLikeUtils.home. With a param, they use the short GsonRequest
 * form on ALLLIST plus the encoded param, with the time bound as a query string. lazyLoad must run
 * before any response arrives, because it creates the mDataHelper and adapter that the listener
 * and loader use.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.TouTiaoDataHelper;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.TouTiaoAdapter;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ToutiaoFragment extends BaseRefreshFragment {

	private TouTiaoAdapter mAdapter;
	/**
	 * The local-storage key for this instance, shared by bulkInsert and dataSearch so each feed
	 * reads back only its own rows.
	 */
	public  String dataparma;



	private TouTiaoDataHelper mDataHelper;
	
	private String url;
	/**
	 * JSON array of column ids in the home-feed mode, null in tag mode; each request method
	 * branches on it.
	 */
	private  String column_list;
	 
	public static ToutiaoFragment newInstance(String param) {
		ToutiaoFragment fragment = new ToutiaoFragment();
		// Java string concatenation gives "param abc" for param "abc", and "param null" when param
		// is null.
		fragment.dataparma = "param " +param;
		if(param==null){
			Iterator<String> it = TouTiaoLikeUtils.home.iterator();
			ArrayList<String> columnIds=new ArrayList<String>();
			while(it.hasNext()){
				String tmp =it.next();
				// Each entry keeps only the text after "$&", so "x$&12" yields "12". Without the
				// marker, indexOf returns -1 and substring(1) drops just the first character.
				int kaishi = tmp.indexOf("$&");
				String mowei = tmp.substring(kaishi+2);
				columnIds.add(mowei);
			}
			fragment.url =DataConest.COMMENDLIST;
			// The ids become a JSON array such as ["12","7"], which is sent as the column_list
			// form field.
			fragment.column_list=new Gson().toJson(columnIds);
		}else{
			fragment.column_list=null;
			fragment.url =DataConest.ALLLIST +StringUtils.encode(param);
		}
		
		return fragment;
	}

	@Override
	protected void lazyLoad() {
		mListView.setDivider(new ColorDrawable(0x22222222));
		mListView.setDividerHeight(ViewUtils.quan * 1);
		param = 1;
		// dataSearch reads mDataHelper, so the helper is created before the loader is started.
		mDataHelper = new TouTiaoDataHelper(activity);
		setmDataHelper(mDataHelper);
		getLoaderManager().initLoader(0, null, ToutiaoFragment.this);
		mAdapter = new TouTiaoAdapter(getActivity(), mListView);
		setmAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Header rows give a negative index and are ignored; the same offset is used to
				// read the feed item.
				int p = position - mListView.getHeaderViewsCount();
				if (p < 0) {
					return;
				}

				TouTiao feed = mAdapter.getItem(position
						- mListView.getHeaderViewsCount());
				CLog.i("oncitenclick " + dataparma );
				// A video page needs a video_arg with a non-empty cid; every other item opens the
				// text page by flow id.
				if(feed.getVideo_arg()!=null&& !StringUtils.isEmpty(feed.getVideo_arg().getCid()))
					activity.changeto(false, true,ToutiaoVideoContentFragment.newInstance(feed.getFlow_id(),feed.getVideo_arg()), MainActivity.MainToutiaoVideoContentFragmentString);
				else
					activity.changeto(false, true, ToutiaoContentFragment.newInstance(feed.getFlow_id()), MainActivity.MainToutiaoContentFragmentString);
			}
		});
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
 
	}
	
	@Override
	protected void refreshDataURL() {
		// Tag mode appends the bound to the URL, for example url + "?max_time=1400" when mMax1 is
		// 1400. At 0 the bare URL is used.
		String tUrl=url;
		if (mMax1 > 0)
			tUrl=url+"?max_time=" +mMax1;
		
		if(column_list==null){
			executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(
					tUrl, TouTiao.TouTiaoRequestData.class, 
					responseListener("pre"),errorListener()));
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("column_list", column_list);
			
			// In the home-feed mode the bound travels in the POST form next to column_list, not in
			// the URL.
			if (mMax1 > 0)
				map.put("max_time", String.valueOf(mMax1));
			executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(Request.Method.POST, 
					url, TouTiao.TouTiaoRequestData.class, 
					null, map, responseListener("pre"),errorListener()));	
		}
		
		
	}

	@Override
	protected void nextDataURL() {
		String tUrl=url;
		// The same pattern as refresh, but with since_time from mSince1 and the "next" tag passed
		// to the listener.
		if (mSince1 > 0)
			tUrl=url+"?since_time=" +mSince1;
		
		if(column_list==null){
			executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(tUrl,
					TouTiao.TouTiaoRequestData.class, responseListener("next"),
					errorListener()));

		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("column_list", column_list);

			if (mSince1 > 0)
				map.put("since_time", String.valueOf(mSince1));
			executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(Request.Method.POST, 
					url, TouTiao.TouTiaoRequestData.class, 
					null, map, responseListener("next"),errorListener()));	
				}
		
	}

	public Response.Listener<TouTiao.TouTiaoRequestData> responseListener(
			final String info) {
		return new Response.Listener<TouTiao.TouTiaoRequestData>() {
			@Override
			public void onResponse(final TouTiao.TouTiaoRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {

								// A non-empty list sets end to true, stores the items and updates
								// the bounds from the first and last items. An empty list sets end
								// to false. A null list leaves end unchanged.
								ArrayList<TouTiao> feeds = response.flows_list;
								if (feeds != null && feeds.size() > 0) { // 联网加载成功,对数据进行保存
									end = true;

									// The insert runs in doInBackground, off the UI thread; the
									// loader then reads the stored rows from dataparma.
									mDataHelper.bulkInsert(feeds, dataparma);
									uppdateMaxAndSince(feeds.get(0), feeds.get(feeds.size() - 1));
								} else if (feeds != null) {
									end = false;
								}

								return null;
							}

							@Override
							protected void onPostExecute(Object o) {
								super.onPostExecute(o);
								// Runs on the UI thread after storing, passing on "pre" or "next"
								// so the base class knows which request finished.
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
				// On failure the swipe spinner stops and the footer goes back to Idle, with 3000
				// passed as the delay argument.
				mSwipeLayout.setRefreshing(false);
				mListView.setState(LoadingFooter.State.Idle, 3000);
			}
		};
	}
 


	@Override
	protected Loader<Cursor> dataSearch() {
		// Queries by the same dataparma used in bulkInsert, so the list shows exactly what this
		// instance has stored.
		return mDataHelper.getCursorLoader(dataparma);
	}

}
