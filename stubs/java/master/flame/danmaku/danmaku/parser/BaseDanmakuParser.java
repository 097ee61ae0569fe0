/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * turns a data source into comments; the view calls getDanmakus() once when prepared.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    private Danmakus mDanmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public Danmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
            if (mDanmakus == null) mDanmakus = new Danmakus();
        }
        return mDanmakus;
    }

    protected abstract Danmakus parse();
}
