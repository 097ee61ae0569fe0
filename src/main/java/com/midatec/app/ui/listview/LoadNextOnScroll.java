package com.midatec.app.ui.listview;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The scroll listener a paging list or grid installs on itself: it hands every event on to the
 * image-pause listener and to a second listener, and asks for the next page when the last
 * of its data rows comes into view while the paging state is idle.
 */
abstract class LoadNextOnScroll implements AbsListView.OnScrollListener {
    AbsListView.OnScrollListener pauseOnListener;
    AbsListView.OnScrollListener scrollListener2;

    /** Rows after the data rows (footers) that need not be visible for the end to count. */
    abstract int tailRows();

    abstract boolean isIdle();

    abstract void loadNext();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pauseOnListener != null) pauseOnListener.onScrollStateChanged(view, scrollState);
        if (scrollListener2 != null) scrollListener2.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pauseOnListener != null) pauseOnListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener2 != null) scrollListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Headers are no data rows: a list of its header and footer alone (its first page still on
        // the way) has no end to page from.
        int headRows = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        if (visibleItemCount > 0 && totalItemCount - tailRows() > headRows
                && firstVisibleItem + visibleItemCount >= totalItemCount - tailRows() && isIdle()) {
            loadNext();
        }
    }
}
