/*
 * Shows one forum topic with its comment list below it. onCreateView reads the topic id from the
 * arguments and builds the local key and the comment URL from it. It then calls lazyLoad to set up
 * the adapter and loader, and requests the topic body. Both responses are parsed in AsyncTasks.
 * The topic path posts to mainHandler, which wires the buttons, swaps the spinner for the list and
 * fills the header through show(). The comment path stores rows under dataparma for the loader to
 * display, and posts the reply count to reshcommenthandler. mContent, bbs and commentnum2 are
 * written on background threads and read by the handlers, which deliver on the thread that
 * constructed the fragment.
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
import com.midatec.app.data.BBSCommentDataHelper;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBS;
import com.midatec.app.mobel.BBSComment;
import com.midatec.app.mobel.BBSContent;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.share.ShareObject;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.ui.adapter.BBSCommentAdapter;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.dialog.MessageDialog;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.listview.BaseRefreshListView;
import com.midatec.app.ui.view.LoadingFooter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class BBSContentFragment extends BaseNextFragment {
    /**
     * Receives an empty message from the comment task's doInBackground, because the count TextView
     * may only be touched on the thread that owns it; the value comes from the commentnum2 field,
     * not from the message.
     */
    Handler reshcommenthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentnum.setText(commentnum2 + "");
        }
    };

    /**
     * Stores the id in the fragment's arguments, which onCreateView reads back, so the topic shown
     * stays this fragment's own after later newInstance calls and when the system rebuilds it.
     */
    public static BBSContentFragment newInstance(int topicId) {
        BBSContentFragment fragment = new BBSContentFragment();
        Bundle args = new Bundle();
        // The key "uril" must match the getInt call in onCreateView, or the id read back is 0.
        args.putInt("uril", topicId);
        fragment.setArguments(args);
        return fragment;
    }
    private String url;
    private String dataparma;

    private BBSCommentAdapter mAdapter;
    private BBSCommentDataHelper mDataHelper;

    public BBSContentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_bbs_content, container, false);
        CLog.d("ToutiaoFragment");
        mListView = (BaseRefreshListView) contentView.findViewById(R.id.bbs_listView);
        // The spinner animation runs until mainHandler hides it once the topic body arrives.
        loading= (ImageView) contentView.findViewById(R.id.blank_loading);
        loading.setImageResource(R.anim.shuaxin);
        AnimationDrawable animation = (AnimationDrawable) loading.getDrawable();
        animation.start();



        // Added as a non-selectable header before lazyLoad sets the adapter, which older ListView
        // versions require; list positions below are shifted by getHeaderViewsCount.
        mListView.addHeaderView(readHeadView(inflater), null, false);
        mListView.setVersion(2);

        // titleBack and textViewBack both look up R.id.title_back, so they are the same view.
        titleBack = (TextView) contentView.findViewById(R.id.title_back);
        im = (LinearLayout) contentView.findViewById(R.id.image_back);
        ImageButton backButton = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the back key code, with no KeyEvent, to the activity field's onKeyDown.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            }
        });
        textViewBack = (TextView) contentView.findViewById(R.id.title_back);
        commentMessage = (TextView) contentView.findViewById(R.id.comment_message);
        // The hint changes only when already logged in; loginhandler repeats this check after a
        // login.
        if (LoginUtils.real()) commentMessage.setHint("写评论");
        coommentR = (RelativeLayout) contentView.findViewById(R.id.comment_button);
        commentnum = (TextView) contentView.findViewById(R.id.comment_textnum);

        shareImageButton = (ImageButton) contentView.findViewById(R.id.share_back);
        coll = (ImageButton) contentView.findViewById(R.id.lyl_love);

        // Kept hidden until mainHandler has the topic body to show.
        mListView.setVisibility(View.GONE);



        // Read back from this fragment's arguments, before the loader needs dataparma.
        topicId = getArguments().getInt("uril");
        // Topic 42 gives "bbs 42", the tag under which comments are stored and queried, and url
        // becomes DataConest.BBSCOMMENT + "42/".
        dataparma = "bbs " + topicId + "";
        url = DataConest.BBSCOMMENT + topicId + "/";

        lazyLoad();

        // Only the topic itself is requested here; comment pages go through refreshDataURL and
        // nextDataURL.
        executeRequest(new GsonRequest<BBSContent.BBSContentRequestData>(DataConest.BBSCONTENT + topicId + "/"
                , BBSContent.BBSContentRequestData.class, responseListener(), errorListener()));

        return contentView;
    }

    private int topicId;
    LinearLayout content;
    ImageView headTitle, imageBran;
    TextView title, imageUser, textShuaView, shijian;
    private TextView textViewBack, titleBack;
    ImageView loading;
    private ImageButton coll, shareImageButton;
    private TextView commentMessage;
    private RelativeLayout coommentR;
    private LinearLayout im;
    private TextView commentnum;

    /**
     * Inflated with no parent; show() fills these header views once the topic arrives.
     */
    private View readHeadView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.listview_head_bbs_comment, null);
        content = (LinearLayout) headView.findViewById(R.id.blank_content);
        headTitle = (ImageView) headView.findViewById(R.id.title_head_im);
        imageBran = (ImageView) headView.findViewById(R.id.image_bran);
        title = (TextView) headView.findViewById(R.id.title_content);
        imageUser = (TextView) headView.findViewById(R.id.text_user);
        shijian = (TextView) headView.findViewById(R.id.title_time);
        textShuaView = (TextView) headView.findViewById(R.id.textview_comennt_shua);
        return headView;
    }


    @Override
    protected void lazyLoad() {
        param = 2;
        mDataHelper = new BBSCommentDataHelper(App.getContext());
        mDataHelper.deleteAll();
        // Restarted, so a loader kept from before the system rebuilt the page hands on none of the
        // rows just cleared.
        getLoaderManager().restartLoader(0, null, this);
        mAdapter = new BBSCommentAdapter(getActivity(), mListView);
        // The animation wrapper needs setAbsListView before it is set on the list.
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {
            @Override
            public boolean onLoadNext() {
                return loadNextData();
            }
        });
        // Hands the adapter and helper to the base class, which runs paging with them.
        setmAdapter(mAdapter);
        setmDataHelper(mDataHelper);

    }

    @Override
    protected void refreshDataURL() {
        String url1;
        // A positive mMax1 adds a max_id query, e.g. mMax1 120 gives url + "?max_id=120"; zero or
        // less fetches the bare first page.
        if (mMax1 > 0) url1 = url + "?max_id=" + mMax1;
        else url1 = url;
        executeRequest(new GsonRequest<BBSComment.BBSCommentRequestData>(url1, BBSComment.BBSCommentRequestData.class, responseListenerComment(), errorListener()));
    }

    @Override
    protected void nextDataURL() {
        String url1;
        // Same as refreshDataURL, but with since_id taken from mSince1.
        if (mSince1 > 0) url1 = url + "?since_id=" + mSince1;
        else url1 = url;
        executeRequest(new GsonRequest<BBSComment.BBSCommentRequestData>(url1, BBSComment.BBSCommentRequestData.class, responseListenerComment(), errorListener()));
    }

    /**
     * Each comment page is handled in an AsyncTask: the reply count and rows are stored off the
     * main thread, then postOver runs in onPostExecute.
     */
    private Response.Listener<BBSComment.BBSCommentRequestData> responseListenerComment() {
        return new Response.Listener<BBSComment.BBSCommentRequestData>() {
            @Override
            public void onResponse(final BBSComment.BBSCommentRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {

                        final ArrayList<BBSComment> feeds = response.posts_list;
                        // Written off the main thread; the message sent just below makes the
                        // handler read it on the main thread.
                        commentnum2=response.num_replies;
                        mAdapter.setNumzong(commentnum2);

                        Message msg = new Message();
                        reshcommenthandler.sendMessage(msg);

                                // A non-empty page sets end true and a present but empty list sets
                                // it false; a null list leaves end as it was.
                                if (feeds != null && feeds.size() > 0) {
                                    end = true;
                                    // Rows are tagged with dataparma, which dataSearch uses to
                                    // query, so they reach the list through the loader, not the
                                    // adapter directly.
                                    mDataHelper.bulkInsert(feeds, topicId, dataparma);
                                    // The first and last rows of the page bound the ids used by
                                    // the next max_id and since_id requests.
                                    uppdateMaxAndSince(feeds.get(0), feeds.get(feeds.size() - 1));
                                } else if (feeds != null) {
                                    end = false;
                                }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Runs on the main thread after the insert, whether or not the page had
                        // rows.
                        postOver();

                    }
                });
            }
        };
    }

    /**
     * Fires once the topic body is parsed. Buttons are wired first, then the list replaces the
     * spinner and show() fills the header from mContent.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CLog.d(mContent.toJson());
            setButtonListen();
            mListView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            show();
        }
    };
    BBSContent mContent;

    private BBS bbs;

    /**
     * Passed to MessageDialog; reads the new total from the "commentnum" extra, which is 0 if
     * absent, then reloads comments so a new post appears.
     */
    Handler commenthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentnum2 = msg.getData().getInt("commentnum", 0);
            commentnum.setText(String.valueOf(commentnum2));
            mAdapter.setNumzong(commentnum2);
            refreshData();

        }
    };
    /**
     * Given to the activity before the login screen opens, so the hint can update once the user
     * returns logged in.
     */
    Handler loginhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (LoginUtils.real()) commentMessage.setHint("写评论");
        }
    };

    private Response.Listener<BBSContent.BBSContentRequestData> responseListener() {
        return new Response.Listener<BBSContent.BBSContentRequestData>() {
            @Override
            public void onResponse(final BBSContent.BBSContentRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {

                        // A null response sends no message, so the spinner stays and the list
                        // remains hidden.
                        if (response != null) {
                            mContent = response.topic;
                            // The summary form is what the collect button saves.
                            bbs = mContent.toBBS();
                            Message msg = new Message();
                            mainHandler.sendMessage(msg);
                        }
                        return null;

                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                    }
                });
            }
        };
    }

    /**
     * Shared by the topic and comment requests; the footer goes back to Idle after 3000.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CLog.e("gamef " + error.toString());
                Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                mListView.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }


    @Override
    protected Loader<Cursor> dataSearch() {
        return mDataHelper.getCursorLoader(dataparma);
    }

    /**
     * Built in show(), so it is null until the topic body has arrived.
     */
    LylHtmlView lylhtml;

    //刷新界面
    public void show() {
        textViewBack.setText(mContent.getSubject());
        // Seeds the count from the topic; each comment page later overwrites it with its own
        // num_replies.
        commentnum2=mContent.getNum_replies();
        mAdapter.setNumzong(commentnum2);
        commentnum.setText(String.valueOf(mContent.getNum_replies()));
        title.setText(mContent.getSubject());
        shijian.setText(mContent.getLast_reply_on());
        titleBack.setText(mContent.getSubject());
        // The avatar path is relative, so HOST is prepended; the gray placeholder serves as both
        // the loading and the error image.
        ImageCacheManager.loadImage(DataConest.HOST + mContent.getUser_info().getUser_avatar_url(),
                ImageCacheManager.getImageListener(imageBran, mDefaultImageDrawable, mDefaultImageDrawable, 2));
        imageUser.setText(mContent.getUser_info().getUser_name());
        imageBran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The collect button starts selected if this topic id is already saved.
        coll.setSelected(SubCollUtils.getBBSConColl(mContent.getTopic_id()));



        ImageCacheManager.loadImage(DataConest.HOST + mContent.getHead_img(),
                ImageCacheManager.getImageListener(headTitle, mDefaultImageDrawable, mDefaultImageDrawable, 0));
        lylhtml = new LylHtmlView(activity, LylHtmlView.zhu30);
        // Renders the topic's HTML content into the header's content layout.
        lylhtml.addFuTsu(activity, mContent.getContent(), content);

        textShuaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user reload the comments from the header.
                refreshData();
            }
        });

    }
    /**
     * Does nothing until show() has built lylhtml.
     */
    public void stopWebview() {
        if(lylhtml!=null)lylhtml.stopAll();
    }
    /**
     * Comment total shared by the background tasks, the handlers and the adapter.
     */
    int commentnum2;

    /**
     * Estimates scroll distance as if every row were as tall as the first visible one: first
     * visible position 2, child height 300 and top -50 give 50 + 600 = 650. An empty list returns
     * 0, and the initial -50 is always overwritten.
     */
    public int getScrollY() {
        int scrollY = -50;
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        scrollY = -top + firstVisiblePosition * c.getHeight();
        return scrollY;
    }


    /**
     * Opaque light gray used as the image placeholder.
     */
    private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(0xff, 0xc9, 0xc9, 0xc9));


    private void setButtonListen() {

        /**
         * 点击收藏
         */
        coll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection state is the toggle: removal goes by topic id, while adding saves the
                // bbs summary built from the topic.
                if (coll.isSelected()) {
                    activity.toastText("已经取消收藏");
                    SubCollUtils.delBBSConColl(mContent.getTopic_id());
                    coll.setSelected(false);
                } else {
                    activity.toastText("已经收藏 " + mContent.getSubject());
                    SubCollUtils.addBBSConColl(bbs);
                    coll.setSelected(true);
                }

            }
        });


        /**
         * 点击评论
         */
        coommentR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header, so a count above 1 means at least one comment exists
                // and selection 1 jumps to the first.
                if (mListView != null && mListView.getCount() > 1) {
                    mListView.setSelection(1);
                }
            }
        });


        mListView.setOnScrollListener2(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int scrollY = getScrollY();
                int alpha;

                // Alpha ramps from 0 to 255 as scrollY goes from 184*quan to 250*quan. With quan
                // 3, scrollY 651 gives (651-552)*255/66/3 = 127.
                if (scrollY > ViewUtils.quan * 250) {
                    alpha = 0xff;
                } else if (scrollY < ViewUtils.quan * 184) {
                    alpha = 0x0;
                } else {
                    alpha = (scrollY - ViewUtils.quan * 184) * 0xff / 66 / ViewUtils.quan;
                }

                // Keeps only the RGB bits of m500 so the computed alpha can be added on top.
                int levelalpha = ViewUtils.m500 & 0xFFFFFF;

                // Multiplying by 0x1000000 puts alpha in the top byte; for alpha 128 and up the
                // int overflows to a negative value, but the bit pattern is the ARGB color wanted.
                titleBack.setTextColor(alpha * (0x1000000) + (0xFFFFFF));
                im.setBackgroundColor(alpha * (0x1000000) + levelalpha);


            }
        });

        /**
         * 点击分享
         */
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the subject, a link built from the topic id, the head image URL and the
                // spanned text of the rendered content.
                ShareDialog shareDialog = new ShareDialog(activity, R.style.MyDialog,
                        new ShareObject(mContent.getSubject(),
                                DataConest.BBSSHARE + mContent.getTopic_id() + "/",
                                DataConest.HOST + mContent.getHead_img(),
                                lylhtml.getSpanned()));
                shareDialog.show();
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度

                window.setAttributes(lp);
            }
        });

        commentMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, the login screen opens with loginhandler registered; otherwise
                // a comment dialog opens, tied to commenthandler so that posting updates the
                // count.
                if (!LoginUtils.real()) {

                    activity.setLoginHandle(loginhandler);
                    activity.changeto(false, true, LoginFragment.newInstance(), MainActivity.MainLoginFragmentString);
                } else {
                    MessageDialog md = new MessageDialog(activity, R.style.MyDialog, topicId, "", commenthandler, 2);
                    md.show();

                    Window window = md.getWindow();
                    window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度

                    window.setAttributes(lp);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the header count makes the header row give a negative p, which is
                // ignored.
                int p = position - mListView.getHeaderViewsCount();
                if (p >= 0) {
                    final BBSComment feed = mAdapter.getItem(position - mListView.getHeaderViewsCount());

                    if (!LoginUtils.real()) {
                        activity.setLoginHandle(loginhandler);
                        activity.changeto(false, true, LoginFragment.newInstance(), MainActivity.MainLoginFragmentString);
                    } else {
                        // Same dialog as a new comment, plus the long-pressed comment's user name
                        // as the reply target.
                        MessageDialog md = new MessageDialog(activity, R.style.MyDialog, topicId, "", commenthandler, 2, feed.getUser_info().getUser_name());
                        md.show();

                        Window window = md.getWindow();
                        window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度

                        window.setAttributes(lp);
                    }

                }
                // Always consumes the long press, header included, so no click follows it.
                return true;
            }
        });
    }
}
