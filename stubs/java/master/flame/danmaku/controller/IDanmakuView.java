/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry): a
 * view that shows the parsed comments over a video, timed by start/seekTo.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    void seekTo(Long ms);

    void pause();

    void resume();

    void show();

    void hide();

    void release();
}
