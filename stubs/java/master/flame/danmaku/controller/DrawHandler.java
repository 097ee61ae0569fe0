/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * holds the callback a danmaku view reports to.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void drawingFinished();
    }
}
