/*
 * Shows a paged list of games for one tag and language, backed by a local database that the
 * network responses fill. newInstance picks the endpoint from the tag and builds the dataparma
 * key, and that key both tags the inserted rows and filters the cursor loader that feeds the list.
 * lazyLoad wires the data helper, loader and adapter. refreshDataURL and nextDataURL send requests
 * bounded by the stored max and since times. responseListener writes each page in the background,
 * moves those bounds, and then calls postOver with "pre" or "next" so the base class can finish
 * that direction.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDataHelper;
import com.midatec.app.mobel.Game3;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.GameAdapter;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.util.ArrayList;

/**
 * 游戏列表
 */
public class GameFragment extends BaseRefreshFragment {
    private String url;
    public String dataparma;

    private GameAdapter mAdapter;
    private GameDataHelper mDataHelper;
    private String gameLan;// 语言
    private String gameTag;

    /**
     * The tag must not be null, since tag.equals is called on it, and a null language becomes "".
     * The key joins both values with no separator before "lan", so tag "RPG" with language "en"
     * gives "tag RPGlan en". Each of the two literal tags maps to its own fixed URL. Any other tag
     * is encoded into a path segment ending in "/".
     */
    public static GameFragment newInstance(String tag, String lan) {
        GameFragment fragment = new GameFragment();
        if (lan == null) {
            lan = "";
        }
        fragment.dataparma = "tag " + tag + "lan " + lan;
        if (tag.equals("所有")) {
            fragment.url = DataConest.URLGAME3JSONMAIN;
        } else if (tag.equals("热门")) {
            fragment.url = DataConest.URLGAMENEWJSONMAIN;
        } else {
            fragment.url = DataConest.URLGAMETAGJSONMAIN + StringUtils.encode(tag) + "/";
        }
        fragment.gameLan  = lan;
        return fragment;
    }

    @Override
    protected void lazyLoad() {
        mListView.setBackgroundResource(R.color.snow_primary);
        param = 1;
        // The helper is assigned before initLoader because dataSearch reads it to build the
        // loader.
        mDataHelper = new GameDataHelper(activity);
        setmDataHelper(mDataHelper);
        // 通知去加载本地数据
        getLoaderManager().initLoader(0, null, this);

        mAdapter = new GameAdapter(getActivity(), mListView);
        setmAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows come before the adapter's items, so tapping a header gives a
                // negative index and is ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (pos >= 0) {
                    Game3 feed = mAdapter.getItem(position
                            - mListView.getHeaderViewsCount());
                    CLog.i("oncitenclick " + dataparma);
                    activity.changeto(false, true, GameContentFragment.newInstance(feed.getPack(),feed.getTitle_cn()), MainActivity.MainGameContentFragmentString);
                }
            }
        });
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(
                mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
    }

    @Override
    protected void refreshDataURL() {
        String _url;
        // A positive mMax1 bounds the refresh, giving for example url +
        // "?max_time=123&language=en"; zero or less asks for the newest page with only the
        // language.
        if (mMax1 > 0) {
            _url = url + "?max_time=" + mMax1 + "&language=" + gameLan;
        } else {
            _url = url + "?language=" + gameLan;
        }
        executeRequest(new GsonRequest<Game3.GameRequestData>(_url,
                Game3.GameRequestData.class, responseListener("pre"), errorListener()));
    }

    @Override
    protected void nextDataURL() {
        String _url;
        // Paging forward uses since_time from the last stored batch, falling back to a plain
        // language query while mSince1 is not positive.
        if (mSince1 > 0) {
            _url = url + "?since_time=" + mSince1 + "&language=" + gameLan;
        } else {
            _url = url + "?language=" + gameLan;
        }
        executeRequest(new GsonRequest<Game3.GameRequestData>(_url,
                Game3.GameRequestData.class, responseListener("next"), errorListener()));
    }
    /**
     * The info string is passed unchanged to postOver once the insert has finished, so the base
     * class knows whether a refresh or a next page completed.
     */
    public Response.Listener<Game3.GameRequestData> responseListener(final String info) {
        return new Response.Listener<Game3.GameRequestData>() {
            @Override
            public void onResponse(final Game3.GameRequestData response) {

                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        ArrayList<Game3> feeds = response.games_list;
                        // For a non-empty page, end is set true, the rows are stored under this
                        // fragment's key, and the first and last items set the new max and since
                        // bounds. An empty list sets end false. A null list leaves end as it was.
                        if (feeds != null && feeds.size() > 0) {
                            end = true;
                            mDataHelper.bulkInsert(feeds, dataparma);
                            uppdateMaxAndSince(feeds.get(0),feeds.get(feeds.size() - 1));
                        } else {
                            if (feeds != null) {
                                end = false;
                            }
                        }
                        return null;
                    }
                    @Override
    				protected void onPostExecute(Object result) {
    					super.onPostExecute(result);
    					// This runs on the UI thread after the insert, so postOver sees the rows
    					// already written.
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
                // On failure the refresh spinner is stopped and the footer is set to Idle with a
                // 3000L argument, so the list can be pulled or paged again.
                mSwipeLayout.setRefreshing(false);
                mListView.setState(LoadingFooter.State.Idle, 3000L);
            }
        };
    }

    @Override
    protected Loader<Cursor> dataSearch() {
        // The loader filters on the same dataparma string that bulkInsert used, so each tag and
        // language pair shows only its own rows.
        return mDataHelper.getCursorLoader(dataparma);
    }
}
