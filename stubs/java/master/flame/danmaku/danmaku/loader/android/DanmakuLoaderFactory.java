/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * gives the loader for a comment format; only the bilibili XML is known.
 */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag)) return new BiliDanmakuLoader();
        return null;
    }
}
