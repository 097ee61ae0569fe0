/*
 * Shows the comments for one game. Pages are fetched from the server with Gson-parsed Volley
 * requests, stored in the local comment table under a per-game key, and displayed through a loader
 * that queries the same key. refreshDataURL and nextDataURL build the request URLs. Both send the
 * response to responseListener, which writes rows on a background task and then calls postOver on
 * the main thread. A long press opens a reply dialog, or the login page when no user is logged in.
 * doPujiaRefreshLayout ties touches on the list to an outer pull layout and decides when the swipe
 * refresh may start.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.CommentDataHelper;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Comment;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.CommentAdapter;
import com.midatec.app.ui.dialog.MessageDialog;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class GameCommentFragment extends BaseRefreshFragment implements RefrshLayout,SwipeRefreshLayout.OnRefreshListener {
    private CommentAdapter mAdapter;
    private CommentDataHelper mDataHelper;
    private String dataparma;
    private String url;
    private int gameID;
    /**
     * loginHandler is handed to the activity before the login page opens; commenthandler goes to
     * the reply dialog, and its messages reach the parent page.
     */
    private Handler loginHandler,commenthandler;
    /**
     * Total comment count from the latest response, also passed to the adapter.
     */
    int commentnum2;
    public static GameCommentFragment newInstance(final int gameId, Handler handler,Handler commenth) {
        GameCommentFragment gameFragment = new GameCommentFragment();
        // The id travels in the arguments; lazyLoad builds the key and URL from it, so a fragment
        // rebuilt by the system has them too.
        Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        gameFragment.setArguments(args);
        gameFragment.loginHandler = handler;
        gameFragment.commenthandler = commenth;
        return gameFragment;
    }

    @Override
    protected void lazyLoad() {
        // Setup runs lazily, after the base class has created mListView and the swipe layout.
        // The key is the text "Game " plus the id, for example "Game 42"; it tags inserted rows
        // and selects them in dataSearch, so both sides must build it the same way.
        gameID = getArguments().getInt("gameId");
        dataparma = "Game " + String.valueOf(gameID);
        url = DataConest.URLGAMECOMMENTJSONMAIN + gameID;
        // A fragment rebuilt by the system takes the handlers of the comment page holding it.
        if (loginHandler == null) {
            loginHandler = ((GameCommentMainFragment) getParentFragment()).loginhandler;
            commenthandler = ((GameCommentMainFragment) getParentFragment()).commenthandler;
        }
        param = 1;
        mDataHelper = new CommentDataHelper(activity);
        // The helper is registered with the base class, and dataSearch below queries it.
        setmDataHelper(mDataHelper);
        // mDataHelper and dataparma are set above, since dataSearch reads both.
        getLoaderManager().initLoader(0, null, this);
        mAdapter = new CommentAdapter(getActivity(), mListView);
        setmAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            }
        });
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setPadding(0, 0, 0, 0);
        mListView.setDivider(new ColorDrawable(0x22222222));
        mListView.setDividerHeight(1* ViewUtils.quan);
        // If the outer layout arrived before the list existed, its touch listener is installed
        // now; doPujiaRefreshLayout skips that step while mListView is null.
        if(pujiaRefreshLayout!=null){
            doPujiaRefreshLayout(pujiaRefreshLayout);
        }


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                int index = position-mListView.getHeaderViewsCount();
                if(index>=0){
                    final Comment comment = mAdapter.getItem(index);
                    // When no user is logged in, the login handler is registered with the activity
                    // first, and then the login page opens.
                    if(!LoginUtils.real()){//没有登陆
                        activity.setLoginHandle(loginHandler);
                        activity.changeto(false, true, LoginFragment.newInstance(),MainActivity.MainLoginFragmentString);
                    }
                    else{
                        String user_name = comment.getUser_info().getUser_name();
                        // The dialog gets the author's user name from the pressed comment, along
                        // with commenthandler.
                        MessageDialog dialog = new MessageDialog(activity, R.style.MyDialog,gameID,"",commenthandler,1 ,user_name);
                        dialog.show();
                        Window w = dialog.getWindow();
                        // After show(), the dialog window is docked at the bottom, as wide as the
                        // screen and as tall as its content.
                        w.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = w.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        w.setAttributes(lp);
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void refreshDataURL()
    {
        String url1;
        // Once mMax1 is positive, max_id is appended; for game 42 with mMax1 900, the URL ends in
        // "42&max_id=900". Otherwise the plain URL is used.
        if(mMax1>0){
            url1=url+"&max_id="+mMax1;
        }else{
            url1=url;
        }
        executeRequest(new GsonRequest<Comment.CommentRequestData>(url1,
                Comment.CommentRequestData.class, responseListener("pre"), errorListener()));
    }
    @Override
    protected void nextDataURL()
    {
        String url1;
        // since_id is appended only when mSince1 is positive; otherwise the plain URL is used.
        if(mSince1>0){
            url1=url+"&since_id="+mSince1;
        }else{
            url1=url;
        }
        executeRequest(new GsonRequest<Comment.CommentRequestData>(url1,
                Comment.CommentRequestData.class, responseListener("next"), errorListener()));
    }
    private Response.Listener<Comment.CommentRequestData> responseListener(final String info) {
        return new Response.Listener<Comment.CommentRequestData>() {

            @Override
            public void onResponse(final Comment.CommentRequestData response) {
                // The rows are inserted off the main thread, and postOver runs afterwards in
                // onPostExecute on the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        ArrayList<Comment> feeds = response.comment_list;
                        commentnum2 =  response.num;
                        mAdapter.setNumzong(commentnum2);
                        // end becomes true for a non-empty page and false for an empty list, and
                        // stays unchanged when comment_list is null. Only a non-empty page is
                        // stored and updates the max and since values, from its first and last
                        // comment.
                        if (feeds != null && feeds.size() > 0) {
                            end=true;
                            mDataHelper.bulkInsert(feeds, gameID, dataparma);
                            uppdateMaxAndSince(feeds.get(0), feeds.get(feeds.size() - 1));
                        }else if(feeds != null){
                            end=false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // info is "pre" or "next", so postOver can tell which request finished.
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
            public void onErrorResponse(final VolleyError error) {
                // On failure the error is logged, a short toast is shown, the spinner stops, and
                // the loading footer goes back to Idle.
                CLog.e("gamef " + error.toString());
                Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                mSwipeLayout.setRefreshing(false);
                mListView.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }
    @Override
    protected Loader<Cursor> dataSearch()
    {
        // Selects only rows tagged with this game's key, the same key bulkInsert wrote.
        return mDataHelper.getCursorLoader(dataparma);
    }

    PujiaRefreshLayout pujiaRefreshLayout;
    @Override
    public void doPujiaRefreshLayout(final PujiaRefreshLayout pujiaRefreshLayout) {
        this.pujiaRefreshLayout = pujiaRefreshLayout;
        if(mListView!=null){
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Swipe refresh is enabled only while the outer layout can pull and the finger
                    // moves down (moveDeltaY > 0).
                    if (pujiaRefreshLayout.canPull && pujiaRefreshLayout.moveDeltaY > 0) {//这是下拉
                        mSwipeLayout.setEnabled(true);
                    } else {
                        mSwipeLayout.setEnabled(false);
                    }

                    if(mListView!=null) {
                        // onPull(true) reports the list is at its top: it is empty, or row 0 is
                        // visible with its top at or below the edge. If the first row is scrolled
                        // 10 px up, its top is -10 and onPull(false) is sent.
                        if (mListView.getCount() == 0) {
                            pujiaRefreshLayout.onPull(true);
                        } else if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0) != null) {
                            if (mListView.getChildAt(0).getTop() >= 0) {
                                pujiaRefreshLayout.onPull(true);
                            } else {
                                pujiaRefreshLayout.onPull(false);
                            }
                        } else {
                            pujiaRefreshLayout.onPull(false);
                        }
                    }
                    // Returning false lets the list still handle the touch and scroll.
                    return false;
                }
            });

        }
    }
    /**
     * Passes an outside comment count to the adapter.
     */
    public void setNumzong(int numzong){
        mAdapter.setNumzong(numzong);
    }
}
