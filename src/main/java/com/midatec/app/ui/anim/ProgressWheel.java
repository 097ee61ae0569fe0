/*
 * Draws a ring with a bright arc: a fixed sweep set by setProgress, or, while progress is still
 * the initial -1, a 60-degree arc that moves on 10 degrees per frame. The spinner drives itself,
 * because each onDraw in that state schedules the next redraw 30 ms later while the view is
 * visible. The first setProgress call stops it.
 */
package com.midatec.app.ui.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: an arc of the given number of degrees (0..360) over a faint rim.
 * Until the first progress arrives a short arc spins, so the wheel shows that loading started.
 */
public class ProgressWheel extends View {
    private static final int SPIN_ARC = 60;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * -1 means no progress has arrived yet. setProgress can never bring it back, because it clamps
     * to 0..360.
     */
    private int progress = -1;
    private int spinStart;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The stroke is 4 dp, so on a density of 2.0 it is 8 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(0x44ffffff);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(0xffffffff);
    }

    public void setProgress(int degrees) {
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Centres the largest square that fits and insets it by one stroke width on each side.
        // Example: a 200x100 view with 8 px strokes gives size 100 and bounds from 58,8 to 142,92.
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (progress < 0) {
            // The -90 shift puts a spinStart of 0 at the top of the ring.
            canvas.drawArc(bounds, spinStart - 90, SPIN_ARC, false, barPaint);
            spinStart = (spinStart + 10) % 360;
            if (getVisibility() == VISIBLE) postInvalidateDelayed(30);
        } else {
            // Starts at -90, which is the top, and sweeps clockwise. A progress of 180 fills the
            // right half.
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
