/*
 * Binds a news row whose layout has a video cover. It starts loading the cover into the first
 * image view, then passes the rest of the binding to the base cell.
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

// 带视频封面的条目
public class ToutiaoCell6 extends ToutiaoCell {

    /**
     * Handle of the cover load still in flight. It is kept so that cancelRequest can stop it
     * before the row is bound to another item.
     */
    public ImageLoader.ImageContainer imagevideoRequest;

    ImageView imagevideo;

    public ToutiaoCell6(View convertView) {
        super(convertView);

        imagevideo = (ImageView) convertView.findViewById(R.id.toutiao_image0);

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


        // The adapter picks this cell only when video_arg is non-null and has a non-empty cid, so
        // video_arg is not null here. An empty cover path starts no load. Otherwise the URL is the
        // host constant followed by the cover path.
        if (StringUtils.isNotEmpty(feed.getVideo_arg().getCover())) {

            imagevideoRequest = ImageCacheManager.loadImage(DataConest.HOST + feed.getVideo_arg().getCover(), ImageCacheManager.getImageListener(imagevideo, mDefaultImageDrawable, mDefaultImageDrawable, 1));
        }

        // Base binding runs after the cover request has been started.
        super.getInfoFrom(feed);

    }
}
