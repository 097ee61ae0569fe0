/*
 * Lists forum topics for one forum and type pair, or for all forums. newInstance turns the ids
 * into a request URL and a local tag, and stores both in the arguments, which lazyLoad reads back.
 * It then builds the loader, adapter and click handling. refreshDataURL and nextDataURL fetch
 * pages bounded by max_time or since_time. Each response is stored under the tag in an AsyncTask,
 * and postOver then runs with "pre" or "next". Tapping a topic opens BBSContentFragment for its
 * id.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.midatec.app.data.BBSDataHelper;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.BBSAdapter;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class BBSFragment extends BaseRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    
    /**
     * A forumId of -1 selects the full list and ignores typeid. A typeid of -1 selects the forumId
     * path alone. Otherwise both are used, e.g. forumId 5 and typeid 3 give URLBBS + "5/3/".
     */
    public static BBSFragment newInstance(int forumId,int typeid) {
        BBSFragment fragment = new BBSFragment();
        // The tag has no space before "typeid", e.g. forumId 5 and typeid 3 give "forid 5typeid
        // 3".
        fragment.dataparma = "forid " + forumId + "typeid " + typeid+"";
        if(forumId==-1){
            fragment.url = DataConest.URLBBS;
        }else if(typeid==-1){
            fragment.url = DataConest.URLBBS + forumId + "/" ;
        }else{
            fragment.url = DataConest.URLBBS + forumId + "/" +typeid+"/";
        }
        // Both are kept in the arguments too, so a fragment the system rebuilds lists the same rows.
        Bundle args = new Bundle();
        args.putString("dataparma", fragment.dataparma);
        args.putString("url", fragment.url);
        fragment.setArguments(args);
        return fragment;
    }

    public String dataparma;
    private String url;
    
    private BBSAdapter mAdapter;
    private BBSDataHelper mDataHelper;

    public BBSFragment() {

    }


    @Override
    protected void lazyLoad() {
        param = 1;
        // Arguments win over the fields set in newInstance, which are unset in a rebuilt fragment.
        dataparma = getArguments().getString("dataparma");
        url = getArguments().getString("url");
        mDataHelper = new BBSDataHelper(activity);
        setmDataHelper(mDataHelper);
        // initLoader reuses an existing loader, and nothing is cleared first, so rows already held
        // under dataparma can show before any request returns.
        getLoaderManager().initLoader(0, null, this);
        mAdapter = new BBSAdapter(getActivity(), mListView);
        setmAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows give a negative p and are skipped.
                int p = position - mListView.getHeaderViewsCount();
                if (p >= 0) {
                    final BBS feed = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                    CLog.i("oncitenclick "+dataparma);
                    // Opens the topic page for the tapped row's id.
                    activity.changeto(false, true, BBSContentFragment.newInstance(feed.getTopic_id()), MainActivity.MainBBSContentFragmentString);
                }
            }
        });
        
        

        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);


        // A faint translucent divider whose height scales with ViewUtils.quan.
        mListView.setDivider(new ColorDrawable(0x22222222));
        mListView.setDividerHeight(1 * ViewUtils.quan);
        
        
    }

    @Override
    protected void refreshDataURL() {
        String url1;
        // A positive mMax1 adds max_time, e.g. 1500 gives url + "?max_time=1500"; zero or less
        // requests the bare URL.
        if (mMax1 > 0) url1 = url+"?max_time=" + mMax1;
        else url1=url;


        executeRequest(new GsonRequest<BBS.BBSRequestData>(url1, BBS.BBSRequestData.class, responseListener("pre"), errorListener()));
    }



    @Override
    protected void nextDataURL() {
        String url1;
        if (mSince1 > 0) url1 = url + "?since_time=" + mSince1;
        else url1 = url;
        executeRequest(new GsonRequest<BBS.BBSRequestData>(url1, BBS.BBSRequestData.class, responseListener("next"), errorListener()));
    }


    /**
     * info is "pre" or "next" and is passed unchanged to postOver once the page is stored.
     */
    protected Response.Listener<BBS.BBSRequestData> responseListener(final String info) {
        return new Response.Listener<BBS.BBSRequestData>() {
            @Override
            public void onResponse(final BBS.BBSRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        final ArrayList<BBS> feeds = response.topics_list;
                                // A non-empty page sets end true and a present but empty list sets
                                // it false; a null list leaves end as it was. The first and last
                                // rows bound the next time queries.
                                if (feeds != null && feeds.size() > 0) {
                                    end = true;
                                    // Rows are tagged with dataparma, which dataSearch queries, so
                                    // they reach the list through the loader.
                                    mDataHelper.bulkInsert(feeds, dataparma);
                                    uppdateMaxAndSince(feeds.get(0), feeds.get(feeds.size() - 1));
                                } else if (feeds != null) {
                                    end = false;
                                }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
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
                Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                // Also stops the pull-to-refresh spinner, which the topic page does not have.
                mSwipeLayout.setRefreshing(false);
                mListView.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }


    @Override
    protected Loader<Cursor> dataSearch() {
        // Loader query over the rows stored under this fragment's dataparma.
        return mDataHelper.getCursorLoader(dataparma);
    }

}
