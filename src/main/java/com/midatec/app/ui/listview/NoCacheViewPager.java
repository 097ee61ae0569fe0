package com.midatec.app.ui.listview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * A ViewPager that keeps no page off screen when asked for 0, so a page's fragment is built only
 * when it is shown (the stock pager raises a limit below 1 to 1).
 */
public class NoCacheViewPager extends ViewPager {
    public NoCacheViewPager(Context context) {
        super(context);
    }

    public NoCacheViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        if (limit >= 1) {
            super.setOffscreenPageLimit(limit);
            return;
        }
        try {
            Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
            field.setAccessible(true);
            field.setInt(this, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        requestLayout();
    }
}
