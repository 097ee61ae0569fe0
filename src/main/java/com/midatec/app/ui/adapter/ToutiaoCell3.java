/*
 * Row holder with three pictures: it finds image0 to image2, loads the feed's first three pictures
 * into them, and cancels all three downloads plus the avatar's before the row is reused.
 */
package com.midatec.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.image.ImageCacheManager;

/**
 * 三张图
 */
public class ToutiaoCell3 extends ToutiaoCell {
    ImageView image0;
    public ImageLoader.ImageContainer image0Request;

    ImageView image1;
    public ImageLoader.ImageContainer image1Request;

    ImageView image2;
    public ImageLoader.ImageContainer image2Request;

    /**
     * All three image views are looked up once here. The layout must define toutiao_image0 through
     * toutiao_image2, since findViewById returns null for a missing id.
     */
    public ToutiaoCell3(View view) {
        super(view);
        image0 = (ImageView) view
                .findViewById(R.id.toutiao_image0);
        image1 = (ImageView) view
                .findViewById(R.id.toutiao_image1);
        image2 = (ImageView) view
                .findViewById(R.id.toutiao_image2);
    }

    @Override
    public void cancelRequest() {
        // Cancels the avatar first through super, then each picture request that has been started.
        // The null checks cover a cell only ever bound to feeds with fewer than three pictures.
        super.cancelRequest();
        if (image0Request != null) {
            image0Request.cancelRequest();
        }
        if (image1Request != null) {
            image1Request.cancelRequest();
        }
        if (image2Request != null){
            image2Request.cancelRequest();
        }
    }

    @Override
    public void getInfoFrom(TouTiao feed) {
        // All or nothing: three or more pictures load indexes 0, 1 and 2. With five pictures the
        // last two are ignored, and with two, none are loaded.
        if (feed.getPics().size() > 2) {
            image0Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(0),
                            ImageCacheManager.getImageListener(image0,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
            image1Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(1),
                            ImageCacheManager.getImageListener(image1,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
            // Third picture, index 2.
            image2Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(2),
                            ImageCacheManager.getImageListener(image2,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
        }
        // Text, time, comment count and avatar come from the base class after the picture loads
        // are started.
        super.getInfoFrom(feed);
    }
}
