/*
 * Cell for show type "0": adds one picture slot, loaded from the post's first picture URL, on top
 * of the base author fields.
 */
package com.midatec.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.image.ImageCacheManager;

public class BBSCell0 extends BBSCell{
	public BBSCell0(View view) {
		super(view);
		image0 = (ImageView) view.findViewById(R.id.bbs_image0);
	}
    
	ImageView image0;
    public ImageLoader.ImageContainer image0Request;
   
    public void cancelRequest(){
    	// The base class cancels the avatar load first, then this cell's picture load is
    	// cancelled.
    	super.cancelRequest();
    	if (image0Request != null) {
			image0Request.cancelRequest();
		}
	}
    
    public void getInfoFrom(BBS feed){
  		// A picture request is made only when the post has at least one picture; the super call
  		// fills the base fields afterwards.
  		if (feed.getPics_list().size() > 0) {
  			image0Request = ImageCacheManager.loadImage(DataConest.HOST+feed.getPics_list().get(0),
  					ImageCacheManager.getImageListener(image0, mDefaultImageDrawable,
							mDefaultImageDrawable, 1));
  		}
  		super.getInfoFrom(feed);
  	}
	
}
