/*
 * Shows the feed for one date as a list backed by the local database. lazyLoad wires a cursor
 * loader, the adapter and item clicks. refreshDataURL and nextDataURL request a page over HTTP,
 * adding an optional max_time or since_time bound taken from the inherited mMax1 and mSince1. Each
 * response is written to the database on a background AsyncTask under the dataparma key, and the
 * bounds are updated from the page's first and last items. postOver is then called on the UI
 * thread with "pre" or "next", and dataSearch reads rows back under the same key.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class ToutiaoTimeFragment extends BaseRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key such as "time X" for a date X. Rows are inserted and queried under it, so both sides
     * must use exactly this string.
     */
    private String dataparma;
    private String url;
    private TouTiaoAdapter mAdapter;
    private TouTiaoDataHelper mDataHelper;
    /**
     * Both fields are set directly on the new instance, so each date gets its own storage key and
     * base URL.
     */
    public static ToutiaoTimeFragment newInstance(String time){
        ToutiaoTimeFragment fragment=new ToutiaoTimeFragment();
        fragment.dataparma="time "+time;
        fragment.url=DataConest.URLTOUTIAOTIMEJSON+time;
        return fragment;
    }
    @Override
    protected void lazyLoad() {
        mListView.setDivider(new ColorDrawable(0x22222222));
        mListView.setDividerHeight(ViewUtils.quan * 1);
        param=1;
        // mDataHelper is set and handed to the parent before initLoader, because dataSearch reads
        // it to build the cursor loader.
        mDataHelper=new TouTiaoDataHelper(activity);
        setmDataHelper(mDataHelper);
        getLoaderManager().initLoader(0, null, this);
        mAdapter=new TouTiaoAdapter(getActivity(),mListView);
        setmAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header views, so the header count is subtracted. With one
                // header, position 0 gives -1 and is ignored, and position 1 gives item 0.
                int i=position-mListView.getHeaderViewsCount();
                if(i>=0) {
                    TouTiao feed=mAdapter.getItem(position-mListView.getHeaderViewsCount());
                    CLog.i("oncitenclick " + dataparma);
                    // Items whose video_arg has a non-empty cid open the video page. All others
                    // open the article page, and both are keyed by flow id.
                    if(feed.getVideo_arg()!=null&&!StringUtils.isEmpty(feed.getVideo_arg().getCid())){
                        activity.changeto(false, true, ToutiaoVideoContentFragment.newInstance(feed.getFlow_id(), feed.getVideo_arg()), MainActivity.MainToutiaoVideoContentFragmentString);
                    }else{
                        activity.changeto(false, true, ToutiaoContentFragment.newInstance(feed.getFlow_id()), MainActivity.MainToutiaoContentFragmentString);
                    }
                }
            }
        });
        // The list shows the animated wrapper, while item clicks still read items from mAdapter
        // directly.
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);

    }

    /**
     * With mMax1 at 1500 the request goes to url + "?max_time=1500". With mMax1 at zero or below,
     * the bare URL is used.
     */
    @Override
    protected void refreshDataURL() {
        String tUrl;
        if(mMax1>0){
            tUrl=url+"?max_time="+mMax1;
        }else{
            tUrl =url;
        }
        executeRequest(
                new GsonRequest<TouTiao.TouTiaoRequestData>(tUrl, TouTiao.TouTiaoRequestData.class, responseListener("pre"), errorListener()));
    }

    /**
     * Same pattern as refreshDataURL, but it uses since_time from mSince1 and the "next" tag.
     */
    @Override
    protected void nextDataURL() {
        String tUrl;
        if(mSince1>0){
            tUrl=url+"?since_time="+mSince1;
        }else{
            tUrl =url;
        }
        executeRequest(
                new GsonRequest<TouTiao.TouTiaoRequestData>(tUrl, TouTiao.TouTiaoRequestData.class, responseListener("next"), errorListener()));
    }
    /**
     * info is passed unchanged to postOver, so the parent can tell which request finished.
     */
    private Response.Listener<TouTiao.TouTiaoRequestData> responseListener(final String info){
        return new Response.Listener<TouTiao.TouTiaoRequestData>() {
            @Override
            public void onResponse(final TouTiao.TouTiaoRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        ArrayList<TouTiao> feeds=response.flows_list;
                        // A non-empty page sets end to true, stores the rows and moves the bounds.
                        // An empty page sets end to false, and a null list leaves end as it was.
                        if(feeds!=null&&feeds.size()>0) {
                            end =true;
                            mDataHelper.bulkInsert(feeds, dataparma);
                            // For a page of 20 items, indices 0 and 19 are the two items passed to
                            // update the bounds.
                            uppdateMaxAndSince(feeds.get(0),feeds.get(feeds.size()-1));
                        }else if(feeds!=null){
                            end =false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Runs on the UI thread after the background work, whether or not the page
                        // had items.
                        postOver(info);
                    }
                });
            }
        };
    }
    /**
     * Shows a toast through the application context, stops the pull spinner and returns the footer
     * to Idle, passing 3000 to setState.
     */
    @Override
    protected Response.ErrorListener errorListener(){
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("gamef " + error.toString());
                Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT)
                        .show();
                mSwipeLayout.setRefreshing(false);
                mListView.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }

    @Override
    protected Loader<Cursor> dataSearch() {
        return mDataHelper.getCursorLoader(dataparma);
    }


}
