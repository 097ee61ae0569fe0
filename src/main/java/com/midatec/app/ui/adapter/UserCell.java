/*
 * View holder for a user row. It shows the user name, loads the avatar, and wires the delete icon.
 * Tapping the icon opens a confirmation dialog, and confirming removes that user's subscription
 * through SubCollUtils. The avatar request is kept so the adapter can cancel it before rebinding.
 */
package com.midatec.app.ui.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.User;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.ViewUtils;

public class UserCell {
	/**
	 * Pending avatar load. cancelRequest stops it when the row is reused.
	 */
	public ImageLoader.ImageContainer imagezuozheRequest;
	TextView zuozhe;
	ImageView imagezuozhe, cha;
	MainActivity activity;

	public UserCell(View convertView, MainActivity activity) {
		zuozhe = (TextView) convertView.findViewById(R.id.toutiao_textzuozhe);
		imagezuozhe = (ImageView) convertView.findViewById(R.id.toutiao_imagezuozhe);
		cha = (ImageView) convertView.findViewById(R.id.tag_cha);
		this.activity = activity;

	}

	public void cancelRequest() {

		if (imagezuozheRequest != null) {
			imagezuozheRequest.cancelRequest();
		}
	}

	public void getInfoFrom(final User feed) {

		// An avatar is loaded only when the URL is non-null. The full URL is the host constant
		// followed by the stored path.
		if (feed.getUser_avatar_url() != null)
			imagezuozheRequest = ImageCacheManager.loadImage(DataConest.HOST + feed.getUser_avatar_url(),
					ImageCacheManager.getImageListener(imagezuozhe, ViewUtils.mDefaultImageDrawable,
							ViewUtils.mDefaultImageDrawable, 2));

		zuozhe.setText(feed.getUser_name());
		// The click handler reads the user back from this tag, so it acts on the user most
		// recently bound to the row.
		cha.setTag(feed);
		cha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final User user = (User) v.getTag();
				new AlertDialog.Builder(activity).setTitle("一瓢提示").setMessage("确定要删除此订阅")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming shows the toast first and then deletes the
								// subscription by user id.
								activity.toastText("已经取消订阅");
								SubCollUtils.delToutiaoUserSub(user.getUser_id());
							}
						}).setNegativeButton("返回", new DialogInterface.OnClickListener() {

							// The negative button does nothing beyond the dialog closing itself.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();

			}
		});
	}
}
