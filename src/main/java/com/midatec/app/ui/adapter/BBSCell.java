/*
 * Base view holder for a forum post row: finds the author, time, title and reply-count views and
 * fills them from a BBS. Subclasses add picture slots, override cancelRequest and getInfoFrom, and
 * call these base versions, so the author avatar request is always handled here.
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
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.StringUtils;

public class BBSCell {
    ImageView imagezuozhe;
    TextView time;
    TextView texttitle;
    TextView textzuozhe;
    TextView pinglun;   
	/**
	 * One drawable instance shared by every cell as both placeholder and error image.
	 */
	public static Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
			201, 201, 201));
	    
	public BBSCell(View view) {	
	 imagezuozhe = (ImageView) view.findViewById(R.id.bbs_imagezuozhe);
	 time = (TextView) view.findViewById(R.id.bbs_fabushijian);
     texttitle = (TextView) view.findViewById(R.id.bbs_texttitle);
     textzuozhe = (TextView) view.findViewById(R.id.bbs_textzuozhe);
     pinglun = (TextView) view.findViewById(R.id.bbs_pinglunshu);
	}
	
	/**
	 * Holds the avatar load so cancelRequest can stop it when the view is rebound.
	 */
	public ImageLoader.ImageContainer imagezuozheRequest;

	public void cancelRequest(){
		if (imagezuozheRequest != null) {
			imagezuozheRequest.cancelRequest();
		}
	}

	public void getInfoFrom(BBS feed){
		
		// No request is made for an empty avatar URL: the view goes back to the default drawable,
		// and the previous request field is kept; callers cancel it beforehand.
		if (StringUtils.isNotEmpty(feed.getUser_info()
				.getUser_avatar_url())) {
			imagezuozheRequest = ImageCacheManager
					.loadImage(
							DataConest.HOST
									+ feed.getUser_info()
											.getUser_avatar_url(),
							ImageCacheManager.getImageListener(
									imagezuozhe, mDefaultImageDrawable,
									mDefaultImageDrawable, 2));
		} else {
			imagezuozhe.setImageDrawable(mDefaultImageDrawable);
		}	
		// Shows the time since the last reply, not since the post was created.
		time.setText(StringUtils.dateDiff(feed.getLast_reply_on()));
		texttitle.setText(feed.getSubject());
		textzuozhe.setText(feed.getUser_info().getUser_name());
		// The reply count is followed by the 评论 suffix.
		pinglun.setText(feed.getNum_replies()+"评论");
	}
	 	
}
