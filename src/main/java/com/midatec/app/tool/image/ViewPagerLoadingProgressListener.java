/*
 * Maps each progress callback onto the wheel as 360 × current / total degrees.
 */
package com.midatec.app.tool.image;

import android.view.View;

import com.midatec.app.ui.anim.ProgressWheel;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

/**
 * Turns a pager image's download progress into the wheel's 0..360 degrees.
 */
public class ViewPagerLoadingProgressListener implements ImageLoadingProgressListener {
    ProgressWheel progress;

    public ViewPagerLoadingProgressListener(ProgressWheel progress) {
        this.progress = progress;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // A zero total, meaning the size is unknown, is skipped. Long math keeps 360 × current
        // from overflowing; e.g. 512 of 1024 bytes gives 180.
        if (total != 0) progress.setProgress((int) (360L * current / total));
    }
}
