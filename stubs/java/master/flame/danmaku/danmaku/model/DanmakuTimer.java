/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * the play position, in milliseconds, of the comments.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
