package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry): holds the callback a danmaku view reports to.
 */
public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void drawingFinished();
    }
}
