/*
 * Shows one headline article in a single refreshing list: the article, its author card, tags and
 * related articles sit in the list header, and the paged comments fill the rows below it.
 * onCreateView sets up the comment store and adapter through lazyLoad, then requests the article.
 * The response listener stores the parsed Content on a background task and posts to mainHandler,
 * which wires the buttons and calls show to fill the header. Comment pages come through
 * refreshDataURL and nextDataURL and are written to CommentDataHelper under the tag dataparma.
 * They reach the list through the loader that dataSearch returns, while the comment count travels
 * in commentnum2 and reaches its label through handlers.
 */
package com.midatec.app.ui.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.midatec.app.mobel.Content;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.share.ShareObject;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.CommentAdapter;
import com.midatec.app.ui.adapter.TuiJianAdapter;
import com.midatec.app.ui.dialog.MessageDialog;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.listview.BaseRefreshListView;
import com.midatec.app.ui.listview.NoScrollListView;
import com.midatec.app.ui.listview.WordWrapView;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class ToutiaoContentFragment extends BaseNextFragment {

    /**
     * Comment endpoint for this article, DataConest.COMMENT followed by the id. Paging parameters
     * are appended to it per request.
     */
    private String url;

    private CommentDataHelper mDataHelper;
    /**
     * Tag "Toutiao <id>". bulkInsert stores comment rows under it and dataSearch filters by it, so
     * both must use the same value.
     */
    private String dataparma;
    private CommentAdapter mAdapter;

    private int touTiaoid;

    ImageView imageBran;
    ImageView loading;
    ImageView headTitle;
    TextView title;
    TextView imageUser;
    TextView shijian;

    private TextView titleBack;
    private ImageButton coll;
    private ImageButton subs;

    private TextView textViewBack;

    LinearLayout taglinear;
    TextView tagTitle;
    TextView tagContent;
    TextView tagButton;
    TextView textMoreView;
    TextView textShuaView;
    private RelativeLayout coommentR;
    ImageView tagImage;
    LinearLayout content;
    WordWrapView wordWrapView;
    private TextView commentnum;
    private TextView commentMessage;
    private LinearLayout im;
    private ImageButton shareImageButton;


    private NoScrollListView tuijianlistView;

    LinearLayout tui1;
    LinearLayout tui2;
    /**
     * Null until the article response arrives. show, the button listeners and commenthandler all
     * read it, so they only work after mainHandler has run.
     */
    Content mContent;
    LylHtmlView lylhtml;
    private TouTiao touTiao;

    TuiJianAdapter tuiJianAdapter;
    /**
     * Comment total, written by background tasks, by show and by commenthandler. Each writer then
     * pushes it to the adapter and, through a handler, to the label.
     */
    int commentnum2;

    /**
     * Lets the background comment task update the count label, since views are changed here on the
     * handler's thread rather than in doInBackground.
     */
    Handler reshcommenthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentnum.setText(String.valueOf(commentnum2));
        }
    };

    /**
     * Opaque grey placeholder, passed as both the loading image and the error image for every
     * image load in show.
     */
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));

    public static ToutiaoContentFragment newInstance(int toutiaoid) {

        // Static and shared, so it holds whichever article id was opened most recently, not
        // necessarily this fragment's.
        FragmentUtils.toutiaoContentID = toutiaoid;

        ToutiaoContentFragment fragment = new ToutiaoContentFragment();
        // The id goes in the arguments, which onCreateView reads back as touTiaoid, so a rebuilt
        // or restored fragment loads its own article.
        Bundle args = new Bundle();
        args.putInt("toutiaoid", toutiaoid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after the article response is parsed. It wires the buttons first, then swaps the
     * loading animation for the list and fills the header through show.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            // the page may have been closed while its article was on its way
            if (!isAdded()) return;
            CLog.d(mContent.toJson());

            setButtonListen();

            mListView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);

            show();

        }
    };

    /**
     * Receives the result of a MessageDialog and reads "commentnum" from its data, defaulting to
     * 0. The label is set from mContent's stored count, while the adapter gets the dialog's
     * number. refreshData then reloads the comments.
     */
    Handler commenthandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            commentnum2 = msg.getData().getInt("commentnum", 0);

            commentnum.setText(String.valueOf(mContent.getComment_num()));
            mAdapter.setNumzong(commentnum2);
            refreshData();

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_toutiao_content,
                container, false);

        CLog.d("ToutiaoFragment");

        // The refreshing list holds both the article header and the comment rows. Its header count
        // is subtracted from positions in the click listeners.
        mListView = (BaseRefreshListView) contentView.findViewById(R.id.toutiao_listView);

        loading = (ImageView) contentView.findViewById(R.id.blank_loading);
        // The loading image must be an AnimationDrawable for the cast and start below to work. It
        // stays visible until mainHandler hides it.
        loading.setImageResource(R.anim.shuaxin);
        AnimationDrawable _animaition = (AnimationDrawable) loading
                .getDrawable();
        _animaition.start();

        // The header is added before lazyLoad sets the adapter, an order that older ListView
        // versions require.
        mListView.addHeaderView(readHeadView(inflater), null, false);

        mListView.setVersion(2);

        titleBack = (TextView) contentView.findViewById(R.id.title_back);

        im = (LinearLayout) contentView.findViewById(R.id.image_back);

        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);


        imb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button forwards a back key press to the activity with a null event,
                // rather than popping the fragment itself.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }

        });

        shareImageButton = (ImageButton) contentView.findViewById(R.id.share_back);

        textViewBack = (TextView) contentView.findViewById(R.id.title_back);

        commentMessage = (TextView) contentView.findViewById(R.id.comment_message);
        // The hint is only set when already logged in. Otherwise loginhandler sets it after a
        // login started from this page.
        if (LoginUtils.real()) {
            commentMessage.setHint("写评论");
        }
        coommentR = (RelativeLayout) contentView
                .findViewById(R.id.comment_button);

        commentnum = (TextView) contentView.findViewById(R.id.comment_textnum);

        coll = (ImageButton) contentView.findViewById(R.id.lyl_col);
        subs = (ImageButton) contentView.findViewById(R.id.lyl_sub);

        // Stays hidden until mainHandler shows it, so an empty list is never seen while the
        // article loads.
        mListView.setVisibility(View.GONE);

        // Requires arguments from newInstance; a fragment built any other way has no bundle here.
        touTiaoid = getArguments().getInt("toutiaoid");
        dataparma = "Toutiao " + touTiaoid;
        url = DataConest.COMMENT + touTiaoid;

        // lazyLoad must run before the article request, because show and the comment listeners use
        // mAdapter and mDataHelper.
        lazyLoad();

        executeRequest(new GsonRequest<Content>(DataConest.TOUTIAOCONTENT
                + touTiaoid + "/", Content.class, responseListener(),
                errorListener()));

        return contentView;
    }

    /**
     * Inflates the header layout and keeps a reference to each header view so that show can fill
     * them once the article arrives. The view is returned without being attached.
     */
    private View readHeadView(LayoutInflater inflater) {

        View headView = inflater.inflate(R.layout.listview_head_toutiao_comment,
                null);

        content = (LinearLayout) headView.findViewById(R.id.blank_content);

        headTitle = (ImageView) headView.findViewById(R.id.title_head_im);

        imageBran = (ImageView) headView.findViewById(R.id.image_bran);
        title = (TextView) headView.findViewById(R.id.title_content);
        imageUser = (TextView) headView.findViewById(R.id.text_user);
        shijian = (TextView) headView.findViewById(R.id.title_time);

        tagImage = (ImageView) headView.findViewById(R.id.biaoqian_image);
        tagTitle = (TextView) headView.findViewById(R.id.biaoqian_title);
        tagContent = (TextView) headView.findViewById(R.id.biaoqian_content);
        tagButton = (TextView) headView.findViewById(R.id.biaoqian_button);
        wordWrapView = (WordWrapView) headView.findViewById(R.id.tag_wordwrap);
        tuijianlistView = (NoScrollListView) headView
                .findViewById(R.id.tuijian_listview);
        tui1 = (LinearLayout) headView.findViewById(R.id.tujian_line1);
        tui2 = (LinearLayout) headView.findViewById(R.id.tujian_line2);
        taglinear = (LinearLayout) headView.findViewById(R.id.biaoqian_guanzhu);

        textMoreView = (TextView)headView.findViewById(R.id.textview_more);
        textShuaView = (TextView)headView.findViewById(R.id.textview_comennt_shua);

        return headView;
    }

    @Override
    protected void lazyLoad() {
        // param is a base-class field set before the adapter and helper are handed over.
        param = 2;

        mDataHelper = new CommentDataHelper(App.getContext());
        // deleteAll runs on the new helper before the loader restarts, so the list begins from
        // whatever remains in the store after the call.
        mDataHelper.deleteAll();
        // Restarted, so a loader kept from before the system rebuilt the page hands on none of the
        // rows just cleared.
        getLoaderManager().restartLoader(0, null, this);
        mAdapter = new CommentAdapter(getActivity(), mListView);

        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        // The comment adapter is wrapped in CardsAnimationAdapter, which is tied to this list for
        // its row animations.
        mListView.setAdapter(animationAdapter);
        mListView
                .setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {

                    @Override
                    public boolean onLoadNext() {
                        // The result of loadNextData is returned directly, so the list learns
                        // whether a next page load was started.
                        return (loadNextData());
                    }
                });

        setmAdapter(mAdapter);
        setmDataHelper(mDataHelper);
    }

    @Override
    protected void refreshDataURL() {
        String url;

        if (mMax1 > 0) {
            url = this.url + "&max_id=" + mMax1;
        } else {
            url = this.url;
        }

        executeRequest(new GsonRequest<Comment.CommentRequestData>(url,
                Comment.CommentRequestData.class, responseListenerComment(),
                errorListener()));
    }

    @Override
    protected void nextDataURL() {
        String url;
        if (mSince1 > 0) {
            url = this.url + "&since_id=" + mSince1;
        } else {
            url = this.url;
        }
        executeRequest(new GsonRequest<Comment.CommentRequestData>(url,
                Comment.CommentRequestData.class, responseListenerComment(),
                errorListener()));
    }

    /**
     * Handles both refresh and next-page replies. Parsing results are stored off the main thread,
     * and postOver runs on the main thread afterwards.
     */
    private Response.Listener<Comment.CommentRequestData> responseListenerComment() {
        return new Response.Listener<Comment.CommentRequestData>() {
            @Override
            public void onResponse(final Comment.CommentRequestData response) {

                AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        ArrayList<Comment> feeds = response.comment_list;

                        commentnum2 = response.num;

                        // The adapter learns the total before the rows arrive through the loader.
                        mAdapter.setNumzong(commentnum2);

                        Message msg = new Message();
                        reshcommenthandler.sendMessage(msg);

                        // A non-empty page sets end to true, stores the rows and moves the paging
                        // bounds to the first and last comment. An empty list sets end to false,
                        // and a null list leaves end unchanged.
                        if (feeds != null && feeds.size() > 0) {

                            end = true;
                            mDataHelper.bulkInsert(feeds, touTiaoid, dataparma);
                            // The first and last rows of the page are passed as the paging bounds,
                            // so the page order decides which ids mMax1 and mSince1 take.
                            uppdateMaxAndSince(feeds.get(0),
                                    feeds.get(feeds.size() - 1));
                        } else if (feeds != null) {
                            end = false;

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        postOver();
                    }
                };

                TaskUtils.executeAsyncTask(asyncTask);

            }

        };
    }

    /**
     * Handles the article reply. A null response posts nothing, so the loading animation stays and
     * show never runs.
     */
    private Response.Listener<Content> responseListener() {
        return new Response.Listener<Content>() {
            @Override
            public void onResponse(final Content response) {
                AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        if (response != null) {
                            mContent = response;
                            touTiao = mContent.toToutiao();
                            // The id is set from this fragment's argument, and later lookups such
                            // as the collection state in show read it back through getToutiao_id.
                            mContent.setToutiao_id(touTiaoid);
                            Message msg = new Message();
                            mainHandler.sendMessage(msg);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);

                    }
                };
                TaskUtils.executeAsyncTask(asyncTask);
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("gamef " + error.toString());
                Toast.makeText(App.getContext(),"加载失败",Toast.LENGTH_SHORT).show();
                mListView.setState(LoadingFooter.State.Idle, 3000L);
            }
        };
    }

    @Override
    protected Loader<Cursor> dataSearch() {
        // Gives the base class a loader over only the rows tagged with dataparma, so rows stored
        // under other tags do not show in this list.
        return mDataHelper.getCursorLoader(dataparma);
    }

    /**
     * Fills the article header from mContent, must run on the view thread, and needs every view
     * found in readHeadView. Calling it twice would add the tag views a second time.
     */
    public void show() {

        textViewBack.setText(mContent.getTitle());

        tuiJianAdapter = new TuiJianAdapter(getActivity(),
                mContent.getFlow_related_list());

        AnimationAdapter animationAdapter = new CardsAnimationAdapter(tuiJianAdapter);
        animationAdapter.setAbsListView(mListView);
        tuijianlistView.setAdapter(animationAdapter);

        // An empty related list hides both related sections; otherwise the "more" link opens the
        // related-articles page for this article's id.
        if (mContent.getFlow_related_list().size() == 0) {
            tui1.setVisibility(View.GONE);
            tui2.setVisibility(View.GONE);
        }else{
            textMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeto(false, true, ToutiaoMoreMainFragment.newInstance(String.valueOf(mContent.getToutiao_id())), MainActivity.MainToutiaoMoreMainFragmentString);

                }
            });
        }

        commentnum2 = mContent.getComment_num();
        mAdapter.setNumzong(commentnum2);

        commentnum.setText(String.valueOf(mContent.getComment_num()));

        tuijianlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions include list headers, so the header count is removed before indexing
                // the related adapter.
                int actualPosition = position
                        - tuijianlistView.getHeaderViewsCount();

                if (actualPosition >= 0) {
                    TouTiao feed = tuiJianAdapter
                            .getItem(position
                                    - tuijianlistView.getHeaderViewsCount());

                    // A related item opens the video page when it has video arguments with a
                    // non-empty cid. Otherwise it opens another instance of this fragment.
                    if(feed.getVideo_arg()!=null&&!StringUtils.isEmpty(feed.getVideo_arg().getCid())){
                        activity.changeto(
                                true,
                                true,
                                ToutiaoVideoContentFragment.newInstance(feed.getFlow_id(),feed.getVideo_arg()),
                                MainActivity.MainToutiaoVideoContentFragmentString);
                    }else{
                        activity.changeto(
                                true,
                                true,
                                ToutiaoContentFragment.newInstance(feed.getFlow_id()),
                                MainActivity.MainToutiaoContentFragmentString);
                    }


                }
            }

        });

        title.setText(mContent.getTitle());

        shijian.setText(mContent.getPub_time());

        titleBack.setText(mContent.getTitle());

        // The same avatar URL is loaded into both the author card and the tag card. The trailing
        // 2, unlike the 0 used for the head image, is passed to getImageListener as it stands.
        ImageCacheManager.loadImage(
                DataConest.HOST + mContent.getUser_info().getUser_avatar_url(),
                ImageCacheManager.getImageListener(imageBran,
                        mDefaultImageDrawable, mDefaultImageDrawable,
                        2));

        ImageCacheManager.loadImage(
                DataConest.HOST + mContent.getUser_info().getUser_avatar_url(),
                ImageCacheManager.getImageListener(tagImage,
                        mDefaultImageDrawable, mDefaultImageDrawable,
                        2));

        imageUser.setText(mContent.getUser_info().getUser_name());
        tagTitle.setText(mContent.getUser_info().getUser_name());

        // Falls back to fixed text when the author has no description.
        if (StringUtils.isNotEmpty(mContent.getUser_info()
                .getUser_description())) {
            tagContent.setText(mContent.getUser_info().getUser_description());
        } else {
            tagContent.setText("扑家用户");
        }

        imageBran.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activity.changeto(false, true,
                        ToutiaoUserMainFragment.newInstance(mContent.getUser_info()),
                        MainActivity.MainToutiaoUserMainFragmentString);

            }
        });

        taglinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.changeto(false, true,
                        ToutiaoUserMainFragment.newInstance(mContent.getUser_info()),
                        MainActivity.MainToutiaoUserMainFragmentString);
            }
        });

        textShuaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // Same toggle as the subscribe button in setButtonListen. Both flip subs and rewrite
        // tagButton's text, so the two controls stay in step whichever is pressed.
        tagButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (subs.isSelected()) {

                    activity.toastText("已经取消订阅");
                    SubCollUtils.delToutiaoUserSub(mContent.getUser_info().getUser_id());
                    subs.setSelected(false);
                    tagButton.setText("关注");

                } else {
                    activity.toastText("已经订阅 "
                            + mContent.getUser_info().getUser_name());
                    SubCollUtils.addToutiaoUserSub(mContent.getUser_info());
                    subs.setSelected(true);
                    tagButton.setText("已关注");
                }

            }
        });

        // The initial subscription state comes from stored subscriptions for this author id, not
        // from the article response.
        if (SubCollUtils.getToutiaoUserSub(mContent.getUser_info().getUser_id())) {
            subs.setSelected(true);
            tagButton.setText("已关注");
        } else {
            subs.setSelected(false);
            tagButton.setText("关注");
        }

        coll.setSelected(SubCollUtils.getToutiaoConColl(mContent.getToutiao_id()));


        ImageCacheManager.loadImage(
                DataConest.HOST + mContent.getHead_img(),
                ImageCacheManager.getImageListener(headTitle,
                        mDefaultImageDrawable, mDefaultImageDrawable,
                        0));
        // Renders the article body into the content layout. show assigns lylhtml here, and
        // stopWebview and the share dialog use it.
        lylhtml = new LylHtmlView(activity, LylHtmlView.zhu30);

        lylhtml.add(activity, mContent.getContent(), content);

        if (StringUtils.isNotEmpty(mContent.getTags())) {

            // Splitting on one space means consecutive spaces yield empty entries between them.
            // For "a  b" the array is ["a", "", "b"], and each entry becomes its own TextView.
            final String[] tmp = mContent.getTags().split(" ");

            for (int i = 0; i < tmp.length; i++) {
                TextView textview = new TextView(activity);

                textview.setText(tmp[i]);
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                textview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag page is opened with the clicked view's own text, so each
                        // listener needs no captured index.
                        activity.changeto(
                                false,
                                true,
                                ToutiaoTagMainFragment.newInstance(((TextView) v).getText().toString()),
                                MainActivity.MainToutiaoTagMainFragmentString);
                    }
                });
                wordWrapView.addView(textview);
            }

        }

    };

    @Override
    public void onStop() {
        // Stops the rendered content before the base onStop runs. It does nothing if show never
        // ran and lylhtml is still null.
        stopWebview();
        super.onStop();
        CLog.d("ContentVideoFragment onStop");
    }

    public void stopWebview() {
        if (lylhtml != null) {
            lylhtml.stopAll();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        CLog.d("ContentVideoFragment onStart");
    }

    /**
     * Estimates scroll distance by treating every row as the height of the first visible child.
     * For first position 2, height 300 and top -50 it returns 50 + 600 = 650. With no children it
     * returns 0.
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Passed to the activity before opening the login page. After a successful login it sets the
     * comment hint that onCreateView skipped.
     */
    Handler loginhandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (LoginUtils.real()) {
                commentMessage.setHint("写评论");
            }
        }
    };

    /**
     * Attaches the toolbar, comment and list listeners. mainHandler calls it just before show, so
     * the listeners that read mContent or lylhtml are only set once those exist.
     */
    private void setButtonListen() {




        coommentR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 1 is the first row after the single header, so the jump only happens
                // when at least one comment row exists.
                if (mListView != null && mListView.getCount() > 1) {
                    mListView.setSelection(1);
                }
            }
        });

        subs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (subs.isSelected()) {

                    activity.toastText("已经取消订阅");
                    SubCollUtils.delToutiaoUserSub(mContent.getUser_info().getUser_id());
                    subs.setSelected(false);
                    tagButton.setText("关注");

                } else {
                    activity.toastText("已经订阅 "
                            + mContent.getUser_info().getUser_name());
                    SubCollUtils.addToutiaoUserSub(mContent.getUser_info());
                    subs.setSelected(true);
                    tagButton.setText("已关注");
                }

            }
        });

        coll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (coll.isSelected()) {

                    activity.toastText("已经取消收藏");
                    // Removal goes by the numeric id, while adding stores the TouTiao built from
                    // the response.
                    SubCollUtils.delToutiaoConColl(touTiaoid);

                    coll.setSelected(false);

                } else {
                    activity.toastText("已经收藏 " + mContent.getTitle());
                    SubCollUtils.addToutiaoConColl(touTiao);
                    coll.setSelected(true);

                }

            }
        });

        mListView.setOnScrollListener2(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int alpha;

                // The alpha is a linear ramp across the band. With ViewUtils.quan as 1, a row of
                // 217 gives (33 * 255) / 66 = 127, and the ends give 0 at 184 and 255 at 250.
                int row = getScrollY();

                // fade the title bar in while scrolling between 184 and 250 units
                if (row > 250 * ViewUtils.quan) {
                    alpha = 255;
                } else if (row < 184 * ViewUtils.quan) {
                    alpha = 0;
                } else {
                    alpha = ((row - 184 * ViewUtils.quan) * 255 / 66 / ViewUtils.quan);

                }

                // Keeps only the colour bits of ViewUtils.m500 so the computed alpha can be placed
                // on top.
                int rgb = ViewUtils.m500 & 0x00FFFFFF;

                // alpha * 0x1000000 puts alpha in the top byte. At 255 the int product wraps to
                // 0xFF000000, which is still the intended bit pattern.
                titleBack.setTextColor(alpha * 0x1000000 + 0x00ffffff);
                im.setBackgroundColor(alpha * 0x1000000 + rgb);

            }
        });

        commentMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a real login the tap opens the login page and registers loginhandler.
                // Otherwise it opens the comment dialog, which reports back through
                // commenthandler.
                if (!LoginUtils.real()) {
                    activity.setLoginHandle(loginhandler);
                    activity.changeto(false, true,
                            LoginFragment.newInstance(),
                            MainActivity.MainLoginFragmentString);

                } else {

                    MessageDialog dialog = new MessageDialog(activity,
                            R.style.MyDialog, touTiaoid, "", commenthandler, 0);
                    dialog.show();

                    // The window attributes are changed after show, which pins the dialog to the
                    // bottom at full screen width.
                    Window w = dialog.getWindow();
                    w.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    w.setAttributes(lp);
                }

            }
        });

        shareImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share text comes from lylhtml's spanned content and the image from the
                // article's head image. Both are ready because these listeners are set just before
                // show runs.
                ShareDialog dialog = new ShareDialog(activity, R.style.MyDialog,
                        new ShareObject(mContent.getTitle(), DataConest.TOUTIAOSHARE + mContent.getToutiao_id()
                                + "/", DataConest.HOST + mContent.getHead_img(),lylhtml.getSpanned()));

                dialog.show();

                Window w = dialog.getWindow();
                w.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                w.setAttributes(lp);
            }
        });

        mListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> parent, View view, int position,
                            long id) {

                        int actualPosition = position
                                - mListView.getHeaderViewsCount();

                        // A long press on a comment row opens a reply dialog carrying that
                        // commenter's name, or the login page if the user is not logged in. Long
                        // presses on the header are ignored.
                        if (actualPosition >= 0) {

                            Comment feed = mAdapter.getItem(position
                                    - mListView.getHeaderViewsCount());

                            if (!LoginUtils.real()) {
                                activity.setLoginHandle(loginhandler);
                                activity.changeto(false, true,
                                        LoginFragment.newInstance(),
                                        MainActivity.MainLoginFragmentString);
                            } else {

                                MessageDialog dialog = new MessageDialog(activity,
                                        R.style.MyDialog, touTiaoid, "", commenthandler,
                                        0, feed.getUser_info().getUser_name());
                                dialog.show();

                                Window w = dialog.getWindow();
                                w.setGravity(Gravity.BOTTOM);
                                WindowManager.LayoutParams lp = w
                                        .getAttributes();
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                w.setAttributes(lp);

                            }

                        }

                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;

                    }

                });


    }

}
