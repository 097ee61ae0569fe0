/*
 * Adds a paging footer to a ListView and installs a LoadNextOnScroll as its own scroll listener.
 * Outside listeners are therefore attached through the two setters that plug into that listener
 * instead of replacing it. When the end of the data rows shows while the footer reports Idle, the
 * listener is asked for the next page, and a true answer switches the footer to Loading. Callers
 * set the footer back through setState once the page has arrived.
 */
package com.midatec.app.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midatec.app.ui.view.LoadingFooter;

/**
 * A list that pages at the bottom: it carries a LoadingFooter and, when the end comes into view
 * while the footer is idle, asks its listener for the next page; a true answer shows Loading.
 */
public class BaseRefreshListView extends ListView {
    public interface OnLoadNextListener {
        boolean onLoadNext();
    }

    private LoadingFooter mLoadingFooter;
    private OnLoadNextListener mLoadNextListener;
    private final LoadNextOnScroll mScroll = new LoadNextOnScroll() {
        @Override
        int tailRows() {
            // Footer rows are not data, so the end counts as reached once the last row before the
            // footers is visible.
            return getFooterViewsCount();
        }

        @Override
        boolean isIdle() {
            return mLoadingFooter.getState() == LoadingFooter.State.Idle;
        }

        @Override
        void loadNext() {
            if (mLoadNextListener != null && mLoadNextListener.onLoadNext()) {
                // A false answer, or no listener, leaves the footer Idle, so the next scroll event
                // asks again.
                mLoadingFooter.setState(LoadingFooter.State.Loading);
            }
        }
    };

    public BaseRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public BaseRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLoadingFooter = new LoadingFooter(context);
        addFooterView(mLoadingFooter.getView());
        super.setOnScrollListener(mScroll);
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        mLoadNextListener = listener;
    }

    public void setOnScrollListenerPauseOn(AbsListView.OnScrollListener listener) {
        mScroll.pauseOnListener = listener;
    }

    public void setOnScrollListener2(AbsListView.OnScrollListener listener) {
        mScroll.scrollListener2 = listener;
    }

    public void setState(LoadingFooter.State state) {
        mLoadingFooter.setState(state);
    }

    public void setState(LoadingFooter.State state, long delayMillis) {
        mLoadingFooter.setState(state, delayMillis);
    }

    public void setVersion(int version) {
        mLoadingFooter.setVersion(version);
    }
}
