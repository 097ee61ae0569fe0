/*
 * A LoadingFooter whose state switch always shows the no-comments message for END0, whatever the
 * version. It has no NOSEARCH case, so NOSEARCH falls to the default and hides the footer, as
 * Idle, bind and activity do. Like the base class, it ignores repeated states, and once in bind it
 * accepts only activity.
 */
package com.midatec.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.midatec.app.util.ViewUtils;

public class CommentLoadingFooter extends LoadingFooter {

    public CommentLoadingFooter(Context context) {
        super(context);
    }

    public void setState(LoadingFooter.State status) {
        // While bound, only activity can change the state; every other request is dropped.
        if ((mState == LoadingFooter.State.bind) && (status != LoadingFooter.State.activity)) {
            return;
        }
        // Setting the same state again is ignored, so text and fade are not redone.
        if (this.mState == status) {
            return;
        }
        this.mState = status;

        // The footer is shown first; the default case hides it again.
        this.mLoadingFooter.setVisibility(View.VISIBLE);

        switch (status) {
            case Loading:
                mLoadingText.setText("Loading...");
                mLoadingText.setTextColor(ViewUtils.m500);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                mProgress.setVisibility(View.VISIBLE);
                break;
            case END0:
                mLoadingText.setText("暂时无评论，来抢沙发！");
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextColor(0xffd0d0d0);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The fade to full alpha runs only on API 16 and later, where withLayer
                    // exists. The animator starts by itself on the next frame.
                    this.mLoadingText.animate().withLayer().alpha(1).setDuration(this.mAnimationDuration);
                }
                mProgress.setVisibility(View.GONE);
                break;
            case TheEnd:
                mLoadingText.setText("The End");
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setTextColor(0xffd0d0d0);
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.mLoadingText.animate().withLayer().alpha(1).setDuration(this.mAnimationDuration);
                }
                mProgress.setVisibility(View.GONE);
                break;
            default:
                mLoadingFooter.setVisibility(View.GONE);
                break;
        }
    }
}
