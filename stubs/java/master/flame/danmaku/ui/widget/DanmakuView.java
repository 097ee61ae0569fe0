/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * a plain view that keeps the parsed comments and, while shown and running, draws those of the
 * last few seconds as plain text moving from right to left, one row each.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Unlike DanmakuFlameMaster's view, this one ignores the context's style, duplicate-merging and
 * overlap settings. Only scaleTextSize, scrollSpeedFactor and the maximumLines entry for scrolling
 * comments change what is drawn.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long ON_SCREEN_MS = 4000;
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private Danmakus danmakus = new Danmakus();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean prepared;
    private boolean running;
    private boolean shown = true;
    private long startUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        danmakus = parser == null ? new Danmakus() : parser.getDanmakus();
        prepared = true;
        post(new Runnable() {
            public void run() {
                if (prepared && callback != null) callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public Danmakus getDanmakus() {
        return danmakus;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        setDrawingCacheEnabled(enable);
    }

    public void start() {
        seekTo(0L);
    }

    public void seekTo(Long ms) {
        timer.currMillisecond = ms == null ? 0 : ms;
        startUptime = SystemClock.uptimeMillis() - timer.currMillisecond;
        running = true;
        invalidate();
    }

    public void pause() {
        updateTime();
        running = false;
    }

    public void resume() {
        if (prepared && !running) seekTo(timer.currMillisecond);
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public void release() {
        prepared = false;
        running = false;
        danmakus = new Danmakus();
        invalidate();
    }

    private void updateTime() {
        if (running) timer.currMillisecond = SystemClock.uptimeMillis() - startUptime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || !shown) return;
        updateTime();
        if (callback != null) callback.updateTimer(timer);
        float scale = config == null ? 1f : config.scaleTextSize;
        float speed = config == null ? 1f : config.scrollSpeedFactor;
        Integer lines = config == null ? null : config.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int rows = lines == null ? 5 : lines;
        int row = 0;
        for (BaseDanmaku item : danmakus) {
            long age = timer.currMillisecond - item.time;
            if (age < 0 || age > ON_SCREEN_MS / speed || item.text == null) continue;
            paint.setColor(item.textColor);
            paint.setTextSize(item.textSize * scale);
            float width = paint.measureText(item.text);
            // Fixed comments are centred in the same wrapping rows as scrolling ones, whereas
            // DanmakuFlameMaster places top comments at the top of the view and bottom comments at
            // the bottom.
            float x = item.type == BaseDanmaku.TYPE_SCROLL_RL
                    ? getWidth() - (getWidth() + width) * age * speed / ON_SCREEN_MS
                    : (getWidth() - width) / 2;
            float y = (row % rows + 1) * paint.getTextSize() * 1.2f;
            canvas.drawText(item.text, x, y, paint);
            row++;
        }
        if (callback != null) callback.drawingFinished();
        if (running) postInvalidateDelayed(40);
    }
}
