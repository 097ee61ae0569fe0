/*
 * A feed page whose requests POST the logged-in user's id and token to the message endpoint.
 * Refresh and next-page both reuse ToutiaoFragment's time cursors mMax1 and mSince1, adding
 * max_time or since_time only when that cursor is positive.
 */
package com.midatec.app.ui.fragment;

import com.android.volley.Request;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.LoginUtils;

import java.util.HashMap;
import java.util.Map;

public class ToutiaoMessageFragment extends ToutiaoFragment {


    public static ToutiaoMessageFragment newInstance() {
        ToutiaoMessageFragment fragment = new ToutiaoMessageFragment();
        // userId is read once at this point, so the data key keeps the id that was current at
        // creation.
        fragment.dataparma = "message " + LoginUtils.userId;
        fragment.url = DataConest.TOUTIAOMESSAGE;
        return fragment;
    }

    private String url;

    @Override
    protected void refreshDataURL() {
        Map<String, String> upmap = new HashMap<>();
        upmap.put("user",String.valueOf(LoginUtils.userId));
        upmap.put("token", LoginUtils.token);
        // A zero cursor adds no bound, so the first refresh sends only user and token. With mMax1
        // = 1500, the request also sends max_time=1500.
        if (mMax1 > 0) {
            upmap.put("max_time",String.valueOf(mMax1));
        }
        executeRequest(new GsonRequest<>(Request.Method.POST,
                url,
                TouTiao.TouTiaoRequestData.class, null,
                upmap,
                responseListener("pre"), errorListener()));
    }

    @Override
    protected void nextDataURL() {
        Map<String, String> upmap = new HashMap<>();
        upmap.put("user",String.valueOf(LoginUtils.userId));
        upmap.put("token", LoginUtils.token);
        if (mSince1 > 0) {
            upmap.put("since_time",String.valueOf(mSince1));
        }
        executeRequest(new GsonRequest<>(Request.Method.POST,
                url,
                TouTiao.TouTiaoRequestData.class, null,
                upmap,
                responseListener("next"), errorListener()));
    }
}
