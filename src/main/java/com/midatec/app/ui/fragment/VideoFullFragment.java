/*
 * Plays a video full screen in landscape with a danmaku overlay of scrolling comments.
 * onCreateView forces landscape and starts the video and controller, then readDANMU builds a
 * danmaku view from the comment XML held in VideoUtils.baseDanmu. Once prepared, the overlay
 * starts at the video's current position and is hidden. A message on handler acts as a back key
 * press, and back releases the overlay and restores portrait. onStart and onStop resume or pause
 * the video and overlay together.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.tool.player.AndroidMediaController;
import com.midatec.app.tool.player.IjkVideoView;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.VideoUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class VideoFullFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView reads it.
     */
    MainActivity activity;
    private IjkVideoView mVideoView;
    private AndroidMediaController mMediaController;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    /**
     * Given to the video view through setFull. Any message it receives, whatever its content,
     * triggers a back key press. The no-argument constructor binds it to the looper of the thread
     * that creates the fragment.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_full_player, container, false);
        CLog.i("VideoFullFragment onCreateView");
        // Landscape is requested as soon as the view is built; back switches to portrait again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mMediaController = new AndroidMediaController(activity, false);
        mVideoView = (IjkVideoView) contentView.findViewById(R.id.video_view);
        mVideoView.setFull(handler, true);
        mVideoView.setMediaController(mMediaController);
        mVideoView.readBackgroud();
        mVideoView.start();
        // The playing flag is set by hand and then pushed to the play/pause button.
        mMediaController.playing=true;
        mMediaController.updatePausePlay();
        // Runs after mVideoView is started, because the prepared callback reads its current
        // position.
        readDANMU(contentView);
        return contentView;
    }

    private void fullscreen(boolean enable) {
        if (enable) {
            activity.hideSystemBar();
        } else {
            activity.showSystemBar();
        }
    }
    private void readDANMU(View contentView){
        // Only right-to-left scrolling comments get a line cap. Overlap prevention covers both the
        // scrolling and the top-fixed types.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mDanmakuView = (IDanmakuView) contentView
                .findViewById(R.id.sv_danmaku);
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)//设置字体描边粗体
                .setDuplicateMergingEnabled(false)//设置合并重复弹幕
                .setScrollSpeedFactor(1.2f)//设置滚动速度
                .setScaleTextSize(1.2f)//设置文本缩放大小
                .setMaximumLines(maxLinesPair)//设置最大显示行数
                .preventOverlapping(overlappingEnablePair);//设置防弹幕重叠
        // If the layout has no danmaku view, no parser is built and the controller gets no
        // overlay.
        if (mDanmakuView != null) {
            mParser = getFromString();
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void prepared() {
                    // Starts the overlay, seeks it to the video's current position so comments
                    // line up with playback, then hides it.
                    mDanmakuView.start();
                    mDanmakuView.seekTo((long) mVideoView.getCurrentPosition());
                    mDanmakuView.hide();
                }
            });
            // The callback is set before prepare so that the prepared event is not missed.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
            ((View) mDanmakuView).setFocusable(false);
            ((View) mDanmakuView).setFocusableInTouchMode(false);
            mMediaController.setDanmakuView(mDanmakuView);
        }
    }

    /**
     * Builds the parser from VideoUtils.baseDanmu. Non-empty text is loaded as bytes in the
     * platform default charset through the bili loader. An IllegalDataException is only printed,
     * and parsing continues with whatever data source the loader holds. Empty text gives a parser
     * that returns an empty Danmakus, so prepare still has something to run.
     */
    private BaseDanmakuParser getFromString() {
        BaseDanmakuParser parser=null;
        if(StringUtils.isNotEmpty(VideoUtils.baseDanmu)) {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            try {
                loader.load(new ByteArrayInputStream(VideoUtils.baseDanmu.getBytes()));
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }else{
            CLog.e("xml error");
            parser=new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        return parser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CLog.i("VideoFullFragment onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the system bars and portrait shows them; any other orientation leaves
        // them as they are.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreen(false);
        }
    }

    /**
     * The field is nulled after release, so onDestroy and the lifecycle checks skip the overlay
     * afterward.
     */
    public void back(){
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
        mVideoView.enterBackground();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
        super.onDestroy();
        CLog.d("VideoFullFragment onDestroy");
    }

    @Override
    public void onStop() {
        // The video and controller are always paused. The overlay is paused only if it is prepared
        // and not yet released.
        mVideoView.pause();
        mMediaController.playing=false;
        mMediaController.updatePausePlay();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        super.onStop();
        CLog.d("VideoFullFragment onStop");
    }

    @Override
    public void onStart() {
        // Mirrors onStop: restarts the video, sets the button to playing and resumes a prepared
        // overlay.
        mVideoView.start();
        mMediaController.playing=true;
        mMediaController.updatePausePlay();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.resume();
        }
        super.onStart();
        CLog.d("VideoFullFragment onStart");
    }
}
