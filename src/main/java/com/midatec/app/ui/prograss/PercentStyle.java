/*
 * Holds the percent-text settings SquareProgressBar reads each time it draws. Alignment, text size
 * and whether a "%" follows the number are fixed at construction, while the colour can be changed
 * afterwards.
 */
package com.midatec.app.ui.prograss;

import android.graphics.Paint;

/**
 * How a SquareProgressBar writes its percent text: alignment, size, colour and the "%" sign.
 */
public class PercentStyle {
    private Paint.Align align;
    private float textSize;
    private boolean percentSign;
    /**
     * Opaque black in ARGB, used until setTextColor is called.
     */
    private int textColor = 0xff000000;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isPercentSign() {
        return percentSign;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
