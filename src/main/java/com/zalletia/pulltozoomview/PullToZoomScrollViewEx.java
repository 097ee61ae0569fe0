/*
 * Builds a ScrollView holding a vertical container whose first child is a header frame, with the
 * zoom view under the header view, and whose later child is the content. A touch listener on the
 * scroll view reads drags. While the page is at the top, a downward drag grows the header frame by
 * half the distance beyond its resting height and consumes the event, and the release animates it
 * back over 200 ms. The resting height comes from setHeaderLayoutParams or, failing that, from the
 * frame's own height on first use. When parallax is on, scroll changes shift the zoom view by half
 * the scroll.
 */
package com.zalletia.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page with a header over a zoomable background: pulling down at the top enlarges the
 * header (and so the background image), releasing springs it back, and scrolling moves the
 * background at half speed.
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {
    /**
     * Divides finger travel, so a 100 px drag enlarges the header by 50 px.
     */
    private static final float FRICTION = 2.0f;
    private final InternalScrollView mRootView;
    private final LinearLayout mRootContainer;
    private final FrameLayout mHeaderContainer;
    private View mHeaderView;
    private View mZoomView;
    private View mContentView;
    private int mHeaderHeight;
    private boolean isZooming;
    private boolean isParallax = true;
    private boolean isZoomEnabled = true;
    private boolean isHideHeader;
    /**
     * -1 marks that no drag start is recorded; a MOVE without a preceding DOWN takes its own
     * position as the start.
     */
    private float mLastMotionY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRootView = new InternalScrollView(context);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(VERTICAL);
        mHeaderContainer = new FrameLayout(context);
        mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.addView(mRootContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPull(event);
            }
        });
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        updateHeaderView();
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
        updateHeaderView();
    }

    public void setScrollContentView(View contentView) {
        if (mContentView != null) mRootContainer.removeView(mContentView);
        mContentView = contentView;
        // A view can have only one parent, so it is taken out of any earlier parent before being
        // added.
        if (contentView.getParent() instanceof ViewGroup) ((ViewGroup) contentView.getParent()).removeView(contentView);
        mRootContainer.addView(contentView);
    }

    /**
     * Sets the header's resting size; it may come after the views are set.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // WRAP_CONTENT and MATCH_PARENT are negative, so with them baseHeight falls back to the
        // laid-out height.
        mHeaderHeight = layoutParams.height;
        mHeaderContainer.setLayoutParams(layoutParams);
    }

    private void updateHeaderView() {
        // The zoom view goes in first, so the header view draws above it.
        mHeaderContainer.removeAllViews();
        if (mZoomView != null) {
            detach(mZoomView);
            mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mHeaderView != null) {
            detach(mHeaderView);
            mHeaderContainer.addView(mHeaderView);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private boolean onPull(MotionEvent event) {
        // Returning false hands the event on to the scroll view's own handling.
        if (!isZoomEnabled || isHideHeader) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = event.getY();
                // DOWN is not consumed, so the scroll view can still start a normal scroll.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mLastMotionY < 0) mLastMotionY = event.getY();
                // Distance is measured from the DOWN point, not from the previous MOVE, so the
                // header height follows the finger directly.
                float pulled = (event.getY() - mLastMotionY) / FRICTION;
                if (mRootView.getScrollY() == 0 && pulled > 0) {
                    isZooming = true;
                    setHeaderHeight(baseHeight() + (int) pulled);
                    return true;
                }
                // Dragging back above the start point, or moving once the page has scrolled, snaps
                // the header to its resting height and hands scrolling back to the scroll view.
                if (isZooming) {
                    setHeaderHeight(baseHeight());
                    isZooming = false;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastMotionY = -1;
                if (isZooming) {
                    // Animates from the current, enlarged height back to the resting height.
                    smoothScrollToTop();
                    isZooming = false;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private int baseHeight() {
        // Caches the first positive height; before the frame is laid out getHeight is 0, and the
        // lookup repeats on the next call.
        if (mHeaderHeight <= 0) mHeaderHeight = mHeaderContainer.getHeight();
        return mHeaderHeight;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        // A new layout-params height re-lays out the frame and its MATCH_PARENT zoom view, and
        // this is what enlarges the image.
        params.height = height;
        mHeaderContainer.setLayoutParams(params);
    }

    private void smoothScrollToTop() {
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), baseHeight());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean isHideHeader() {
        return isHideHeader;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    /**
     * The view has no styled attributes of its own.
     */
    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    @Override
    public ScrollView getPullRootView() {
        return mRootView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    private class InternalScrollView extends ScrollView {
        InternalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Moving the zoom view down by half the scroll makes it move at half speed; negative
            // scroll positions are ignored.
            if (isParallax && mZoomView != null && t >= 0) mZoomView.setTranslationY(t / 2f);
        }
    }
}
