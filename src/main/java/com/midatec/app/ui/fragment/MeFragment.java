/*
 * Builds the profile tab as a pull-to-zoom scroll view. Its header shows either login and register
 * buttons or the signed-in user's avatar, name, check-in button and three counters, drawn from
 * static LoginUtils state by login() or logout(). Rows in the content area open other screens
 * through MainActivity.changeto, some after handing the activity a handler to call back. Check-in
 * and avatar changes are posted with Volley GsonRequests carrying the user id and token, and their
 * replies update LoginUtils and redraw the header. Unread counts arrive through setMessMess and
 * are drawn by a handler on the message row badge.
 */
package com.midatec.app.ui.fragment;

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
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalletia.pulltozoomview.PullToZoomScrollViewEx;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.User.UserSendingRequestData;
import com.midatec.app.mobel.User.UserSignedRequestData;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.dialog.SignedDialog;
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends BaseFragment {

	/**
	 * Set in onAttach; every click handler and reply callback reaches the host through it.
	 */
	MainActivity activity;
	PullToZoomScrollViewEx scrollView;
	/**
	 * lin holds the logged-out buttons and lout the logged-in panel; login() and logout() show
	 * exactly one of them.
	 */
	LinearLayout lin, lout;
	TextView qian, tvl, tvr, tx, p1, p2, p3, messMess;
	ImageView im;

	/**
	 * Latest unread count passed to setMessMess; updateLoginMessHandler draws it.
	 */
	int mess;

	public static MeFragment newInstance() {
		MeFragment fragment = new MeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.fragment_me, container,
				false);
		scrollView = (PullToZoomScrollViewEx) contentView
				.findViewById(R.id.scroll_view);
		// Must come after the scrollView lookup, since it installs the header, zoom and content
		// views into it.
		loadHeadViewForCode(inflater, contentView);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The header is sized to a 16:9 box as wide as the screen. For example, a width of 1080
		// gives 9 * 67.5 = 607.5, which the cast drops to 607 pixels.
		int screenWidth = displayMetrics.widthPixels;
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerParams);
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	/**
	 * Handles the check-in reply in onPostExecute, on the UI thread; the background step does
	 * nothing.
	 */
	private Response.Listener<UserSignedRequestData> resSignListener() {
		return new Response.Listener<UserSignedRequestData>() {
			@Override
			public void onResponse(final UserSignedRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {

						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						// LoginUtils is told the attempt is over and the dialog is closed,
						// whatever the outcome.
						LoginUtils.doneSigned();
						mydialog.dismiss();
						// Only state 1 together with success counts as a check-in. The new totals
						// are stored before login() redraws the button and counters, and then the
						// server's message is shown in a dialog.
						if (response.state == 1 && response.success) {

							LoginUtils.settingUserCheck(
									response.user_check_in,
									response.user_check_in_total,
									response.user_pp);
							login();
							new SignedDialog(getActivity(), R.style.MyDialog,
									response.msg).show();
						} else {
							activity.toastText(response.errors);
						}
						super.onPostExecute(o);
					}
				});
			}
		};
	}

	/**
	 * Reply to the avatar upload. On success, loginhandler is messaged so that login() redraws the
	 * header with the new image.
	 */
	private Response.Listener<UserSendingRequestData> resLoginListener() {
		return new Response.Listener<UserSendingRequestData>() {
			@Override
			public void onResponse(final UserSendingRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						if (response.success) {
							activity.toastText(response.msg);
							Message msg = new Message();
							loginhandler.sendMessage(msg);
						} else {
							activity.toastText(response.msg);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						super.onPostExecute(o);
					}
				});
			}
		};
	}

	private void loadHeadViewForCode(LayoutInflater inflater, View contentView) {

		View headView = inflater.inflate(R.layout.profile_head_view, null,
				false);
		View zoomView = inflater.inflate(R.layout.profile_zoom_view, null,
				false);
		View content = inflater.inflate(R.layout.profile_content_view, null,
				false);

		lin = (LinearLayout) headView.findViewById(R.id.ll_action_button);
		lout = (LinearLayout) headView.findViewById(R.id.ll_action_button2);
		qian = (TextView) headView.findViewById(R.id.tv_xia1);
		tvl = (TextView) headView.findViewById(R.id.tv_login);
		im = (ImageView) headView.findViewById(R.id.iv_user_head);
		p1 = (TextView) headView.findViewById(R.id.me_p1);
		p2 = (TextView) headView.findViewById(R.id.me_p2);
		p3 = (TextView) headView.findViewById(R.id.me_p3);

		tx = (TextView) headView.findViewById(R.id.tv_user_name);
		tvr = (TextView) headView.findViewById(R.id.tv_register);

		// The header starts in the state that matches LoginUtils.real(), before any callback
		// fires.
		if (LoginUtils.real()) {
			login();
		} else {
			logout();
		}

		tvr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity receives loginhandler before the screen switch; any message sent to
				// it runs login() on this fragment.
				activity.setLoginHandle(loginhandler);
				activity.changeto(false, true, new RegistFragment(),
						MainActivity.MainRegistFragmentString);
			}
		});

		qian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check-in request body: the user id as text and the session token.
				Map<String, String> map = new HashMap<>();
				map.put("user", LoginUtils.userId + "");
				map.put("token", LoginUtils.token);
				executeRequest(new GsonRequest<UserSignedRequestData>(
						Request.Method.POST, DataConest.URLLOGINSIGNED,
						UserSignedRequestData.class, null, map,
						resSignListener(), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure the shared error handling runs and the progress
								// dialog is closed.
								errorListener().onErrorResponse(error);
								mydialog.dismiss();
							}
						}));
				// The dialog is shown after the request is queued and is dismissed by the check-in
				// reply or its error.
				mydialog = ProgressDialog.show(getActivity(), "请稍等...",
						"正在签到...", true);
			}
		});

		tvl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.setLoginHandle(loginhandler);
				activity.changeto(false, true, new LoginFragment(),
						MainActivity.MainLoginFragmentString);
			}
		});

		im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// changePhoneHandle is registered with the activity before the gallery picker
				// opens under the ImageResultUser request code, giving the activity a handler to
				// route the picked image back here.
				activity.setMePictureHandle(changePhoneHandle);

				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent,
						ImageWorkUtils.ImageResultUser);
			}
		});

		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(content);

		LinearLayout medingyue = (LinearLayout) content
				.findViewById(R.id.me_dingyue);
		LinearLayout meshoucang = (LinearLayout) content
				.findViewById(R.id.me_shoucang);
		LinearLayout metag = (LinearLayout) content.findViewById(R.id.me_tag);
		LinearLayout meDownload = (LinearLayout) content
				.findViewById(R.id.me_download);
		LinearLayout meWelfare = (LinearLayout) content
				.findViewById(R.id.me_welfare);

		LinearLayout meSetting = (LinearLayout) content
				.findViewById(R.id.me_setting);

		LinearLayout meMess = (LinearLayout) content.findViewById(R.id.me_mess);
		messMess = (TextView) content.findViewById(R.id.mess_mess);
		setMessMess(LoginUtils.mess);
		meMess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Messages open only for a logged-in user; otherwise a toast is shown.
				if(LoginUtils.real()){
					activity.changeto(false, true,
							MessageMainFragment.newInstance(),
							MainActivity.MainMessageFragmentString);
				}else
				{
					activity.toastText("请先登录");
				}
			}
		});
		meWelfare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.changeto(false, true, WelfareFragment.newInstance(),
						MainActivity.MainWelfareFragmentString);
			}
		});
		meSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Settings gets loginouthandler, so a message sent to it switches this header to
				// the logged-out state.
				activity.setLoginHandle(loginouthandler);
				activity.changeto(false, true, new SettingFragment(),
						MainActivity.MainSettingFragmentString);
			}
		});
		meshoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.changeto(false, true, CollFragment.newInstance(),
						MainActivity.MainCollFragmentString);
			}
		});
		medingyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.changeto(false, true, ToutiaoSubFragment.newInstance(),
						MainActivity.MainToutiaoSubFragmentString);
			}
		});
		metag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.changeto(false, true, AllTagFragment.newInstance(),
						MainActivity.MainAllTagFragmentString);
			}
		});
		meDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activity.changeto(false, true, new DownloadFragment(),
						MainActivity.MainDownloadFragmentString);
			}
		});
	}

	/**
	 * Receives the picked avatar's server path under the key context. The image is shown at once
	 * by loading HOST plus that path, kept as the view's tag and in LoginUtils, and then posted
	 * with user and token to the avatar endpoint.
	 */
	Handler changePhoneHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String now = msg.getData().getString("context");
			ImageCacheManager.loadImage(
					DataConest.HOST + now,
					ImageCacheManager.getImageListener(im,
							mDefaultImageDrawable, mDefaultImageDrawable,
							2));
			im.setTag(now);
			Map<String, String> map = new HashMap<>();
			map.put("user", LoginUtils.userId + "");
			map.put("token", LoginUtils.token);
			map.put("avatar_url", now);
			LoginUtils.settingImage(now);
			executeRequest(new GsonRequest<UserSendingRequestData>(
					Request.Method.POST, DataConest.URLIMAGEUP,
					UserSendingRequestData.class, null, map,
					resLoginListener(), errorListener()));
		}
	};

	Handler loginhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			login();
		}
	};

	/**
	 * Stores the count and posts to the badge handler instead of touching the view directly.
	 */
	public void setMessMess(int mess) {
		this.mess = mess;
		Message msg = new Message();
		updateLoginMessHandler.sendMessage(msg);
	}

	/**
	 * The badge is visible only when the user is logged in with a non-zero count; for example, 5
	 * shows "5". A count of 0 makes it INVISIBLE, keeping its space. A logged-out user also gets
	 * INVISIBLE, and the text is reset to "0".
	 */
	Handler updateLoginMessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (messMess != null) {
				if(LoginUtils.real())
				{
					if (mess == 0) {
						messMess.setVisibility(View.INVISIBLE);
					} else {
						messMess.setVisibility(View.VISIBLE);
						messMess.setText(mess + "");
					}
				}else
				{
					messMess.setVisibility(View.INVISIBLE);
					messMess.setText("0");
				}
			}
		}
	};

	Handler loginouthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logout();
		}
	};

	/**
	 * Progress dialog for the running check-in, assigned when the request is sent and dismissed by
	 * its reply or error.
	 */
	ProgressDialog mydialog;

	/**
	 * The check-in button is disabled once LoginUtils.haveSigned() is true. p1 to p3 show the
	 * points and the two check-in counters stored in LoginUtils.
	 */
	private void login() {
		lin.setVisibility(View.GONE);
		lout.setVisibility(View.VISIBLE);
		ImageCacheManager.loadImage(DataConest.HOST + LoginUtils.image,
				ImageCacheManager.getImageListener(im, mDefaultImageDrawable,
						mDefaultImageDrawable, 2));
		tx.setText(LoginUtils.name);
		if (LoginUtils.haveSigned()) {
			qian.setEnabled(false);
			qian.setText("已签到");
		} else {
			qian.setEnabled(true);
			qian.setText("签到");
		}
		p1.setText(String.valueOf(LoginUtils.user_pp));
		p2.setText(String.valueOf(LoginUtils.user_check_in));
		p3.setText(String.valueOf(LoginUtils.user_check_in_total));

	}

	/**
	 * Restores the logged-out header. The counters and check-in button keep their old values but
	 * stay hidden inside lout.
	 */
	private void logout() {
		lout.setVisibility(View.GONE);
		lin.setVisibility(View.VISIBLE);
		im.setImageDrawable(getResources().getDrawable(
				R.drawable.default_portrait));
		tx.setText("未登录");
	}

	/**
	 * Opaque grey used as both the placeholder and the error image while avatars load.
	 */
	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
			201, 201, 201));
};
