/*
 * Draws text with the same justification as AlignTextView: the gaps in each wrapped line are
 * widened to fill the width, but the last line and lines ending in a newline are left alone. Every
 * character is drawn with the view's own paint, so no per-character styling is applied. It can be
 * inflated from XML through the AttributeSet constructor.
 */
package com.midatec.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FutsuAlignTextView extends TextView {

    public FutsuAlignTextView(Context context) {
        super(context);
        setTextIsSelectable(false);
    }

    public FutsuAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextIsSelectable(false);

    }


    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Layout layout = getLayout();
        assert layout != null;

        int lineCount = layout.getLineCount();
        // Text width inside the left and right compound padding.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int drawSpacingX = getCompoundPaddingLeft();

        CharSequence charSequence = getText();

        // 遍历所有的行
        for (int line = 0; line < lineCount; line++) {

            int len = charSequence.length();
            int lineMaxY = layout.getLineTop(line + 1);
            // Baseline: the next line's top minus this line's descent.
            int baseLineY = lineMaxY - layout.getLineDescent(line);
            int lineStartPos = layout.getLineStart(line);
            int lineEndPos;
            // The last line runs to the end of the text instead of to getLineEnd.
            if (line == lineCount - 1) {
                lineEndPos = len;
            } else {
                lineEndPos = layout.getLineEnd(line);
            }

            // Empty lines, and lines with nothing visible, are skipped.
            if (lineEndPos == lineStartPos) {
                continue;
            }

            int visibleEndPos = layout.getLineVisibleEnd(line);
            if (visibleEndPos == lineStartPos) {
                continue;
            }

            float sumWidth = Layout.getDesiredWidth(charSequence, lineStartPos, lineEndPos, layout.getPaint());
            float offsetWidth = width - sumWidth;
            int offsetCount = (lineEndPos - lineStartPos - 1);

            // Example: width 200, line width 180 and 5 characters give 4 gaps of 5 px extra each.
            float interval = offsetWidth / offsetCount;

            // 最后一行不拉伸字间距
            if (lineEndPos == len) {
                interval = 0;
            } else if (charSequence.charAt(lineEndPos - 1) == '\n') {
                // 以换行符结束的行不拉伸字间距
                interval = 0;
            }

            for (int i = lineStartPos; i < lineEndPos; i++) {
                String letter = String.valueOf(charSequence.charAt(i));
                // x is the width of the characters already drawn on the line plus one interval for
                // each earlier gap.
                float offsetX = Layout.getDesiredWidth(charSequence, lineStartPos, i, layout.getPaint()) + (i - lineStartPos) * interval;

                canvas.drawText(letter, offsetX + drawSpacingX, baseLineY, paint);
            }

        }
    }
}
