/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * one comment, with the time (ms) it appears, its text, kind, size and colour.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public long time;
    public int type;
    public float textSize;
    public int textColor;
    public String text;
}
