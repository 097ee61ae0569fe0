/*
 * Binds one game comment into a reused row view: the constructor looks up the avatar, content
 * container, date and user-name views once, and getInfoFrom fills them from a GameComment each
 * time the row is reused. The avatar is fetched through ImageCacheManager and the pending request
 * is kept in imageRequest. The owner can then call cancelRequest before rebinding, so a slow
 * earlier download does not land in the reused view.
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
import com.midatec.app.mobel.GameComment;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.util.StringUtils;

public class GameCommentCell {
	MainActivity activity;
	LinearLayout content;
	ImageView image;
	TextView date;
	TextView userName;
	/**
	 * Static, so one opaque light-grey drawable is shared by every instance as both the
	 * placeholder and the error image.
	 */
	private static Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));
	/**
	 * Handle of the last avatar load; it stays null until a non-empty avatar path has been bound.
	 */
	public ImageLoader.ImageContainer imageRequest;

	public GameCommentCell(View comment_content, MainActivity activity) {
		this.activity = activity;
		content = (LinearLayout) comment_content
				.findViewById(R.id.game_topic_item_content);
		image = (ImageView) comment_content
				.findViewById(R.id.game_topic_item_image);
		date = (TextView) comment_content
				.findViewById(R.id.game_topic_item_date);
		userName = (TextView) comment_content
				.findViewById(R.id.game_topic_item_user_name);
	}

	public void cancelRequest() {
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}

	}

	public void getInfoFrom(GameComment feed) {
		// An empty avatar path skips the request and shows the grey placeholder, so a recycled row
		// keeps no earlier avatar.
		if (!feed.getUser_gravatar().isEmpty()) {
			imageRequest = ImageCacheManager.loadImage(DataConest.HOST
					+ feed.getUser_gravatar(), ImageCacheManager.getImageListener(image,
					mDefaultImageDrawable, mDefaultImageDrawable, 2));
		} else {
			image.setImageDrawable(mDefaultImageDrawable);
		}

		// The comment text goes into the content container, in place of the earlier row's, as
		// CommentCell fills its own.
		new LylHtmlView(activity, LylHtmlView.zhu85).addFuTsu(activity, feed.getContent(), content);

		// Shows the creation time through StringUtils.dateDiff rather than as the raw value.
		date.setText(StringUtils.dateDiff(feed.getCreated_on()));
		userName.setText(feed.getUser_name());

		// Returning false reports the long click as not handled, so the event is left to other
		// handlers.
		image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

	}

}
