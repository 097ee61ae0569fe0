/*
 * A feed page for one tag, fetched by GET from TOUTIAOTAG followed by the encoded tag and a slash.
 * Refresh adds max_time and next-page adds since_time, each only when its cursor is positive.
 */
package com.midatec.app.ui.fragment;

import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.StringUtils;

public class ToutiaoTagFragment extends ToutiaoFragment {


    public static ToutiaoTagFragment newInstance(String param) {
        ToutiaoTagFragment fragment = new ToutiaoTagFragment();
        fragment.dataparma = "tag " + param;
        // Example: tag "x" gives TOUTIAOTAG + StringUtils.encode("x") + "/". With mSince1 = 1500,
        // next-page requests that address plus "?since_time=1500".
        fragment.url = DataConest.TOUTIAOTAG + StringUtils.encode(param) + "/";
        return fragment;
    }

    private String url;

    @Override
    protected void refreshDataURL() {
        String tUrl = "";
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
