/*
 * Plays one video path in a FrameLayout that holds an aspect-keeping SurfaceView, and acts as the
 * MediaPlayerControl for the control bar. openVideo creates an AndroidMediaPlayer, and bindPlayer
 * attaches the listeners and any current surface. The listeners move mCurrentState through the
 * STATE_ values, while mTargetState records what was asked for, so a start() made before
 * preparation runs once onPrepared fires. The surface callbacks keep the player's output in step
 * with the surface's lifetime, and MediaPlayerService's static slot carries a player between
 * views.
 */
package com.midatec.app.tool.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video view: a surface the player draws into and the controls over it. A playing player can
 * be parked in MediaPlayerService (enterBackground) and taken over by the next view
 * (readBackgroud), which is how playback goes to and from full screen without stopping.
 */
public class IjkVideoView extends FrameLayout implements VideoControllerView.MediaPlayerControl {
    /**
     * mCurrentState follows the player, and mTargetState is what should happen once it can; e.g.
     * PLAYING can be requested while the player is still PREPARING.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String mPath;
    private IMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private IMediaController mMediaController;
    /**
     * Receives an empty message 0 each time toggleFullScreen runs.
     */
    private Handler mFullHandler;
    private boolean mFull;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * The last percentage from the buffering listener, which the bar shows as secondary progress.
     */
    private int mCurrentBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    private final VideoSurface mSurfaceView;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque black fills whatever the aspect-fitted surface leaves uncovered.
        setBackgroundColor(0xff000000);
        mSurfaceView = new VideoSurface(context);
        // This callback keeps mSurfaceHolder and the player's surface in step with the surface's
        // lifetime.
        mSurfaceView.getHolder().addCallback(mSHCallback);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The full-screen switch sends a message to handler; in the small view the playing player is
     * parked first, so the full-screen view can take it over.
     */
    public void setFull(Handler fullHandler, boolean isFull) {
        mFullHandler = fullHandler;
        mFull = isFull;
    }

    public void setVideoPath(String path) {
        // The path must be stored before openVideo runs, because openVideo does nothing while the
        // path is null.
        mPath = path;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setMediaController(IMediaController controller) {
        // The old controller is hidden before it is replaced.
        if (mMediaController != null) mMediaController.hide();
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controls stay disabled until the player is prepared, and onPrepared enables
            // them.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private void openVideo() {
        if (mPath == null) return;
        // Frees any player this view already holds. Passing false keeps mTargetState, so a start()
        // that is waiting survives the reopen.
        release(false);
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with no listener, so a later loss of focus is not handled here.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer = new AndroidMediaPlayer();
            bindPlayer();
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // The state is set only after prepareAsync returns; if any earlier step throws, both
            // states end at ERROR instead.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    private void bindPlayer() {
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        // If there is no surface yet, surfaceCreated attaches it later.
        if (mSurfaceHolder != null) mMediaPlayer.setSurface(mSurfaceHolder.getSurface());
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // The surface measures itself again, using the new size in VideoSurface.onMeasure.
            mSurfaceView.requestLayout();
            if (mMediaController != null) mMediaController.setEnabled(true);
            // Starts playback here when start() was called while the player was still preparing.
            if (mTargetState == STATE_PLAYING) start();
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            mSurfaceView.requestLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            // Only VideoControllerView has the playing flag; it is cleared so the button shows the
            // play icon again.
            if (mMediaController instanceof VideoControllerView) {
                ((VideoControllerView) mMediaController).playing = false;
                ((VideoControllerView) mMediaController).updatePausePlay();
            }
            // show(0) keeps the bar up with no fade-out once the video has ended.
            if (mMediaController != null) mMediaController.show(0);
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) mMediaController.hide();
            // Returning true reports the error as handled.
            return true;
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // A player opened before the surface existed gets the surface now.
            if (mMediaPlayer != null) mMediaPlayer.setSurface(holder.getSurface());
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            // The player is detached so it does not keep drawing into a surface that is being
            // destroyed.
            if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        }
    };

    /**
     * Releases this view's player; with clearTargetState, a later start() no longer plays either.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // The player is reset before it is released. The state becomes IDLE, so
            // isInPlaybackState stays false until a new player prepares.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) mTargetState = STATE_IDLE;
        }
    }

    /**
     * Parks this view's player, still playing and without a surface, for the next view.
     */
    public void enterBackground() {
        if (mMediaPlayer == null) return;
        // The player is detached from this view's surface, which may go away, and stored in the
        // shared slot. From here this view no longer owns it, so release() here will not stop it.
        mMediaPlayer.setSurface(null);
        MediaPlayerService.setMediaPlayer(mMediaPlayer);
        mMediaPlayer = null;
        // IDLE makes every control call on this view act as if it had no player.
        mCurrentState = STATE_IDLE;
        if (mMediaController != null) mMediaController.hide();
    }

    /**
     * Takes over the parked player, if any, and draws it on this view's surface.
     */
    public void readBackgroud() {
        IMediaPlayer player = MediaPlayerService.getMediaPlayer();
        if (player == null) return;
        // The slot is cleared first, so no other view and no stopBackgroundPlay can also take or
        // free this player.
        MediaPlayerService.setMediaPlayer(null);
        // Frees a player this view opened itself before adopting the parked one.
        release(false);
        mMediaPlayer = player;
        // The listeners and the surface are rebound to this view; if the surface does not exist
        // yet, surfaceCreated attaches it later.
        bindPlayer();
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        // A parked player is already prepared, so it counts as PLAYING or PREPARED and never as
        // PREPARING.
        mCurrentState = player.isPlaying() ? STATE_PLAYING : STATE_PREPARED;
        attachMediaController();
    }

    /**
     * Stops and frees a player still parked from an earlier view.
     */
    public void stopBackgroundPlay() {
        IMediaPlayer player = MediaPlayerService.getMediaPlayer();
        if (player != null) {
            MediaPlayerService.setMediaPlayer(null);
            player.reset();
            player.release();
        }
    }

    private boolean isInPlaybackState() {
        // Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count, and only while a player
        // exists.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is recorded even when the player is not ready, so that onPrepared starts
        // playback later.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        // The target is recorded even if nothing was playing.
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 before preparation; VideoControllerView moves its bar only when the duration
        // is above 0.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) mMediaPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The percentage is reported as soon as a player exists, even before it is prepared.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return mFull;
    }

    @Override
    public void toggleFullScreen() {
        // Only a view that is not in full screen parks its player before the handler is told; a
        // full-screen view keeps its player.
        if (!mFull) enterBackground();
        if (mFullHandler != null) mFullHandler.sendEmptyMessage(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch-down toggles the controls, and returning true consumes every touch event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) mMediaController.hide();
            else mMediaController.show();
        }
        return true;
    }

    /** The surface keeps the video's aspect ratio inside the view. */
    private class VideoSurface extends SurfaceView {
        VideoSurface(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize takes the spec's size for AT_MOST and EXACTLY, and the video's size
            // only for UNSPECIFIED.
            int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
            int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                // The aspect ratios are compared by cross-multiplying in long, and the box side
                // that is too long shrinks. E.g. a 1920×1080 video in a 1080×1080 box gives 1920 ×
                // 1080 > 1080 × 1080, so the height becomes 1080 × 1080 / 1920 = 607.
                if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                    height = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    width = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
