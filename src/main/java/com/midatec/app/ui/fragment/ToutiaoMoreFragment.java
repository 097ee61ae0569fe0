/*
 * A feed page for one parameter, fetched by plain GET from TOUTIAOMORE followed by the parameter
 * and a slash. Refresh adds max_time and next-page adds since_time as the query, each only when
 * its cursor is positive.
 */
package com.midatec.app.ui.fragment;

import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;

public class ToutiaoMoreFragment extends ToutiaoFragment {


    public static ToutiaoMoreFragment newInstance(String param) {
        ToutiaoMoreFragment fragment = new ToutiaoMoreFragment();
        fragment.dataparma = "more " + param;
        fragment.url = DataConest.TOUTIAOMORE + param + "/";
        return fragment;
    }

    private String url;

    @Override
    protected void refreshDataURL() {
        String tUrl = "";
        // Example: param "x" with mMax1 = 1500 gives TOUTIAOMORE + "x/?max_time=1500", while mMax1
        // at 0 uses the bare address.
        if (mMax1 > 0) {
            tUrl = url + "?max_time=" + mMax1;
        } else {
            tUrl = url;
        }
        executeRequest(new GsonRequest<>(
                tUrl,
                TouTiao.TouTiaoRequestData.class,
                responseListener("pre"), errorListener()));
    }

    @Override
    protected void nextDataURL() {
        String tUrl = "";
        if (mSince1 > 0) {
            tUrl = url + "?since_time=" + mSince1;
        } else {
            tUrl = url;
        }
        executeRequest(new GsonRequest<>(
                tUrl,
                TouTiao.TouTiaoRequestData.class,
                responseListener("next"), errorListener()));
    }
}
