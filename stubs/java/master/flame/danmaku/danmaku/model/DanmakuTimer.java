package master.flame.danmaku.danmaku.model;

/**
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry): the play position, in milliseconds, of the comments.
 */
public class DanmakuTimer {
    public long currMillisecond;
}
