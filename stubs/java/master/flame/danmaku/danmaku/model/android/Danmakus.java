/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * the parsed comments, in the order they appear.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus extends ArrayList<BaseDanmaku> {
}
