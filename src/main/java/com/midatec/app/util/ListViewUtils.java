package com.midatec.app.util;

import android.widget.ListView;

/**
 * Scrolls a list back to its top.
 */
public final class ListViewUtils {
    private static final int SMOOTH_ROWS = 10;

    private ListViewUtils() {
    }

    /**
     * Far down the list it first jumps to a few rows from the top, so the smooth scroll that
     * follows stays short.
     */
    public static void smoothScrollListViewToTop(ListView listView) {
        if (listView == null) return;
        if (listView.getFirstVisiblePosition() > SMOOTH_ROWS) {
            listView.setSelection(SMOOTH_ROWS);
        }
        listView.smoothScrollToPosition(0);
    }
}
