/*
 * Reuses GameFragment's paging for search results. newInstance stores the query URL with the
 * search text encoded, and the two overrides send a GsonRequest, adding max_time or since_time
 * only when mMax1 or mSince1 is positive.
 */
package com.midatec.app.ui.fragment;

import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Game3;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.StringUtils;

public class GameSearchFragment extends GameFragment {

    public static GameSearchFragment newInstance(String search){
        GameSearchFragment fragment = new GameSearchFragment();
        fragment.dataparma = "search "+search;
        fragment.url = DataConest.GAMESEARCH+ StringUtils.encode(search);
        return fragment;
    }

    String url;

    @Override
    protected void refreshDataURL() {
        String tmpurl = url;
        // With mMax1 at 0, the request is the bare search URL; otherwise the time is appended
        // after the encoded query with "&".
        if(mMax1>0){
            tmpurl+="&max_time="+mMax1;
        }
        GsonRequest<Game3.GameRequestData> request = new GsonRequest<Game3.GameRequestData>(
                tmpurl,
                Game3.GameRequestData.class,
                responseListener("pre"),
                errorListener());
        executeRequest(request);
    }

    @Override
    protected void nextDataURL() {
        String tmpurl = url;
        if(mSince1>0){
            tmpurl+="&since_time="+mSince1;
        }
        GsonRequest<Game3.GameRequestData> request = new GsonRequest<Game3.GameRequestData>(
                tmpurl,
                Game3.GameRequestData.class,
                responseListener("next"),
                errorListener());
        executeRequest(request);
    }
}
