/*
 * Pages through the adapter automatically. startAutoScroll posts a runnable that moves one page
 * forward, wrapping to the first, and reposts itself every interval until stopAutoScroll clears
 * the flag and removes it. Touch dispatch keeps a touching flag that makes the runnable skip its
 * turn but still repost, so the timer keeps running while the user holds the pager.
 */
package com.midatec.app.ui.listview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page (wrapping to the first) every interval while started,
 * and waits while the user is touching it.
 */
public class AutoScrollViewPager extends ViewPager {
    private int interval;
    private boolean autoScroll;
    private boolean touching;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With an empty or missing adapter the page does not move, which also keeps the modulo
            // below from dividing by zero.
            if (!touching && adapter != null && adapter.getCount() > 0) {
                // Example: with 3 pages, page 2 goes to (2 + 1) % 3 = 0, the first page.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            if (autoScroll) postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        // Removing first keeps repeated starts from queuing a second chain of runnables.
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }
}
