/*
 * Stacks an ImageView, inset by 8 dp, under a full-size ProgressView that strokes part of the
 * square outline in proportion to the progress. setProgress clamps the value, restyles the image
 * and redraws. When opacity is on, the image is shown at 40% alpha, and when greyscale is on it is
 * desaturated, in both cases only until progress reaches 100. Colour, text visibility and
 * PercentStyle are written straight into the ProgressView's fields and applied on its next draw.
 */
package com.midatec.app.ui.prograss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An image in a square frame whose border is drawn as the progress (0..100 %), clockwise from the
 * top middle, with an optional percent text in the middle. With opacity on, the image stays faded
 * until the progress is complete.
 */
public class SquareProgressBar extends RelativeLayout {
    private final ImageView imageView;
    private final ProgressView progressView;
    private double progress;
    private boolean opacity;
    private boolean greyscale;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // The inset equals the 8 dp bar width, so the image sits inside the stroke rather than
        // under it.
        int inset = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.setMargins(inset, inset, inset, inset);
        addView(imageView, imageParams);
        progressView = new ProgressView(context);
        // Added second, so it draws on top of the image.
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setProgress(double percent) {
        // Example: 130 becomes 100 and -5 becomes 0, so the drawing code can rely on 0..100.
        progress = Math.max(0, Math.min(100, percent));
        updateImage();
        progressView.invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setColorRGB(int color) {
        progressView.barPaint.setColor(color);
        progressView.invalidate();
    }

    public void setOpacity(boolean opacity, boolean greyscale) {
        this.opacity = opacity;
        this.greyscale = greyscale;
        updateImage();
    }

    public void showProgress(boolean show) {
        progressView.showText = show;
        progressView.invalidate();
    }

    public void setPercentStyle(PercentStyle style) {
        progressView.style = style;
        progressView.invalidate();
    }

    private void updateImage() {
        boolean done = progress >= 100;
        imageView.setAlpha(opacity && !done ? 0.4f : 1f);
        if (greyscale && !done) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }

    private class ProgressView extends View {
        final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PercentStyle style = new PercentStyle(Paint.Align.CENTER, 40f, true);
        boolean showText;

        ProgressView(Context context) {
            super(context);
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
            barPaint.setColor(0xff2196f3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is centred on the path, so insetting by half its width keeps the whole
            // bar inside the view.
            float half = barPaint.getStrokeWidth() / 2;
            float w = getWidth() - 2 * half;
            float h = getHeight() - 2 * half;
            // Example: a 100 x 100 area at 25% gives 2 * 200 * 0.25 = 100, which covers the right
            // half of the top edge and the upper half of the right edge.
            float length = (float) (2 * (w + h) * progress / 100);
            // The outline runs from the top middle clockwise round the square.
            float[][] corners = {{half + w / 2, half}, {half + w, half}, {half + w, half + h}, {half, half + h}, {half, half}, {half + w / 2, half}};
            Path path = new Path();
            path.moveTo(corners[0][0], corners[0][1]);
            // The first and last segments are half sides, so at 100% the path ends back at its
            // starting point; the loop stops as soon as the length is used up.
            for (int i = 1; i < corners.length && length > 0; i++) {
                float dx = corners[i][0] - corners[i - 1][0];
                float dy = corners[i][1] - corners[i - 1][1];
                float side = (float) Math.hypot(dx, dy);
                // A share below 1 ends the path part way along this side.
                float part = Math.min(1f, length / side);
                path.lineTo(corners[i - 1][0] + dx * part, corners[i - 1][1] + dy * part);
                length -= side;
            }
            canvas.drawPath(path, barPaint);
            if (showText) {
                textPaint.setTextAlign(style.getAlign());
                textPaint.setTextSize(style.getTextSize());
                textPaint.setColor(style.getTextColor());
                // The number is truncated, so 99.7 reads 99.
                String text = (int) progress + (style.isPercentSign() ? "%" : "");
                // LEFT and RIGHT keep the text one stroke width inside the edge; CENTER uses the
                // middle of the view.
                float x = style.getAlign() == Paint.Align.LEFT ? half * 2 : style.getAlign() == Paint.Align.RIGHT ? getWidth() - half * 2 : getWidth() / 2f;
                // Shifting by half of descent plus ascent centres the glyphs vertically, since
                // drawText positions text by its baseline.
                canvas.drawText(text, x, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
