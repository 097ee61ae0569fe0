package com.midatec.app.tool.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps the one player that is playing without a view (a video view parks it here with
 * enterBackground and the next view takes it back with readBackgroud).
 */
public class MediaPlayerService {
    private static IMediaPlayer sMediaPlayer;

    public static IMediaPlayer getMediaPlayer() {
        return sMediaPlayer;
    }

    public static void setMediaPlayer(IMediaPlayer mediaPlayer) {
        sMediaPlayer = mediaPlayer;
    }
}
