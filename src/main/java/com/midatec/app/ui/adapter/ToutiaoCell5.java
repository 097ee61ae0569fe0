/*
 * Row holder for a video entry: it loads the video's cover into the single picture view and
 * cancels that download with the avatar's.
 */
package com.midatec.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.StringUtils;

/**
 * 单张图cell视频
 */
public class ToutiaoCell5 extends ToutiaoCell {
    ImageView imagevideo;
    public ImageLoader.ImageContainer imagevideoRequest;

    public ToutiaoCell5(View view) {
        super(view);
        // The cover goes into the view with id toutiao_image0, the same id the one-picture layouts
        // use.
        imagevideo = (ImageView) view
                .findViewById(R.id.toutiao_image0);
    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
        if (imagevideoRequest != null) {
            imagevideoRequest.cancelRequest();
        }
    }

    @Override
    public void getInfoFrom(TouTiao feed) {
        //加载图片
        if (StringUtils.isNotEmpty(feed.getVideo_arg().getCover())) {
            imagevideoRequest = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getVideo_arg().getCover(),
                            ImageCacheManager.getImageListener(imagevideo,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    1));
        }
        // super runs afterwards, so the avatar and text are filled last.
        super.getInfoFrom(feed);
    }
}
