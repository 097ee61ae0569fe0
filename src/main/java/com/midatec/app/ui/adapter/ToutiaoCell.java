/*
 * Base view holder for a news row: it finds the shared title, author, avatar, time, comment-count
 * and hot-marker views, fills them from a TouTiao, and tracks the avatar download so it can be
 * cancelled. Subclasses add picture views. They cancel their own requests after calling
 * super.cancelRequest, and start their picture loads before calling super.getInfoFrom.
 */
package com.midatec.app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.StringUtils;

/**
 * cell的父节点
 */
public class ToutiaoCell {
    public TextView title;
    /**
     * Opaque light grey, shared by every cell as the placeholder drawable.
     */
    public static Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));
    /**
     * Kept so cancelRequest can stop the avatar download when the row is rebound.
     */
    public ImageLoader.ImageContainer imagezuozheRequest;
    ImageView imagezuozhe;
    TextView zuozhe;
    TextView duojiu;
    TextView pinglun;
    TextView hot;

    public ToutiaoCell(View view) {
        title = (TextView) view.findViewById(R.id.toutiao_texttitle);
        zuozhe = (TextView) view.findViewById(R.id.toutiao_textzuozhe);
        imagezuozhe = (ImageView) view
                .findViewById(R.id.toutiao_imagezuozhe);
        duojiu = (TextView) view
                .findViewById(R.id.toutiao_fabushijian);
        pinglun = (TextView) view
                .findViewById(R.id.toutiao_pinglunshu);
        hot = (TextView) view.findViewById(R.id.textview_hot);
    }

    /**
     * 取消下载
     */
    public void cancelRequest() {
        // Null before the first avatar download; afterwards it holds the last request started.
        if (imagezuozheRequest != null) {
            imagezuozheRequest.cancelRequest();
        }
    }

    /**
     * 1.加载作者头像 2.加载标题 3.加载作者名字 4.加载热度 5.加载发布时间 6.加载评论数
     */
    public void getInfoFrom(TouTiao feed) {
        // getUser_info must be non-null here. A null avatar path shows the grey drawable directly;
        // otherwise HOST is prefixed to the path and the grey drawable is passed in both
        // placeholder slots.
        if (feed.getUser_info().getUser_avatar_url() != null) {
            imagezuozheRequest = ImageCacheManager
                    .loadImage(
                            DataConest.HOST
                                    + feed.getUser_info().getUser_avatar_url(),
                            ImageCacheManager.getImageListener(imagezuozhe,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    2));
        } else {
            imagezuozhe.setImageDrawable(mDefaultImageDrawable);
        }
        title.setText(feed.getTitle());
        zuozhe.setText(feed.getUser_info().getUser_name());
        // The hot marker shows only when pub_mktime equals Integer.MAX_VALUE; any other value
        // hides it.
        if (feed.getPub_mktime() == Integer.MAX_VALUE) {
            hot.setVisibility(View.VISIBLE);
        } else {
            hot.setVisibility(View.GONE);
        }
        duojiu.setText(StringUtils.dateDiff(feed.getPub_time()));
        // A comment count of 12 shows as 12评论.
        pinglun.setText(feed.getComment_num() + "评论");
    }
}
