/*
 * A feed page for a search query, fetched by GET from TOUTIAOSEARCH with the query passed through
 * StringUtils.encode. Refresh adds max_time and next-page adds since_time, each only when its
 * cursor is positive.
 */
package com.midatec.app.ui.fragment;

import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.StringUtils;

public class ToutiaoSearchFragment extends ToutiaoFragment {


    public static ToutiaoSearchFragment newInstance(String param) {
        ToutiaoSearchFragment fragment = new ToutiaoSearchFragment();
        fragment.dataparma = "search " + param;
        fragment.url = DataConest.TOUTIAOSEARCH + StringUtils.encode(param);
        return fragment;
    }

    private String url;

    @Override
    protected void refreshDataURL() {
        String tUrl = "";
        if (mMax1 > 0) {
            // The cursor is joined with "&" where the tag and more pages use "?", so it follows
            // whatever the search address already carries. For example, mMax1 = 1500 gives url +
            // "&max_time=1500".
            tUrl = url + "&max_time=" + mMax1;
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
            tUrl = url + "&since_time=" + mSince1;
        } else {
            tUrl = url;
        }
        executeRequest(new GsonRequest<>(
                tUrl,
                TouTiao.TouTiaoRequestData.class,
                responseListener("next"), errorListener()));
    }
}
