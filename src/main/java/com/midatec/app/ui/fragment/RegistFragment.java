/*
 * A registration form. Tapping confirm validates the username, password, repeated password and
 * email, then posts them with an avatar path to DataConest.URLREGISTER and shows a progress dialog
 * until a reply arrives. The avatar path lives in registerImage's tag: it starts empty,
 * changePhoneHandle sets it when it receives a picked image path, and an empty tag is replaced by
 * a default path. A successful reply stores the user, token, avatar and check-in data through
 * LoginUtils, closes the dialog, goes back and notifies the activity's login handler. A failure
 * shows the server errors or the Volley error.
 */
package com.midatec.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.User.UserRegistData;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

public class RegistFragment extends BaseFragment {

	MainActivity activity;
	ImageView registerImage;
	EditText userNameET, passwordET, emailET, repasswordET;
	/**
	 * Opaque grey used both while the avatar loads and if loading fails.
	 */
	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
			201, 201, 201));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams")
		View contentView = inflater.inflate(R.layout.fragment_regist,
				container, false);

		LinearLayout im = (LinearLayout) contentView
				.findViewById(R.id.image_back);
		im.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		ImageButton imb = (ImageButton) contentView
				.findViewById(R.id.imagebutton_back);
		imb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		userNameET = (EditText) contentView.findViewById(R.id.username_et);
		passwordET = (EditText) contentView.findViewById(R.id.password_et);
		emailET = (EditText) contentView.findViewById(R.id.email_et);
		repasswordET = (EditText) contentView.findViewById(R.id.repassword_et);
		
		registerImage = (ImageView) contentView
				.findViewById(R.id.regist_image_view);
		// The tag starts as an empty string, so getTag().toString() on submit never hits null.
		registerImage.setTag("");
		registerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity gets this handler before the picker starts. changePhoneHandle reads
				// a "context" string from the message it receives.
				activity.setMePictureHandle(changePhoneHandle);
				Intent intent = new Intent(Intent.ACTION_PICK,
						Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent,
						ImageWorkUtils.ImageResultUser);
			}
		});

		TextView other = (TextView) contentView.findViewById(R.id.user_other);
		other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.turnto(false, true, new LoginFragment(),
						MainActivity.MainLoginFragmentString);
			}
		});

		TextView userConfirm = (TextView) contentView.findViewById(R.id.re_con);
		userConfirm.setOnClickListener(new OnClickListener() {
			// Shared by onClick and both listeners. Volley delivers replies on the main thread
			// after onClick returns, so mydialog is set before either listener runs.
			ProgressDialog mydialog;

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: mismatch, username over 10
				// characters, empty password, username under 3, then email. So usernames of 3 to
				// 10 characters pass: "abc" passes, and "ab" fails.
				if (!passwordET.getText().toString()
						.equals(repasswordET.getText().toString())) {
					activity.toastText("密码两次输入不一致");
				} else if (userNameET.getText().toString().length() > 10) {
					activity.toastText("用户名必须小于等于10");
				} else if (passwordET.getText().toString().length() == 0) {
					activity.toastText("必须有密码");
				} else if (userNameET.getText().toString().length() < 3) {
					activity.toastText("用户名必须大于3");
				} else if (!isEmail(emailET.getText().toString())) {
					activity.toastText("邮箱格式不正确");
				} else {
					String avatarUrl = registerImage.getTag().toString();
					// With no picked image, the default portrait path is sent. After this line
					// avatarUrl is never empty.
					avatarUrl = StringUtils.isEmpty(avatarUrl) ? "/static/img/default_portrait.png"
							: avatarUrl;
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", userNameET.getText().toString());
					params.put("password", passwordET.getText().toString());
					params.put("email", emailET.getText().toString());
					params.put("avatar_url",StringUtils.isEmpty(avatarUrl) ? "/static/img/default_portrait.png"
							: avatarUrl);
					activity.executeRequest(new GsonRequest<UserRegistData>(Method.POST,
							DataConest.URLREGISTER,
							UserRegistData.class, null, params,
							resLoginListener(), errorListener()));
					mydialog = ProgressDialog.show(
							activity, "请稍等...",
							"正在注册...", true);
				}

			}

			private Listener<UserRegistData> resLoginListener() {
				return new Response.Listener<UserRegistData>() {
				
					@Override
					public void onResponse(final UserRegistData response) {

						TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								// On success the login data is stored first, then setMess(0) runs,
								// the server message is shown, the dialog closes and a back key is
								// sent. If the activity has a login handler, it gets an empty
								// Message.
								if (response.success) {
									LoginUtils.settingUser(response.user,
											response.token);
									LoginUtils.settingImage(
											response.user_info
													.getUser_avatar_url(),
											response.user_info.getUser_name());
									LoginUtils.settingUserCheck(
											response.user_info.getUser_check_in(),
											response.user_info
													.getUser_check_in_total(),
											response.user_info.getUser_pp());
									activity.setMess(0);
									activity.toastText(response.msg);
									mydialog.dismiss();
									activity.onKeyDown(KeyEvent.KEYCODE_BACK,
											null);
									
									if (activity.getLoginHandle()!= null) {
										Message msg = new Message();
										activity.getLoginHandle().sendMessage(msg);
									}
									
									
								} else {
									// On failure the server's errors are shown and the dialog
									// closes, leaving the form filled in for another try.
									activity.toastText(response.errors);
									mydialog.dismiss();
								}
								return null;
							}
							@Override
							protected void onPostExecute(Object o) {
								super.onPostExecute(o);
								
							}
					});}
				};
			}

			protected Response.ErrorListener errorListener() {
				return new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CLog.e("register " + error.toString());
						Toast.makeText(App.getContext(), error.toString(),
								Toast.LENGTH_SHORT).show();
						// Closes the dialog on network or parse errors, so the form is usable
						// again.
						mydialog.dismiss();
					}
				};
			}

		});

		return contentView;
	}

	public boolean isEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Loads HOST plus the received path into registerImage and saves the path as the tag, so the
	 * next submit sends it as avatar_url.
	 */
	Handler changePhoneHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String now = data.getString("context");
			ImageCacheManager.loadImage(
					DataConest.HOST + now,ImageCacheManager.getImageListener(
									registerImage,mDefaultImageDrawable,
									mDefaultImageDrawable,2));
			registerImage.setTag(now);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

}
