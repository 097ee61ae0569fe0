/*
 * Builds in code a horizontal bar at the bottom of a FrameLayout: a pause button, the elapsed
 * time, a 0..1000 seek bar, the total time and a full-screen text. The bar drives a
 * MediaPlayerControl. show() makes the bar visible, starts the once-a-second mShowProgress refresh
 * and schedules mFadeOut; hide() cancels both and hides the views added with showOnce. The public
 * playing flag, not the player, decides the pause icon. Every button, the seek bar and the refresh
 * do nothing until setMediaPlayer supplies a player.
 */
package com.midatec.app.tool.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The control bar laid over the bottom of a video: play/pause, the position bar with the elapsed
 * and total time, and the full-screen switch. It hides itself a few seconds after it is shown.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * The calls the bar makes on the video; IjkVideoView implements them.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * The number of milliseconds before the bar fades out after show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Decides the pause icon. It is set by doPauseResume and by code outside this class, and is
     * never read back from the player.
     */
    public boolean playing;
    protected MediaPlayerControl mPlayer;
    protected final LinearLayout mBar;
    private final ImageButton mPauseButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final TextView mFullButton;
    private boolean mShowing;
    /**
     * True while the seek thumb is held, so the refresh does not overwrite the position the user
     * is choosing.
     */
    private boolean mDragging;
    /**
     * Views made visible together with the bar through showOnce.
     */
    private final List<View> mShowOnceViews = new ArrayList<View>();

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // Reposts itself every second only while the bar is shown and not being dragged; the
            // show() in onStopTrackingTouch restarts it.
            if (mShowing && !mDragging) postDelayed(this, 1000);
        }
    };

    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x99000000);
        addView(mBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Restarts the fade-out timer after each tap.
                show(DEFAULT_TIMEOUT);
            }
        });
        mBar.addView(mPauseButton);
        mCurrentTime = timeText(context);
        mBar.addView(mCurrentTime);
        mProgress = new SeekBar(context);
        // The seek bar's range is 1000 steps of the duration, whatever the bar's width on screen.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    // Turns the thumb into milliseconds; e.g. progress 250 of a 200000 ms video
                    // seeks to 50000. The long math avoids overflow.
                    int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
                    mPlayer.seekTo(position);
                    mCurrentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                // show(0) keeps the bar up for the whole drag.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                show(DEFAULT_TIMEOUT);
            }
        });
        // Width 0 with weight 1 lets the seek bar take the space the fixed-size items leave.
        mBar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mEndTime = timeText(context);
        mBar.addView(mEndTime);
        mFullButton = timeText(context);
        mFullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) mPlayer.toggleFullScreen();
            }
        });
        mBar.addView(mFullButton);
        // Hidden until the first show().
        setVisibility(GONE);
        updatePausePlay();
    }

    private TextView timeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    public void setAnchorView(ViewGroup view) {
        // A view can have only one parent, so the bar is removed from any earlier parent before it
        // is added over the bottom of the anchor.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bar; it hides again after timeout ms, or stays while timeout is 0.
     */
    public void show(int timeout) {
        mShowing = true;
        setVisibility(VISIBLE);
        for (View view : mShowOnceViews) view.setVisibility(VISIBLE);
        updatePausePlay();
        updateFullScreen();
        // Removing the callback before posting keeps a single refresh loop, however often show()
        // is called.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        // Each show restarts the timer, so the bar hides timeout ms after the last call.
        if (timeout != 0) postDelayed(mFadeOut, timeout);
    }

    /**
     * Shows the given view together with the bar until the bar next hides.
     */
    public void showOnce(View view) {
        // The view is added before show() so that show makes it visible together with the bar.
        mShowOnceViews.add(view);
        show();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        mShowing = false;
        setVisibility(GONE);
        for (View view : mShowOnceViews) view.setVisibility(GONE);
        mShowOnceViews.clear();
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mPauseButton.setEnabled(enabled);
        // Seeking is enabled only when a player is set and can seek in at least one direction.
        mProgress.setEnabled(enabled && mPlayer != null && (mPlayer.canSeekForward() || mPlayer.canSeekBackward()));
        mFullButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Shows the pause icon while {@link #playing} is set, the play icon otherwise.
     */
    public void updatePausePlay() {
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateFullScreen() {
        // The label is 退出全屏 in full screen and 全屏 otherwise, and the player is asked again each
        // time the bar shows.
        mFullButton.setText(mPlayer != null && mPlayer.isFullScreen() ? "退出全屏" : "全屏");
    }

    protected void doPauseResume() {
        if (mPlayer == null) return;
        // Asks the player whether it is playing, then records the opposite state in playing for
        // the icon.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            playing = false;
        } else {
            mPlayer.start();
            playing = true;
        }
        updatePausePlay();
    }

    private void setProgress() {
        if (mPlayer == null || mDragging) return;
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The bar position is in thousandths; e.g. 30000 of 120000 ms gives 250. It is skipped
        // while the duration is -1 or 0.
        if (duration > 0) mProgress.setProgress((int) (1000L * position / duration));
        // The buffer percentage is scaled to the 0..1000 range, e.g. 45 becomes 450.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(stringForTime(position));
        mEndTime.setText(stringForTime(duration));
    }

    static String stringForTime(int timeMs) {
        // Negative times show as 00:00.
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Hours appear only from one hour up; e.g. 3725000 ms gives 1:02:05, while 65000 ms
            // gives 01:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, totalSeconds / 60 % 60, totalSeconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
