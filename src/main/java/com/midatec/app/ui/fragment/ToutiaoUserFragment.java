/*
 * Lists one user's posts under a header showing that user's name, description and avatar.
 * newInstance stores the user in the shared FragmentUtils.toutiaoUser field and builds the key
 * "user <id>" and the URL from the user id. readHeadView reads the user back from that field when
 * the list is set up. Paging follows the same max_time and since_time scheme as the date feed,
 * using response and error listeners inherited from ToutiaoFragment.
 */
package com.midatec.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.mobel.User;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.ViewUtils;

public class ToutiaoUserFragment extends ToutiaoFragment{
    private String url;
    private User user;
    public static ToutiaoUserFragment newInstance(User user){
        // readHeadView later reads this shared field rather than the argument, so the header shows
        // whichever user was stored last.
        FragmentUtils.toutiaoUser=user;
        ToutiaoUserFragment fragment=new ToutiaoUserFragment();
        fragment.dataparma="user "+user.getUser_id();
        fragment.url= DataConest.TOUTIAOUSER+user.getUser_id()+"/";
        return fragment;
    }

    @Override
    protected void lazyLoad() {
        // The header is added before the parent's setup runs, so it sits above the list items.
        mListView.addHeaderView(readHeadView(inflater));
        super.lazyLoad();
    }
    private View readHeadView(LayoutInflater inflater){
        user= FragmentUtils.toutiaoUser;
        View contentView = inflater.inflate(R.layout.listview_head_user, null);
        TextView textView=(TextView) contentView.findViewById(R.id.head_textzuozhe);
        textView.setText(user.getUser_name());
        TextView textView2=(TextView) contentView.findViewById(R.id.head_textzuozhedes);
        // An empty description falls back to fixed placeholder text.
        if(StringUtils.isNotEmpty(user.getUser_description())) {
            textView2.setText(user.getUser_description());
        }else{
            textView2.setText("一瓢用户");
        }
        ImageView imageView=(ImageView) contentView.findViewById(R.id.head_imagezuozhe);
        // The avatar path is appended to DataConest.HOST. The default drawable is shown both while
        // loading and on error.
        ImageCacheManager
                .loadImage(
                        DataConest.HOST + user.getUser_avatar_url(),
                        ImageCacheManager.getImageListener(
                                imageView,
                                ViewUtils.mDefaultImageDrawable,
                                ViewUtils.mDefaultImageDrawable, 2));
        return contentView;
    }

    /**
     * Same URL rule as the date feed: mMax1 above zero adds ?max_time, otherwise the bare user URL
     * is used.
     */
    @Override
    protected void refreshDataURL() {
        String tUrl;
        if(mMax1>0){
            tUrl=url+"?max_time="+mMax1;
        }else{
            tUrl =url;
        }
        executeRequest(
                new GsonRequest<TouTiao.TouTiaoRequestData>(tUrl, TouTiao.TouTiaoRequestData.class, responseListener("pre"), errorListener()));
    }

    /**
     * mSince1 above zero adds ?since_time, otherwise the bare user URL is used.
     */
    @Override
    protected void nextDataURL() {
        String tUrl;
        if(mSince1>0){
            tUrl=url+"?since_time="+mSince1;
        }else{
            tUrl =url;
        }
        executeRequest(
                new GsonRequest<TouTiao.TouTiaoRequestData>(tUrl, TouTiao.TouTiaoRequestData.class, responseListener("next"), errorListener()));
    }


}
