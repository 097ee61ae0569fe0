/*
 * A BBSFragment that pages through search results. newInstance builds the URL from
 * DataConest.BBSSEARCH and the encoded query. The two paging overrides add max_time or since_time
 * and tag their responses "pre" or "next".
 */
package com.midatec.app.ui.fragment;

import android.os.Bundle;

import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.StringUtils;

public class BBSSearchFragment extends BBSFragment {
	private String url;
	public static BBSSearchFragment newInstance(String param) {
		BBSSearchFragment fragment = new BBSSearchFragment();
		fragment.dataparma = "search " + param;
		fragment.url = DataConest.BBSSEARCH + StringUtils.encode(param);
		// Kept in the arguments too (BBSFragment's lazyLoad reads dataparma back from them), so a
		// fragment the system rebuilds searches the same query.
		Bundle args = new Bundle();
		args.putString("dataparma", fragment.dataparma);
		args.putString("url", fragment.url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void refreshDataURL() {
		String tUrl;
		// The URL is reread from the arguments because the field is empty in a fragment the system
		// rebuilt.
		url = getArguments().getString("url");
		// For example, mMax1 1500 gives url + "&max_time=1500"; zero or less sends the bare URL.
		if (mMax1 > 0) {
			tUrl = this.url+"&max_time="+mMax1;
		} else {
			tUrl = this.url;
		}
		 executeRequest(new GsonRequest<BBS.BBSRequestData>(tUrl,
				BBS.BBSRequestData.class, responseListener("pre"), errorListener()));
	}
	@Override
	protected void nextDataURL() {
		String tUrl;
		url = getArguments().getString("url");
		// The same rule holds here: a positive mSince1 adds since_time, and otherwise the first
		// page is fetched.
		if (mSince1 > 0) {
			tUrl = this.url+"&since_time="+mSince1;
		} else {
			tUrl = this.url;
		}
		 executeRequest(new GsonRequest<BBS.BBSRequestData>(tUrl,
				BBS.BBSRequestData.class, responseListener("next"), errorListener()));
		 
	}
}
