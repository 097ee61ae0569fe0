/*
 * Draws its text one character at a time, with extra space between characters so each wrapped line
 * fills the width. The last line and any line ending in a newline keep natural spacing. Each
 * character gets its own paint, styled from lylSeqs by its index plus start.
 */
package com.midatec.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.midatec.app.tool.web.LylSeqs;
import com.midatec.app.tool.web.LylStyle;

public class AlignTextView extends TextView {
    int start;
    private Paint newPaint;
    LylSeqs lylSeqs;

    public AlignTextView(Context context, LylSeqs lylSeq, int start) {
        super(context);

        setTextIsSelectable(false);
        lylSeqs = lylSeq;
        this.start = start;
        // Lets clickable spans in the text receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());

    }


    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Layout layout = getLayout();
        assert layout != null;

        int lineCount = layout.getLineCount();
        // Width available for text, excluding left and right compound padding.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int drawSpacingX = getCompoundPaddingLeft();

        CharSequence charSequence = getText();

        // 遍历所有的行
        for (int line = 0; line < lineCount; line++) {

            int len = charSequence.length();
            int lineMaxY = layout.getLineTop(line + 1);
            // The baseline is the next line's top minus this line's descent.
            int baseLineY = lineMaxY - layout.getLineDescent(line);
            int lineStartPos = layout.getLineStart(line);
            int lineEndPos;
            if (line == lineCount - 1) {
                lineEndPos = len;
            } else {
                lineEndPos = layout.getLineEnd(line);
            }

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

            // Example: width 300, line width 270 and 11 characters give 10 gaps, so 3 px of extra
            // space is added per gap.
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
                // x is the measured width of the characters before i plus one interval per earlier
                // gap. The prefix is measured again for each character.
                float offsetX = Layout.getDesiredWidth(charSequence, lineStartPos, i, layout.getPaint()) + (i - lineStartPos) * interval;
                canvas.drawText(letter, offsetX + drawSpacingX, baseLineY, getNewPaint(paint, i));
            }

        }
    }

    /**
     * Copies the shared paint for each character so style changes do not carry over to other
     * characters. The style is looked up at start + j. Its flags are ORed in, its color replaces
     * the text color and its typeface style is applied.
     */
    public Paint getNewPaint(TextPaint paint, int j) {
        TextPaint newPaint = new TextPaint(paint);
        LylStyle style =lylSeqs.findS(start+j);
        newPaint.setFlags(newPaint.getFlags() | style.toFlags());
        newPaint.setColor(style.color);
        newPaint.setTypeface(Typeface.create(newPaint.getTypeface(), style.toTypeface()));

        return newPaint;
    }
}
