package com.midatec.app.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A ViewPager that, with an off-screen limit of 0, builds a page only when it becomes the shown
 * page, so a page's fragment never starts while hidden (the stock pager builds the neighbours of
 * the shown page whatever the limit). Pages once shown are kept as usual.
 */
public class NoCacheViewPager extends ViewPager {
    private boolean noCache;

    public NoCacheViewPager(Context context) {
        super(context);
    }

    public NoCacheViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        noCache = limit < 1;
        super.setOffscreenPageLimit(Math.max(1, limit));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(noCache && adapter != null ? new ShownPageAdapter(adapter) : adapter);
    }

    /**
     * Hands the pager a placeholder for each page and asks the real adapter for the page only
     * when the pager makes it the shown one.
     */
    private static class ShownPageAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        private static class Page {
            Object object;
        }

        ShownPageAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return new Page();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            if (page == null) return;
            if (page.object == null) page.object = adapter.instantiateItem(container, position);
            adapter.setPrimaryItem(container, position, page.object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            if (page.object != null) adapter.destroyItem(container, position, page.object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            Page page = (Page) object;
            return page.object != null && adapter.isViewFromObject(view, page.object);
        }

        @Override
        public int getItemPosition(Object object) {
            Page page = (Page) object;
            return page.object == null ? POSITION_NONE : adapter.getItemPosition(page.object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(position);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
