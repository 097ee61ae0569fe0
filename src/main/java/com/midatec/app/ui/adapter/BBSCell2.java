/*
 * Cell for show type "3": three picture slots, each with its own request field, so cancelRequest
 * can stop all three picture loads plus the avatar load.
 */
package com.midatec.app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBS;
import com.midatec.app.tool.image.ImageCacheManager;

public class BBSCell2 extends BBSCell {
	public BBSCell2(View view) {
		super(view);
		image0 = (ImageView) view.findViewById(R.id.bbs_image0);
		image1 = (ImageView) view.findViewById(R.id.bbs_image1);
		image2 = (ImageView) view.findViewById(R.id.bbs_image2);
	}

	ImageView image0;
	ImageView image1;
	ImageView image2;

	public ImageLoader.ImageContainer image0Request;
	public ImageLoader.ImageContainer image1Request;
	public ImageLoader.ImageContainer image2Request;

	public void cancelRequest() {
		// The avatar load is cancelled through the base class before the three picture loads.
		super.cancelRequest();
		if (image0Request != null) {
			image0Request.cancelRequest();
		}
		if (image1Request != null) {
			image1Request.cancelRequest();
		}
		if (image2Request != null) {
			image2Request.cancelRequest();
		}
	}

	public void getInfoFrom(BBS feed) {
		// The pictures load only when the list holds more than two URLs; with one or two, no
		// picture request is made. Each slot takes the URL at its own index: 0, 1 and 2.
		if (feed.getPics_list().size() > 2) {
			image0Request = ImageCacheManager
					.loadImage(
							DataConest.HOST + feed.getPics_list().get(0),
							ImageCacheManager.getImageListener(image0,
									mDefaultImageDrawable, mDefaultImageDrawable, 1));
			image1Request = ImageCacheManager
					.loadImage(
							DataConest.HOST + feed.getPics_list().get(1),
							ImageCacheManager.getImageListener(image1,
									mDefaultImageDrawable, mDefaultImageDrawable, 1));
			image2Request = ImageCacheManager
					.loadImage(
							DataConest.HOST + feed.getPics_list().get(2),
							ImageCacheManager.getImageListener(image2,
									mDefaultImageDrawable, mDefaultImageDrawable, 1));
		}
		// Base fields and the avatar are filled after the pictures.
		super.getInfoFrom(feed);
	}
}
