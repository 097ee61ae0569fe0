/*
 * Row holder with one picture: on top of the base fields, it loads the feed's first picture into
 * image0 and cancels that download along with the avatar's.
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
 * 单张图cell
 */
public class ToutiaoCell0 extends ToutiaoCell {

    ImageView image0;
    public ImageLoader.ImageContainer image0Request;

    public ToutiaoCell0(View view) {
        super(view);
        image0 = (ImageView) view
                .findViewById(R.id.toutiao_image0);
    }

    @Override
    public void cancelRequest() {
        // The base avatar request is stopped first, then the picture request if one was ever
        // started.
        super.cancelRequest();
        if (image0Request != null) {
            image0Request.cancelRequest();
        }
    }

    @Override
    public void getInfoFrom(TouTiao feed) {
        // Only a feed with at least one picture starts a load. With none, no request is made and
        // image0 is not touched here, while super still fills the text and avatar.
        if (feed.getPics().size() > 0) {
            image0Request = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getPics().get(0),
                            ImageCacheManager.getImageListener(image0,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
        }
        super.getInfoFrom(feed);
    }
}
