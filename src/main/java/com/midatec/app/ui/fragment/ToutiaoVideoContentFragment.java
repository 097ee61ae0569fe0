/*
 * Shows one video article: a player at the top, and below it a list whose header carries the
 * article body, author card, tags and related items, with the article's comments as the rows.
 * onCreateView wires the views and starts three loads side by side: the comments through lazyLoad
 * and the cursor loader, the article through the content request, and the video through
 * readViedoView. The video path joins two requests, the stream URL lookup and the compressed
 * danmaku XML, and whichever finishes second calls wifiread, which chooses between stopping, a
 * mobile-data prompt and playback. Network results are parsed on AsyncTask threads and handed to
 * the main thread through Handler fields.
 */
package com.midatec.app.ui.fragment;

import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.CommentDataHelper;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Bilibili;
import com.midatec.app.mobel.Comment;
import com.midatec.app.mobel.Content;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.mobel.VideoArg;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.player.AndroidMediaController;
import com.midatec.app.tool.player.IjkVideoView;
import com.midatec.app.tool.player.MediaPlayerService;
import com.midatec.app.tool.share.ShareObject;
import com.midatec.app.tool.web.ByteArrayRequest;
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
import com.midatec.app.util.Setting;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.VideoUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * mListView, activity, param, end, mMax1 and mSince1 are not declared here and are inherited, as
 * are executeRequest, refreshData, loadNextData and postOver.
 */
public class ToutiaoVideoContentFragment extends BaseNextFragment {

    /**
     * Item id read from the arguments; it keys the content and comment URLs, the stored comment
     * rows and the collection entry.
     */
    private int touTiaoid;
    /**
     * Built from the fetched Content and stored as it is when the user collects the item.
     */
    private TouTiao touTiao;
    /**
     * Key under which comment rows are inserted and queried, "Toutiao " plus the id, e.g. "Toutiao
     * 42" for id 42, so the cursor loader sees only this item's comments.
     */
    private String dataparma;
    Content mContent;
    private TextView titleBack;
    private RelativeLayout coommentR;
    private TextView commentnum;
    private TextView textViewBack;
    private ImageButton shareImageButton;
    private ImageButton coll;
    private ImageButton subs;
    private LinearLayout im;
    private TextView commentMessage;
    LinearLayout tui1;
    LinearLayout tui2;
    ImageView loading;
    /**
     * Comment endpoint for this item; refreshDataURL and nextDataURL append max_id or since_id to
     * it.
     */
    private String url;
    /**
     * Parsed from the JSON in the arguments; supplies the cover, the duration and the cid that
     * names the danmaku file.
     */
    private VideoArg videoInfo;


    /**
     * Stores the id and video argument in the fragment's arguments; onCreateView and
     * readViedoView read them back, so a rebuilt or restored fragment shows its own item.
     */
    public static ToutiaoVideoContentFragment newInstance(int toutiaoid, VideoArg videoArg) {
        // Also records the id and argument in static FragmentUtils fields, which each new instance
        // overwrites.
        FragmentUtils.toutiaoContentID = toutiaoid;
        FragmentUtils.toutiaoVideoArg = videoArg;
        ToutiaoVideoContentFragment fragment = new ToutiaoVideoContentFragment();
        Bundle args = new Bundle();
        args.putInt("toutiaoid", toutiaoid);
        // The video argument travels as JSON and is parsed back into a VideoArg in readViedoView.
        args.putString("videoarg", videoArg.toJson());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_content_video, container, false);
        CLog.d("ToutiaoFragment");
        mListView = (BaseRefreshListView) contentView.findViewById(R.id.toutiao_listView);
        loading = (ImageView) contentView.findViewById(R.id.blank_loading);
        // The frame animation plays until mainHandler hides the image once the article is in.
        loading.setImageResource(R.anim.shuaxin);
        AnimationDrawable _animaition = (AnimationDrawable) loading.getDrawable();
        _animaition.start();
        // The header is added before lazyLoad sets the adapter and is not selectable; it shifts
        // every comment's list position by one, which the long-click and jump-to-comments handlers
        // account for.
        mListView.addHeaderView(readHeadView(inflater), null, false);
        mListView.setVersion(2);
        titleBack = (TextView) contentView.findViewById(R.id.title_back);
        im = (LinearLayout) contentView.findViewById(R.id.image_back);
        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reuses the activity's own back handling.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        shareImageButton = (ImageButton) contentView.findViewById(R.id.share_back);
        textViewBack = (TextView) contentView.findViewById(R.id.title_back);
        commentMessage = (TextView) contentView.findViewById(R.id.comment_message);
        // Only a logged-in user gets the write-comment hint here; loginhandler sets it later if
        // login happens from this page.
        if (LoginUtils.real()) {
            commentMessage.setHint("写评论");
        }
        coommentR = (RelativeLayout) contentView.findViewById(R.id.comment_button);
        commentnum = (TextView) contentView.findViewById(R.id.comment_textnum);
        coll = (ImageButton) contentView.findViewById(R.id.lyl_col);
        subs = (ImageButton) contentView.findViewById(R.id.lyl_sub);
        // The list stays hidden, with the loading animation showing, until the article arrives.
        mListView.setVisibility(View.GONE);
        touTiaoid = getArguments().getInt("toutiaoid");
        dataparma = "Toutiao " + touTiaoid;
        url = DataConest.COMMENT + touTiaoid;
        // Runs after the keys are set, so the loader is made for this item's comments.
        lazyLoad();

        // bofang starts from the autoplay setting and is forced on by tapping the cover; wifiread
        // reads it once both video requests have finished.
        bofang = Setting.autoBofang;

        // Runs after the id and comment keys are set; it starts the video requests, while the
        // article request below fills the header.
        readViedoView(contentView);

        // The answer goes through responseListener, which hands off to mainHandler; an error only
        // toasts and resets the footer.
        executeRequest(new GsonRequest<>(
                DataConest.TOUTIAOCONTENT + touTiaoid, Content.class, responseListener(), errorListener()));

        return contentView;


    }


    /**
     * Frame that holds the cover views and, later, the player view added by readvideo.
     */
    private FrameLayout re;
    private IjkVideoView mVideoView;
    private AndroidMediaController mMediaController;
    private boolean bofang;

    /**
     * Parses the video argument, shows the cover and duration, then clears the frame and calls
     * readvideo at once, so the requests start without a tap; a tap on the cover repeats the setup
     * with bofang forced on.
     */
    void readViedoView(View parent) {
        re = (FrameLayout) parent.findViewById(R.id.frame);
        // Parsed from the arguments rather than the FragmentUtils statics, so each page keeps its
        // own video even after a newer page overwrites them.
        videoInfo = new Gson().fromJson(getArguments().getString("videoarg"), VideoArg.class);
        // Passes the frame and its first four children to VideoUtils before they are removed
        // below.
        VideoUtils.ancherFrame(re, re.getChildAt(0), re.getChildAt(1), re.getChildAt(2), re.getChildAt(3));

        videoshijian = (TextView)parent. findViewById(R.id.toutiao_textview);
        videotitle = (TextView) parent.findViewById(R.id.toutiao_texttitle);
        videoimage0 = (ImageView) parent.findViewById(R.id.toutiao_image0);
        // With a cover path the grey drawable stands in while loading and on error; without one
        // the image keeps what the layout shows.
        if(videoInfo.getCover()!=null) {
        ImageCacheManager.loadImage(DataConest.HOST + videoInfo.getCover(),
                ImageCacheManager.getImageListener(videoimage0, mDefaultImageDrawable,
                        mDefaultImageDrawable, 1));
        }
        videoshijian.setText(videoInfo.getDuration());
        View.OnClickListener clickListenImage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is taken again from the tapped view's parent instead of relying on the
                // field.
                re = (FrameLayout) v.getParent();
                VideoUtils.ancherFrame(re, re.getChildAt(0), re.getChildAt(1), re.getChildAt(2), re.getChildAt(3));
                // Old views go first, and bofang is set before readvideo, so the later wifiread
                // plays instead of stopping.
                re.removeAllViews();
                bofang = true;
                readvideo();
            }
        };
        videoimage0.setOnClickListener(clickListenImage);

        re.removeAllViews();
        readvideo();
    }

    /**
     * Builds a fresh controller and player view on each call and adds the view to the frame at the
     * end. When MediaPlayerService holds no player it fetches the stream and the danmaku;
     * otherwise it attaches to that existing player and resumes it without any request.
     */
    private void readvideo() {
        mMediaController = new AndroidMediaController(activity, false);
        mVideoView = new IjkVideoView(activity);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setForegroundGravity(Gravity.CENTER);
        mVideoView.setMediaController(mMediaController);
        // Takes the activity's current full-screen state so the new view matches it.
        mVideoView.setFull(activity.getChangeVideoFull(), false);

        if (MediaPlayerService.getMediaPlayer() == null) {
            // Both flags are cleared before the two requests go out; each response sets its own
            // flag and calls wifiread only if the other is already set, so wifiread runs once both
            // have arrived.
            danmuover = false;
            mp4over = false;
            CLog.d(DataConest.BILIBILIURL + touTiaoid + "/");
            executeRequest(new GsonRequest<>(
                    DataConest.BILIBILIURL + touTiaoid + "/",
                    Bilibili.BilibiliUrlRequestData.class,
                    biliResponseListener(),
                    errorListener()));
            // The danmaku file is named by the video's cid, e.g. cid 1234 gives DANMAKUHOST +
            // "1234.xml".
            executeRequest(new ByteArrayRequest(
                    DataConest.DANMAKUHOST + videoInfo.getCid() + ".xml",
                    new Response.Listener<ByteArrayInputStream>() {
                        @Override
                        public void onResponse(ByteArrayInputStream response) {
                            // the danmaku XML arrives raw-deflate compressed
                            Inflater inflater = new Inflater(true);
                            InflaterInputStream inflaterInputStream = new InflaterInputStream(response, inflater);
                            // The whole inflated text is stored in the static VideoUtils.baseDanmu
                            // rather than in this fragment.
                            VideoUtils.baseDanmu = StringUtils.getStrFromInputSteam(inflaterInputStream);
                            danmuover = true;
                            if (mp4over) {
                                wifiread();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed danmaku request still counts as over, with no danmaku,
                            // so the video plays without them.
                            CLog.e("xml" + videoInfo.getCid() + ".xml" + " error" + error.getMessage());
                            error.printStackTrace();
                            VideoUtils.baseDanmu = null;
                            danmuover = true;
                            if (mp4over) {
                                wifiread();
                            }
                        }
                    }));
        } else {
            // Reuses the player the service already holds; VideoUtils.ij is pointed at the new
            // view and the controller is marked playing to match.
            mVideoView.readBackgroud();
            VideoUtils.ij = mVideoView;
            mVideoView.start();
            mMediaController.playing = true;
            mMediaController.updatePausePlay();
        }
        // Added in both branches; in the request branch the view stays without a source until
        // videohandler sets its path.
        re.addView(mVideoView);
    }

    /**
     * First step of the stream lookup: the answer carries a URL, which is then fetched with the
     * headers from VideoUtils.getHead and handled by responsebbListener. A null or unsuccessful
     * answer ends the chain there, so mp4over stays false and this path never calls wifiread.
     */
    private Response.Listener<Bilibili.BilibiliUrlRequestData> biliResponseListener() {
        return new Response.Listener<Bilibili.BilibiliUrlRequestData>() {
            @Override
            public void onResponse(final Bilibili.BilibiliUrlRequestData response) {
                TaskUtils.executeAsyncTask(
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                if (response != null) {
                                    if (response.success) {
                                        Map<String, String> header = VideoUtils.getHead();
                                        // The headers from VideoUtils.getHead() go with the stream
                                        // URL request.
                                        activity.executeRequest(new GsonRequest<>(Request.Method.GET, response.url,
                                                Bilibili.BilibiliRequestData.class,
                                                header,
                                                responsebbListener(),
                                                errorListener()));
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                            }
                        }
                );
            }
        };
    }

    /**
     * Join flags for the danmaku and stream requests; readvideo clears both before sending them.
     */
    boolean danmuover = false;
    boolean mp4over = false;

    /**
     * mVideoView and mMediaController are set by now, since onCreateView always reaches readvideo.
     * The player is paused rather than released, so onStart can resume the same one, and the
     * rendered article is stopped too.
     */
    @Override
    public void onStop() {
        mVideoView.pause();
        mMediaController.playing = false;
        mMediaController.updatePausePlay();
        stopWebview();
        super.onStop();
        CLog.d("ContentVideoFragment onStop");
    }

    /**
     * lylhtml exists only after show() has run, hence the null check.
     */
    public void stopWebview(){
        if(lylhtml!=null){
            lylhtml.stopAll();
        }
    }
    /**
     * Resumes the view paused in onStop and marks the controller as playing.
     */
    @Override
    public void onStart() {
        mVideoView.start();
        mMediaController.playing = true;
        mMediaController.updatePausePlay();
        super.onStart();
        CLog.d("ContentVideoFragment onStart");
    }

    /**
     * Stream URL chosen by responsebbListener and read by videohandler.
     */
    String mVideoPath;

    /**
     * Takes the first durl entry's URL; with no durl list it falls back to HOST +
     * "static/video404.mp4", so playback still gets a path.
     */
    private Response.Listener<Bilibili.BilibiliRequestData> responsebbListener() {
        return new Response.Listener<Bilibili.BilibiliRequestData>() {
            @Override
            public void onResponse(final Bilibili.BilibiliRequestData response) {
                TaskUtils.executeAsyncTask(
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                if (response != null) {
                                    CLog.d(response.toJson());
                                    if (response.durl == null) {
                                        mVideoPath = DataConest.HOST + "static/video404.mp4";
                                    } else {
                                        mVideoPath = response.durl.get(0).getUrl();
                                    }
                                    CLog.d(mVideoPath);
                                    // Set only after mVideoPath is assigned, so whichever side
                                    // calls wifiread finds the path ready.
                                    mp4over = true;
                                    if (danmuover) {
                                        // wifiread runs here on the AsyncTask thread; it only
                                        // posts messages, and the handlers do the view work on the
                                        // main thread.
                                        wifiread();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                            }
                        }
                );

            }
        };
    }

    /**
     * These handlers are field initialisers, so they bind to the looper of the thread that builds
     * the fragment, the main thread; wifiread and the AsyncTasks post to them from background
     * threads.
     */
    Handler wifihandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CLog.d("video start");
            // Asks before playing over mobile data. The positive button sets the static
            // VideoUtils.yunwifi, so later wifiread calls skip the prompt, and then plays; the
            // negative button tears the player down through closshandler.
            new AlertDialog.Builder(activity)
                    .setTitle("wifi提示")
                    .setMessage("不使用wifi会扣流量的！")
                    .setPositiveButton("54", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VideoUtils.yunwifi = true;
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            msg.setData(data);
                            videohandler.sendMessage(msg);

                        }
                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    msg.setData(data);
                    closshandler.sendMessage(msg);
                }
            }).show();
        }
    };
    /**
     * Sets the path chosen by responsebbListener, starts playback and registers this view as
     * VideoUtils.ij.
     */
    Handler videohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CLog.d("video start");
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
            VideoUtils.ij = mVideoView;
            mMediaController.playing = true;
            mMediaController.updatePausePlay();
        }
    };
    /**
     * Stops video for this page by removing the frame and releasing the player through VideoUtils.
     */
    Handler closshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoUtils.deleteFrame();
            VideoUtils.releasePlayer();
        }
    };

    /**
     * Picks one of three outcomes: without autoplay or a tap it ends in closshandler; off wifi and
     * without earlier consent it shows the prompt; otherwise playback starts. Example: bofang
     * true, on mobile data, yunwifi false, so wifihandler shows the prompt.
     */
    void wifiread() {
        if (!bofang) {
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            closshandler.sendMessage(msg);
        } else if (!VideoUtils.isWifi(activity) && !VideoUtils.yunwifi) {

            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            wifihandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            videohandler.sendMessage(msg);
        }

    }

    /**
     * Binds each header view into a field that show() fills later; none of them has content until
     * the article arrives.
     */
    private View readHeadView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.listview_head_toutiao_video_comment, null);
        content = (LinearLayout) headView.findViewById(R.id.blank_content);
        imageBran = (ImageView) headView.findViewById(R.id.image_bran);
        title = (TextView) headView.findViewById(R.id.title_content);
        imageUser = (TextView) headView.findViewById(R.id.text_user);
        shijian = (TextView) headView.findViewById(R.id.title_time);
        tagImage = (ImageView) headView.findViewById(R.id.biaoqian_image);
        tagTitle = (TextView) headView.findViewById(R.id.biaoqian_title);
        tagContent = (TextView) headView.findViewById(R.id.biaoqian_content);
        tagButton = (TextView) headView.findViewById(R.id.biaoqian_button);
        wordWrapView = (WordWrapView) headView.findViewById(R.id.tag_wordwrap);
        tuijianlistView = (NoScrollListView) headView.findViewById(R.id.tuijian_listview);
        tui1 = (LinearLayout) headView.findViewById(R.id.tujian_line1);
        tui2 = (LinearLayout) headView.findViewById(R.id.tujian_line2);
        taglinear = (LinearLayout) headView.findViewById(R.id.biaoqian_guanzhu);
        textMoreView = (TextView) headView.findViewById(R.id.textview_more);
        textShuaView = (TextView) headView.findViewById(R.id.textview_comennt_shua);
        return headView;
    }

    /**
     * Posted from the comment AsyncTask so the count label changes on the main thread.
     */
    Handler reshcommenthandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentnum.setText(String.valueOf(commentnum2));
        }};
    /**
     * Opaque light grey used as the placeholder and error image for the cover and avatars.
     */
    private Drawable mDefaultImageDrawable = new ColorDrawable(Color
            .argb(255, 201, 201, 201));
    LinearLayout content;
    ImageView imageBran;
    TextView title;
    TextView imageUser;
    TextView shijian;
    ImageView tagImage;
    TextView tagTitle;
    TextView tagContent;
    TextView tagButton;
    ImageView videoimage0;
    TextView videotitle;
    TextView videoshijian;
    WordWrapView wordWrapView;
    LinearLayout taglinear;
    LylHtmlView lylhtml;
    TextView textMoreView;
    TextView textShuaView;

    /**
     * Builds the comment list: clears the stored comments, restarts loader 0 with this fragment as
     * callbacks, and wraps the CommentAdapter in the card animation adapter. The adapter and data
     * helper are also handed to the base class.
     */
    @Override
    protected void lazyLoad() {
        param = 2;
        mDataHelper = new CommentDataHelper(App.getContext());
        // deleteAll clears the helper's stored comments, so rows from an earlier item do not show;
        // new rows come in through responseListenerComment.
        mDataHelper.deleteAll();
        // Restarted, so a loader kept from before the system rebuilt the page hands on none of the
        // rows just cleared.
        getLoaderManager().restartLoader(0, null, this);
        mAdapter = new CommentAdapter(getActivity(), mListView);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {
            @Override
            public boolean onLoadNext() {
                return loadNextData();
            }
        });
        setmAdapter(mAdapter);
        setmDataHelper(mDataHelper);
    }

    @Override
    protected void refreshDataURL() {
        String _url;
        if (mMax1 > 0) {
            _url = url + "&max_id=" + mMax1;
        } else
            _url = url;
        executeRequest(new GsonRequest<>(_url, Comment.CommentRequestData.class, responseListenerComment(), errorListener()));
    }

    @Override
    protected void nextDataURL() {
        String _url;
        if (mSince1 > 0) {
            _url = url + "&since_id=" + mSince1;
        } else
            _url = url;
        executeRequest(new GsonRequest<>(_url, Comment.CommentRequestData.class,
                responseListenerComment(), errorListener()));
    }

    /**
     * Parses on an AsyncTask: records the total count, inserts the page under dataparma so the
     * cursor loader shows it, and moves the max and since markers to the page's first and last
     * items. postOver then runs on the main thread after the background step.
     */
    private Response.Listener<Comment.CommentRequestData> responseListenerComment() {
        return new Response.Listener<Comment.CommentRequestData>() {
            @Override
            public void onResponse(final Comment.CommentRequestData response) {
                TaskUtils.executeAsyncTask(
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... params) {

                                ArrayList<Comment> feeds = response.comment_list;
                                commentnum2 = response.num;
                                mAdapter.setNumzong(commentnum2);
                                Message msg =new Message();
                                reshcommenthandler.sendMessage(msg);
                                // A non-empty page sets end to true and an empty list sets it
                                // false; a null list leaves end as it was.
                                if (feeds != null && feeds.size() > 0) {
                                    end = true;
                                    mDataHelper.bulkInsert(feeds, touTiaoid, dataparma);
                                    uppdateMaxAndSince(feeds.get(0), feeds.get(feeds.size() - 1));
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
                        }
                );
            }
        };
    }

    /**
     * Stores the fetched article and derives the TouTiao used for collecting, then posts to
     * mainHandler, which touches the views on the main thread. A null response posts nothing, so
     * the loading animation stays.
     */
    private Response.Listener<Content> responseListener() {
        return new Response.Listener<Content>() {
            @Override
            public void onResponse(final Content response) {
                TaskUtils.executeAsyncTask(
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                if (response != null) {
                                    mContent = response;
                                    touTiao = mContent.toToutiao();
                                    // The id is set from this page's own id, so show() and the
                                    // share dialog use the same one as the URL.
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
                        }
                );
            }
        };
    }

    Handler mainHandler = new

            Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    // the page may have been closed while its video was on its way
                    if (!isAdded()) return;
                    CLog.d(mContent.toJson());
                    // Listeners are wired first; show() then fills the header.
                    setButtonListen();
                    mListView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    show();
                }
            };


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

    TuiJianAdapter tuiJianAdapter;
    private NoScrollListView tuijianlistView;

    /**
     * Fills the header from mContent: related list, comment count, author card, subscribe and
     * collect state, article body and tags. mainHandler calls it once per article.
     */
    public void show() {
        titleBack.setText("");
        textViewBack.setText("");
        tuiJianAdapter = new TuiJianAdapter(getActivity(), mContent.getFlow_related_list());
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(tuiJianAdapter);
        animationAdapter.setAbsListView(mListView);
        tuijianlistView.setAdapter(animationAdapter);
        // An empty related list hides both recommendation lines and leaves the more link without a
        // listener.
        if (mContent.getFlow_related_list().size() == 0) {
            tui1.setVisibility(View.GONE);
            tui2.setVisibility(View.GONE);
        } else {
            textMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.changeto(false, true, ToutiaoMoreMainFragment.newInstance(String.valueOf(mContent.getToutiao_id())), MainActivity.MainToutiaoMoreMainFragmentString);
                }
            });
        }
        // The article's comment count seeds the label and the adapter until a comment page reports
        // its own num.
        commentnum2=mContent.getComment_num();
        mAdapter.setNumzong(commentnum2);
        commentnum.setText(String.valueOf(mContent.getComment_num()));
        tuijianlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by any header rows; a tap on a header gives a negative
                // value and is ignored.
                final int actualPosition = position - tuijianlistView.getHeaderViewsCount();
                if (actualPosition >= 0) {
                    TouTiao feed = tuiJianAdapter.getItem(position - tuijianlistView.getHeaderViewsCount());
                    // A related item opens as a video page only when it has a video argument with
                    // a non-empty cid; otherwise the text page opens.
                    if (feed.getVideo_arg() != null) {
                        if (!StringUtils.isEmpty(feed.getVideo_arg().getCid())) {
                            activity.changeto(true, true, ToutiaoVideoContentFragment.newInstance(feed.getFlow_id(), feed.getVideo_arg()), MainActivity.MainToutiaoVideoContentFragmentString);
                        } else {
                            activity.changeto(true, true, ToutiaoContentFragment.newInstance(feed.getFlow_id()), MainActivity.MainToutiaoContentFragmentString);
                        }
                    } else
                        activity.changeto(true, true, ToutiaoContentFragment.newInstance(feed.getFlow_id()), MainActivity.MainToutiaoContentFragmentString);
                }

            }
        });
        title.setText(mContent.getTitle());
        shijian.setText(mContent.getPub_time());
        // The same avatar URL fills both the author line and the author card.
        ImageCacheManager.loadImage(DataConest.HOST + mContent.getUser_info().getUser_avatar_url(),
                ImageCacheManager.getImageListener(imageBran, mDefaultImageDrawable,
                        mDefaultImageDrawable, 2));
        ImageCacheManager.loadImage(DataConest.HOST + mContent.getUser_info().getUser_avatar_url(),
                ImageCacheManager.getImageListener(tagImage, mDefaultImageDrawable,
                        mDefaultImageDrawable, 2));

        imageUser.setText(mContent.getUser_info().getUser_name());
        tagTitle.setText(mContent.getUser_info().getUser_name());
        if (StringUtils.isNotEmpty(mContent.getUser_info().getUser_description())) {
            tagContent.setText(mContent.getUser_info().getUser_description());
        } else
            tagContent.setText("示例用户");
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
        // This button and the toolbar's subs button toggle the same state: each flips subs'
        // selection and this button's text, so either one keeps the other in step.
        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subs.isSelected()) {
                    activity.toastText("已经取消订阅");
                    SubCollUtils.delToutiaoUserSub(mContent.getUser_info().getUser_id());
                    subs.setSelected(false);
                    tagButton.setText("关注");
                } else {
                    activity.toastText("已经订阅 " + mContent.getUser_info().getUser_name());
                    SubCollUtils.addToutiaoUserSub(mContent.getUser_info());
                    subs.setSelected(true);
                    tagButton.setText("已关注");
                }
            }
        });

        // The starting state comes from the stored subscriptions, not from the Content.
        if (SubCollUtils.getToutiaoUserSub(mContent.getUser_info().getUser_id())) {
            subs.setSelected(true);
            tagButton.setText("已关注");
        } else {
            subs.setSelected(false);
            tagButton.setText("关注");
        }
        coll.setSelected(SubCollUtils.getToutiaoConColl(mContent.getToutiao_id()));

        // Kept in a field because onStop stops it and the share dialog reads its spanned text.
        lylhtml=new LylHtmlView(activity, LylHtmlView.zhu30);
        lylhtml.add(activity, mContent.getContent(), content);

        if (StringUtils.isNotEmpty(mContent.getTags())) {
            // Tags are split on single spaces, e.g. "music live" gives two views, each opening the
            // tag page for its own text; two spaces in a row give an empty string, which also gets
            // a view.
            String[] tmp = mContent.getTags().split(" ");
            for (int i = 0; i < tmp.length; i++) {
                TextView textview = new TextView(activity);
                textview.setText(tmp[i]);
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.changeto(false, true, ToutiaoTagMainFragment.newInstance(((TextView) v).getText().toString()), MainActivity.MainToutiaoTagMainFragmentString);
                    }
                });
                wordWrapView.addView(textview);
            }
        }
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible child:
     * -top + position × height. Example: position 3, height 200, top -50 gives 50 + 600 = 650.
     * With no child it returns 0.
     */
    public int getScrollY() {
        int scrollY = 0;
        View c = mListView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition;

            firstVisiblePosition = mListView.getFirstVisiblePosition();
            int top = c.getTop();
            scrollY = -top + firstVisiblePosition * c.getHeight();

        }
        return scrollY;
    }


    /**
     * Wires the toolbar and list actions: jump to comments, subscribe, collect, reply by
     * long-press, write a comment and share. mainHandler calls it just before show().
     */
    private void setButtonListen() {
        coommentR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header, so 1 is the first row after it; it jumps only when the
                // list holds more than the header.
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
                    activity.toastText("已经订阅 " + mContent.getUser_info().getUser_name());
                    SubCollUtils.addToutiaoUserSub(mContent.getUser_info());
                    subs.setSelected(true);
                    tagButton.setText("已关注");
                }
            }
        });
        coll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting stores the TouTiao built from the Content; uncollecting removes the
                // entry by id.
                if (coll.isSelected()) {
                    activity.toastText("已经取消收藏");
                    SubCollUtils.delToutiaoConColl(touTiaoid);
                    coll.setSelected(false);
                } else {
                    activity.toastText("已经收藏 " + mContent.getTitle());
                    SubCollUtils.addToutiaoConColl(touTiao);
                    coll.setSelected(true);
                }
            }
        });
        titleBack.setText("");

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int actualPosition = position - mListView.getHeaderViewsCount();
                if (actualPosition >= 0) {
                    Comment feed = mAdapter.getItem(position - mListView.getHeaderViewsCount());
                    // Without a real login the login page opens and loginhandler is registered to
                    // update the hint on return; no reply dialog opens in that case.
                    if (!LoginUtils.real()) {
                        activity.setLoginHandle(loginhandler);
                        activity.changeto(false, true, LoginFragment.newInstance(),
                                MainActivity.MainLoginFragmentString);
                    } else {
                        // The reply dialog gets the commented user's name; its result comes back
                        // through commenthandler.
                        MessageDialog dialog = new MessageDialog(activity, R.style.MyDialog, touTiaoid, "", commenthandler, 0, feed.getUser_info().getUser_name());
                        dialog.show();
                        // After show(), the window is pinned to the bottom at full width and
                        // wrapping height; the same steps repeat for the other two dialogs.
                        Window w = dialog.getWindow();
                        w.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = w.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        w.setAttributes(lp);
                    }
                }
                return true;
            }
        });

        commentMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtils.real()) {
                    activity.setLoginHandle(loginhandler);
                    activity.changeto(false, true, LoginFragment.newInstance(),
                            MainActivity.MainLoginFragmentString);
                } else {
                    MessageDialog dialog = new MessageDialog(activity, R.style.MyDialog, touTiaoid, "", commenthandler, 0);
                    dialog.show();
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
                // Shares the title, the share URL with the item id, e.g. TOUTIAOSHARE + "42/", the
                // head image and the rendered text; lylhtml is set by show(), which runs right
                // after this method.
                ShareDialog dialog = new ShareDialog(activity, R.style.MyDialog, new ShareObject(mContent.getTitle(), DataConest.TOUTIAOSHARE + mContent.getToutiao_id() + "/", DataConest.HOST + mContent.getHead_img(), lylhtml.getSpanned()));
                dialog.show();
                Window w = dialog.getWindow();
                w.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                w.setAttributes(lp);
            }
        });
    }

    private CommentDataHelper mDataHelper;
    private CommentAdapter mAdapter;
    int commentnum2;
    /**
     * Reads the new total under "commentnum" from the dialog's message, passes it to the adapter
     * and refreshes the comments; the label is set from mContent's count.
     */
    Handler commenthandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentnum2=msg.getData().getInt("commentnum");
            commentnum.setText(String.valueOf(mContent.getComment_num()));
            mAdapter.setNumzong(commentnum2);
            refreshData();
        }
    };
    /**
     * Registered with the activity before the login page opens; shows the write-comment hint once
     * LoginUtils reports a real user.
     */
    Handler loginhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (LoginUtils.real()) {
                commentMessage.setHint("写评论");
            }
        }
    };


}
