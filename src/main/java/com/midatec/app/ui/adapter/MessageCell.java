/*
 * Binds one MessageModel into a message row and turns a tap on it into navigation to the item the
 * message belongs to. getInfoFrom stores the model and type, loads the author avatar, and renders
 * the HTML content into the content container. It then attaches the shared click listener to the
 * whole-row area and to each child the content produced. The listener reads the stored fields at
 * click time, so it follows the most recently bound message.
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
import com.midatec.app.mobel.MessageModel;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.ui.fragment.BBSContentFragment;
import com.midatec.app.ui.fragment.GameContentFragment;
import com.midatec.app.ui.fragment.ToutiaoContentFragment;
import com.midatec.app.ui.fragment.ToutiaoVideoContentFragment;
import com.midatec.app.util.StringUtils;

public class MessageCell {
	/**
	 * Set by getInfoFrom; it is null until the first bind, and the click listener does nothing
	 * while it is.
	 */
	MessageModel feed;
	MainActivity activity;
	TextView title;
	LinearLayout content;
	ImageView imagezuozhe;
	TextView time;
	TextView username;
	LinearLayout zenbu;
	public ImageLoader.ImageContainer imageRequest;
	private static Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));
	/**
	 * Row kind from the adapter: 1 and 3 are handled explicitly, and every other value falls to
	 * the Toutiao branch.
	 */
	int type;

	public MessageCell(View view, MainActivity activity) {
		this.activity = activity;
		title = (TextView) view.findViewById(R.id.comment_title);
		content = (LinearLayout) view.findViewById(R.id.comment_textcontent);
		imagezuozhe = (ImageView) view.findViewById(R.id.comment_imagezuozhe);
		time = (TextView) view.findViewById(R.id.comment_time);
		username = (TextView) view.findViewById(R.id.user_name);
		zenbu = (LinearLayout) view.findViewById(R.id.message_zenbu);
	}

	public void cancelRequest() {
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}

	}

	public void getInfoFrom(MessageModel feed,int type) {
		this.feed = feed;
		this.type = type;
			// An empty avatar URL skips loading and shows the default image in place of the row's
			// previous one.
			if (StringUtils.isNotEmpty(feed.getUser_info().getUser_avatar_url())) {
				imageRequest = ImageCacheManager.loadImage(DataConest.HOST+feed.getUser_info().getUser_avatar_url(), ImageCacheManager.getImageListener(imagezuozhe, mDefaultImageDrawable, mDefaultImageDrawable, 2));
			} else {
				imagezuozhe.setImageDrawable(mDefaultImageDrawable);
			}
			
			imagezuozhe.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			// The parent is read without a null check, so each bound message must carry one.
			title.setText(feed.getParent().title);

			new LylHtmlView(activity, LylHtmlView.zhu85).addFuTsu(activity,
					feed.getContent(), content);
			time.setText(StringUtils.dateDiff(feed.getPub_time()));
			username.setText(feed.getUser_info().getUser_name());
			zenbu.setOnClickListener(onClickListener);
			// Runs after the content is added, so the children created by the HTML rendering also
			// navigate when tapped; the child count is read once before the loop.
			for (int i = 0, zong = content.getChildCount();i<zong;i++){
				content.getChildAt(i).setOnClickListener(onClickListener);
			}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(feed!=null){
				// Type 1 opens BBSContentFragment with the parent id, type 3 opens
				// GameContentFragment with pack and title, and any other value opens a Toutiao
				// content page.
				if(type == 1){//bbs
					activity.changeto(false, true, BBSContentFragment.newInstance(feed.getParent().parent_id), MainActivity.MainBBSContentFragmentString);
				}else{
					if(type == 3){//game
						activity.changeto(false, true, GameContentFragment.newInstance(feed.getParent().pack,feed.getParent().title), MainActivity.MainGameContentFragmentString);
					}else{
						// A parent with no video_arg opens the plain article page; one with a
						// video_arg opens the video page with both the parent id and video_arg.
						if(feed.getParent().video_arg==null){
							activity.changeto(false, true, ToutiaoContentFragment.newInstance(feed.getParent().parent_id), MainActivity.MainToutiaoContentFragmentString);
						}else{
							activity.changeto(false, true, ToutiaoVideoContentFragment.newInstance(feed.getParent().parent_id,feed.getParent().video_arg), MainActivity.MainToutiaoVideoContentFragmentString);
						}
					}
				}
			}
			
		}
	};

}
