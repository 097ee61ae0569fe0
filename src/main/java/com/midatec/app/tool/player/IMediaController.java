/*
 * Declares a playback controller that can be shown or hidden, with or without a timeout, anchored
 * to a view group, enabled and bound to a VideoControllerView.MediaPlayerControl.
 */
package com.midatec.app.tool.player;

import android.view.View;
import android.view.ViewGroup;

public interface IMediaController {
    public void hide();

    public boolean isShowing();

    public void setAnchorView(ViewGroup view);

    public void setEnabled(boolean enabled);
    
    public void setMediaPlayer(VideoControllerView.MediaPlayerControl player);

    public void show();

    public void show(int timeout);

    public void showOnce(View view);
}
