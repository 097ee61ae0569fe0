/*
 * Row holder with two pictures: it loads the feed's first two pictures into image0 and image1, and
 * cancels both downloads along with the avatar's when the row is rebound.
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
 * 两张图
 */
public class ToutiaoCell2 extends ToutiaoCell {
    ImageView image0;
    public ImageLoader.ImageContainer image0Request;

    ImageView image1;
    public ImageLoader.ImageContainer image1Request;

    public ToutiaoCell2(View view) {
        super(view);
        image0 = (ImageView) view
                .findViewById(R.id.toutiao_image0);
        image1 = (ImageView) view
                .findViewById(R.id.toutiao_image1);
    }

    @Override
    public void cancelRequest() {
        // Each request field is checked on its own, since either may be null before the first
        // bind.
        super.cancelRequest();
        if (image0Request != null) {
            image0Request.cancelRequest();
        }
        if (image1Request !=null){
            image1Request.cancelRequest();
        }
    }

    @Override
    public void getInfoFrom(TouTiao feed) {
        // Both pictures load only when the list holds at least two. With exactly one picture
        // neither loads, so the cell never starts a single download in this two-image layout.
        if (feed.getPics().size() > 1) {
            image0Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(0),
                            ImageCacheManager.getImageListener(image0,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));

            // The second picture, index 1, is also prefixed with HOST and uses the grey
            // placeholder.
            image1Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(1),
                            ImageCacheManager.getImageListener(image1,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
        }
        // Base fields are filled after the picture loads start.
        super.getInfoFrom(feed);
    }
}
