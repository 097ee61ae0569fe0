/*
 * Cell for show type "1": adds one picture slot, loaded from the post's first picture URL, on top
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

public class BBSCell1 extends BBSCell{
	public BBSCell1(View view) {
		super(view);
		image0 = (ImageView) view.findViewById(R.id.bbs_image0);
	}

	ImageView image0;
	public ImageLoader.ImageContainer image0Request;

	public void cancelRequest() {
		super.cancelRequest();
		if (image0Request != null) {
			image0Request.cancelRequest();
		}
	}

	public void getInfoFrom(BBS feed) {
		// Loads only when the picture list is non-empty, then falls through to the base fields and
		// avatar via the super call.
		if (feed.getPics_list().size() > 0) {

			image0Request = ImageCacheManager
					.loadImage(
							DataConest.HOST + feed.getPics_list().get(0),
							ImageCacheManager.getImageListener(image0,
									mDefaultImageDrawable, mDefaultImageDrawable, 1));
		}
		super.getInfoFrom(feed);
	}

}
