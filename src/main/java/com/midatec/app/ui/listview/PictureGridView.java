/*
 * Pages a GridView the way BaseRefreshListView pages a list, but with no footer. The paging state
 * lives in mState, and the LoadNextOnScroll installed in each constructor counts no tail rows, so
 * the next page is asked for when the last cell is visible. A true answer from the listener moves
 * the state to Loading, which blocks further requests until a caller sets it back to Idle with
 * setState.
 */
package com.midatec.app.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.midatec.app.ui.view.LoadingFooter;

/**
 * The grid form of BaseRefreshListView: a grid has no footer rows, so it keeps the paging state
 * itself and asks for the next page only from Idle when the last cell comes into view.
 */
public class PictureGridView extends GridView {
    public interface OnLoadNextListener {
        boolean onLoadNext();
    }

    private LoadingFooter.State mState = LoadingFooter.State.Idle;
    private OnLoadNextListener mLoadNextListener;
    private final LoadNextOnScroll mScroll = new LoadNextOnScroll() {
        @Override
        int tailRows() {
            return 0;
        }

        @Override
        boolean isIdle() {
            return mState == LoadingFooter.State.Idle;
        }

        @Override
        void loadNext() {
            if (mLoadNextListener != null && mLoadNextListener.onLoadNext()) {
                mState = LoadingFooter.State.Loading;
            }
        }
    };

    public PictureGridView(Context context) {
        super(context);
        super.setOnScrollListener(mScroll);
    }

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mScroll);
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        mLoadNextListener = listener;
    }

    public void setOnScrollListenerPauseOn(AbsListView.OnScrollListener listener) {
        mScroll.pauseOnListener = listener;
    }

    public void setState(LoadingFooter.State state) {
        mState = state;
    }

    /**
     * The delayed change is not cancelled by a later direct setState and lands when its delay runs
     * out.
     */
    public void setState(final LoadingFooter.State state, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delayMillis);
    }
}
