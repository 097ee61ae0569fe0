package com.midatec.app.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Comment;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the views of one comment row and fills them from a Comment: the avatar via
 * ImageCacheManager, the user name, the content laid out by LylHtmlView, the replies joined into
 * HTML, the like count, and the floor with relative time. The like icon carries the comment id in
 * its tag. When the user is logged in, tapping it posts a like and records the id in SubCollUtils,
 * so later binds show it already selected and unclickable. The server's answer comes back through
 * commentGetListener, which updates the count; errors go to errorListener. The adapter calls
 * cancelRequest before each getInfoFrom.
 */
public class CommentCell {
	/**
	 * Static, so all cells share one light grey placeholder, used both while the avatar loads and
	 * when it fails.
	 */
	private static Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));
	/**
	 * Container of the last avatar load, kept so cancelRequest can stop it when the row is
	 * rebound.
	 */
	public ImageLoader.ImageContainer imageRequest;
	MainActivity activity;
	TextView title;
	LinearLayout content;
	TextView replyText;
	ImageView imagezuozhe;
	TextView good;
	TextView time;
	ImageView goodImage;

	public CommentCell(View view,MainActivity activity) {
		this.activity = activity;
		title = (TextView) view.findViewById(R.id.comment_title);
		content = (LinearLayout) view.findViewById(R.id.comment_textcontent);
		replyText = (TextView) view.findViewById(R.id.comment_textcontent2);
		imagezuozhe = (ImageView) view.findViewById(R.id.comment_imagezuozhe);
		time = (TextView) view.findViewById(R.id.comment_time);
		good = (TextView) view.findViewById(R.id.comment_good);
		goodImage = (ImageView) view.findViewById(R.id.comment_good_image);
	}

	/**
	 * Does nothing if no avatar has been requested yet.
	 */
	public void cancelRequest() {
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}
	}

	/**
	 * floor is the floor number shown before the time.
	 */
	public void getInfoFrom(Comment feed,int floor) {
		// The avatar is only requested when a URL is present; otherwise imageRequest keeps its
		// previous container and the row shows the default image.
		if(StringUtils.isNotEmpty(feed.getUser_info().getUser_avatar_url())) {
			// The avatar path is relative and is prefixed with DataConest.HOST; the grey drawable
			// serves as both the default and the error image.
			imageRequest = ImageCacheManager.loadImage(DataConest.HOST + feed.getUser_info().getUser_avatar_url(), ImageCacheManager.getImageListener(imagezuozhe, mDefaultImageDrawable, mDefaultImageDrawable, 2));
		} else {
			imagezuozhe.setImageDrawable(mDefaultImageDrawable);
		}
		// The listener returns false, so the long press is never consumed.
		imagezuozhe.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return false;
			}
		});
		title.setText(feed.getUser_info().getUser_name());
		new LylHtmlView(activity, LylHtmlView.zhu85).addFuTsu(activity, feed.getContent(), content);
		ArrayList<Comment.SecondComment> replies = feed.getSecond_comments();
		if(replies != null && replies.size() != 0) {
			replyText.setVisibility(View.VISIBLE);
			// For replies A "hi" and B "ok", this builds A: hi<br/>B: ok, with each name and each
			// text wrapped in its own grey font tag and a break only between entries.
			String html = "";
			for(int k = 0 ; k < replies.size();k++) {
				Comment.SecondComment reply = replies.get(k);
				if(k != 0) {
					html = html + "<br/>";
				}
				html = html + "<font color='#515151'>"+reply.getName()+": </font><font color='#515151'>"+reply.getContent()+"</font>";
			}
			replyText.setText(Html.fromHtml(html));
			replyText.setVisibility(View.GONE);
		} else {
			replyText.setVisibility(View.GONE);
		}
		good.setText(String.valueOf(feed.getPositive()));
		// For floor 5 this shows "5# " followed by the time since publishing from
		// StringUtils.dateDiff.
		time.setText(floor+"# "+StringUtils.dateDiff(feed.getPub_time()));
		// The click handler reads the comment id back from this tag, both to build the request URL
		// and to record the like.
		goodImage.setTag(String.valueOf(feed.getComment_id()));
		// A comment already liked is shown selected, and its listener is removed so it cannot be
		// posted again.
		if(SubCollUtils.haveComment(String.valueOf(feed.getComment_id()))) {
			goodImage.setSelected(true);
			goodImage.setOnClickListener(null);
		} else {
			goodImage.setSelected(false);
			goodImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (LoginUtils.real()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("user", String.valueOf(LoginUtils.userId));
						map.put("token", LoginUtils.token);
						// POSTs the form fields user and token, with no extra headers, to
						// COMMENTGOOD + id + "/".
						GsonRequest<Comment.CommentGoodRequestData> gsonobjRequest = new GsonRequest<Comment.CommentGoodRequestData>(Request.Method.POST,
								DataConest.COMMENTGOOD + view.getTag() + "/", Comment.CommentGoodRequestData.class, null,
								map,commentGetListener, errorListener);
						activity.executeRequest(gsonobjRequest);
						// The id is recorded as liked as soon as the request is queued, before any
						// reply, so a rebind shows it selected even if the request then fails.
						SubCollUtils.addComment(view.getTag().toString());
					} else {
						// The toast asks the user to log in first; no request is sent.
						activity.toastText("请先登录");
					}
				}
			});
		}
	}

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			CLog.e("loginu " + error.toString());
			// Uses the application context, so the toast does not depend on this cell's activity.
			Toast.makeText(App.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
		}
	};
	Response.Listener<Comment.CommentGoodRequestData> commentGetListener = new Response.Listener<Comment.CommentGoodRequestData>() {
		@Override
		public void onResponse(final Comment.CommentGoodRequestData response) {
			// doInBackground does nothing; the task only serves to run onPostExecute, which
			// touches the views, on the main thread.
			TaskUtils.executeAsyncTask(
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Object obj) {
							if (response.success) {
								// On success, the shown count is replaced by the server's positive
								// value and the icon is marked selected.
								good.setText(String.valueOf(response.positive));
								goodImage.setSelected(true);
								activity.toastText(response.msg);
							} else {
								activity.toastText(response.errors);
							}
							super.onPostExecute(obj);
						}
					});
		}
	};
}
