/*
 * Flows its visible children in rows. Each child is measured at its natural size and placed left
 * to right with a fixed gap, and a new row starts when the next child would cross the right
 * padding. onMeasure and onLayout run the same wrapping walk, the first to size the group and the
 * second to place the children at their measured sizes, so the two must stay in step. Each child
 * is styled on add with padding and a rounded grey outline.
 */
package com.midatec.app.ui.listview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag labels) out left to right and starts a new row when the next one does
 * not fit; each child added gets padding and a rounded outline.
 */
public class WordWrapView extends ViewGroup {
    private static final int PADDING_HOR_DP = 10;
    private static final int PADDING_VER_DP = 4;
    private static final int SPACING_DP = 8;

    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel; for example, 10 dp at density 1.5 gives (int) 15.5 = 15.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        child.setPadding(dp(PADDING_HOR_DP), dp(PADDING_VER_DP), dp(PADDING_HOR_DP), dp(PADDING_VER_DP));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(12));
        // Keeps the outline at least one pixel wide even where dp(1) would round to 0.
        background.setStroke(Math.max(1, dp(1)), 0xffd0d0d0);
        child.setBackgroundDrawable(background);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit, every child fits on the first row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int spacing = dp(SPACING_DP);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The first child of a row always goes on that row, even when it is wider than the
            // row, so a wide label never leaves an empty row behind.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // The width reaches the right edge of the widest row's last child, without the
            // trailing gap.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // Example: two 40 px labels with an 8 px gap, no padding and AT_MOST 200 give usedWidth
        // 88, so the width is 88.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : Math.min(maxWidth, usedWidth + getPaddingRight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the final width; if it differs from the width onMeasure saw, rows can
        // break in other places than measured.
        int maxWidth = r - l;
        int spacing = dp(SPACING_DP);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
