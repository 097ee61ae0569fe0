/*
 * View holder for one reply row: binds the author name, avatar, rendered content and a line with
 * the floor number and age from a BBSComment. The activity passed in is used to render the content
 * through LylHtmlView.
 */
package com.midatec.app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBSComment;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.util.StringUtils;

public class BBSCommentCell  {
 	TextView title;
    LinearLayout content;
    ImageView imagezuozhe;
    TextView time;	
    MainActivity activity;
    private static Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
			201, 201, 201));
    
	public BBSCommentCell(View view,MainActivity activity) {	
	 this.activity=activity;
	 title = (TextView) view.findViewById(R.id.comment_title);
     content=(LinearLayout) view.findViewById(R.id.comment_textcontent);
     imagezuozhe = (ImageView) view.findViewById(R.id.comment_imagezuozhe);
     time = (TextView) view.findViewById(R.id.comment_time);
	}
	
	/**
	 * Avatar load for the current row, stopped through cancelRequest before the view is rebound.
	 */
	public ImageLoader.ImageContainer imageRequest;

	public void cancelRequest(){
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}
	}

	public void getInfoFrom(BBSComment feed,int pos){	
		// The avatar is requested only when the URL is non-empty.
		if (StringUtils.isNotEmpty(feed.getUser_info()
				.getUser_avatar_url())) {
			imageRequest = ImageCacheManager
					.loadImage(
							DataConest.HOST
									+ feed.getUser_info()
											.getUser_avatar_url(),
							ImageCacheManager.getImageListener(
									imagezuozhe, mDefaultImageDrawable,
									mDefaultImageDrawable, 2));
		}	
		imagezuozhe.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		title.setText(feed.getUser_info().getUser_name());
		// The content is drawn into the content layout by LylHtmlView on every bind.
		new LylHtmlView(activity,LylHtmlView.zhu85).addFuTsu(activity,feed.getContent(),content);
		// pos comes from the adapter's countdown, giving text such as "17# " followed by the age
		// from dateDiff.
		time.setText(pos+"# "+StringUtils.dateDiff(feed
				.getCreated_on()));
	}
	 	
}
