/*
 * When an image finishes loading, hides its progress wheel and, if a PhotoViewAttacher was given,
 * calls update so the zoom handling follows the new bitmap.
 */
package com.midatec.app.tool.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.midatec.app.ui.anim.ProgressWheel;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerLoadingListener extends SimpleImageLoadingListener {
    PhotoViewAttacher attacher;
    ProgressWheel progress;

    public ViewPagerLoadingListener(PhotoViewAttacher attacher,ProgressWheel progress) {
        this.attacher = attacher;
        this.progress = progress;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progress.setVisibility(View.GONE);
        // The attacher may be null; the progress wheel is always hidden.
        if (attacher != null) {
            attacher.update();
        }
    }
}
