/*
 * Tests two pagers with one three-page adapter that counts the pages it builds. NoCacheViewPager
 * with an offscreen limit of 0 builds only the page on screen. AutoScrollViewPager turns one page
 * per interval, wraps from the last page to the first, does nothing while it has no adapter and
 * stops after stopAutoScroll.
 */
package com.midatec.app.ui.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagersTest {
    /**
     * built counts instantiateItem calls, one for each page built.
     */
    private int built;

    /**
     * Each page is a new empty View, and isViewFromObject matches by identity, because
     * instantiateItem returns the view itself.
     */
    private final PagerAdapter threePages = new PagerAdapter() {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            built++;
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Test
    public void noCachePagerBuildsOnlyTheShownPage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NoCacheViewPager pager = new NoCacheViewPager(activity);
        // The stock ViewPager raises limits below 1 to 1. This pager is shown to keep 0, since
        // only the current page is built.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(threePages);
        activity.setContentView(pager);
        ShadowLooper.idleMainLooper();
        assertEquals(1, built);
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // Moving to page 1 builds only that page (1 + 1 = 2), not page 2 beside it.
        assertEquals(2, built);
    }

    @Test
    public void autoScrollTurnsEveryIntervalWrapsAndStops() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        activity.setContentView(pager);
        pager.startAutoScroll(2000);
        // Auto scroll starts before there is an adapter, and one full interval passes without a
        // page change or an error.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS); // no adapter yet: nothing to turn
        pager.setAdapter(threePages);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // From page 2, the last, the next turn goes back to 0.
        assertEquals(0, pager.getCurrentItem());
        pager.stopAutoScroll();
        // Two whole intervals after stopping, the page is still 0.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }
}
