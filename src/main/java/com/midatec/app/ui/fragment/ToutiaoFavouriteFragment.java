/*
 * Reuses ToutiaoFragment's local storage, list and paging, but stores rows under the "favourite"
 * key and always POSTs to COMMENDLIST. The form carries only the paging time and no column list.
 * It must be built through newInstance, since that is where dataparma and this class's own url are
 * set.
 */
package com.midatec.app.ui.fragment;

import com.android.volley.Request;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class ToutiaoFavouriteFragment extends ToutiaoFragment {
	 
	/**
	 * A field of its own, separate from the parent's private url; both overridden request methods
	 * use this one.
	 */
	private String url;
	
	public static ToutiaoFavouriteFragment newInstance() {
		ToutiaoFavouriteFragment fragment = new ToutiaoFavouriteFragment();
		fragment.dataparma = "favourite";
		fragment.url =DataConest.COMMENDLIST;
		return fragment;
	}

	@Override
	protected void refreshDataURL() {
		Map<String, String> map = new HashMap<String, String>();
		// max_time is sent only when the upper bound is positive, so the first refresh posts an
		// empty form.
		if (mMax1 > 0)
			map.put("max_time", String.valueOf(mMax1));
		executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(Request.Method.POST, 
				url, TouTiao.TouTiaoRequestData.class, 
				null, map, responseListener("pre"),errorListener()));
	}

	@Override
	protected void nextDataURL() {
		Map<String, String> map = new HashMap<String, String>();
		// since_time is added only when the lower bound is positive; otherwise the form is empty.
		if (mSince1 > 0)
			map.put("since_time", String.valueOf(mSince1));
		executeRequest(new GsonRequest<TouTiao.TouTiaoRequestData>(Request.Method.POST,
				url, TouTiao.TouTiaoRequestData.class, 
				null, map, responseListener("next"), errorListener()));
	}
}
