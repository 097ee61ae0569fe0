/*
 * Binds one Gift into a row and handles its button, which either claims a key from the server or
 * copies a key already shown. getInfoFrom fills the texts and picks the mode from the gift's key.
 * The click listener posts a claim to GAMEGIFTGET plus the gift id, sending the user id and token,
 * and the response listener stores the returned key on the gift that was claimed. Because rows are
 * reused, the cell keeps both the gift on display and the claimed one, and it updates the views
 * only if they still match when the answer arrives.
 */
package com.midatec.app.ui.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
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
import com.midatec.app.mobel.Gift;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class GiftCell {
	private MainActivity activity;
	public ImageView image;
	public TextView title;
	public TextView cont;
	public TextView pp;
	public TextView key;
	public Button giftbotton;
	/**
	 * Image path shared by all gifts of the adapter; an empty string skips the image load.
	 */
	public String imageurl;
	public LinearLayout  giftLine;
	public ImageLoader.ImageContainer imageRequest;
	/** The gift the row shows, and the one whose claim awaits its answer. */
	Gift gift, claimed;

	public GiftCell(View game_cell_content, MainActivity activity, String imageurl) {
		this.activity = activity;
		this.imageurl = imageurl;
		image = (ImageView) game_cell_content.findViewById(R.id.game_item_image);
		title = (TextView) game_cell_content.findViewById(R.id.game_item_name);
		cont = (TextView) game_cell_content.findViewById(R.id.gift_main);
		pp = (TextView) game_cell_content.findViewById(R.id.gift_pp);
		key = (TextView) game_cell_content.findViewById(R.id.gift_key);
		giftbotton = (Button) game_cell_content.findViewById(R.id.gift_botton);
		giftLine = (LinearLayout) game_cell_content.findViewById(R.id.gift_line);
	}

	/**
	 * Also hides the key line, so a gift without a key never shows the previous gift's key after
	 * the row is reused.
	 */
	public void cancelRequest() {
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}
		giftLine.setVisibility(LinearLayout.GONE);
	}

	public void getInfoFrom(Gift feed) {
		// With an empty path no load starts and the image view keeps whatever it showed before.
		if (!imageurl.isEmpty()) {
			imageRequest = ImageCacheManager.loadImage(DataConest.HOST
					+ imageurl, ImageCacheManager.getImageListener(image, ViewUtils.mDefaultImageDrawable,
					ViewUtils.mDefaultImageDrawable, 3));
		}
		gift = feed;
		title.setText(feed.getSubject());
		cont.setText(feed.getDescription());
		// Builds the status line from the PP cost, the remaining count and the number of draws.
		pp.setText("耗费"+feed.getPp()+"PP 剩余"+feed.getRemain_num()+"个 已抽"+feed.getTimes()+"次");
		giftbotton.setOnClickListener(clickListen);
		// The click listener reads this tag back as an Integer to build the claim URL.
		giftbotton.setTag(feed.getGift_id());
		// A non-empty key puts the row in copy mode; otherwise the button claims.
		if(StringUtils.isNotEmpty(feed.getKey())){
			giftbotton.setText("复制");
			giftLine.setVisibility(LinearLayout.VISIBLE);
			key.setText(feed.getKey());
		}else{
			giftbotton.setText("领取");
		}
	}

	/**
	 * Copies the key once it is shown, otherwise requests the gift key.
	 */
	View.OnClickListener clickListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The key line's visibility, not the button label, selects copy mode.
			if(giftLine.getVisibility() == LinearLayout.VISIBLE){
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  
				cm.setText(key.getText());  
				activity.toastText("复制成功，可以发给朋友们了。");
				return;
			}
			int id = (Integer) v.getTag();
			// Kept apart from gift so that an answer arriving after the row was rebound still
			// records the key on the gift that was claimed.
			claimed = gift;
			Map<String, String> map = new HashMap<String, String>();
			map.put("user", String.valueOf(LoginUtils.userId));
			map.put("token", LoginUtils.token);
			// For example, gift id 12 posts to GAMEGIFTGET followed by "12/".
			activity.executeRequest(new GsonRequest<Gift.GiftAnswerRequestData>(Request.Method.POST,
					DataConest.GAMEGIFTGET+id+"/",
					Gift.GiftAnswerRequestData.class, null, map, responseListener,
					errorListener));
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Logs the failure and shows the error text in a toast through the application
			// context.
			CLog.e("loginu " + error.toString());
			Toast.makeText(App.getContext(), error.toString(), Toast.LENGTH_SHORT).show();
		}
	};
	Response.Listener<Gift.GiftAnswerRequestData> responseListener = new Response.Listener<Gift.GiftAnswerRequestData>() {
		@Override
		public void onResponse(final Gift.GiftAnswerRequestData response) {
			// The task does no background work; its onPostExecute runs on the main thread, where
			// the views may be changed.
			TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
						@Override
						protected void onPostExecute(Object result) {
							// On success the key is kept on the claimed gift, and the row, if it
							// still shows that gift, switches to copy mode, matching the branch
							// used for gifts that already carry a key.
							if(response.success){
								claimed.setKey(response.msg);
								if (claimed == gift) {
									giftbotton.setText("复制");
									giftLine.setVisibility(LinearLayout.VISIBLE);
									key.setText(response.msg);
								}
								activity.toastText("恭喜，兑换码为"+response.msg+"，快去使用吧。");
							}else{
								activity.toastText(response.errors);
							}
							super.onPostExecute(result);
						}

						@Override
						protected Object doInBackground(Object... params) {
							return null;
						}
					});
				}
	};

}
