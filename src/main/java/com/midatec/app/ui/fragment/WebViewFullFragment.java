/*
 * Shows an existing WebView full screen by moving it out of its normal parent layout into this
 * fragment's container, and moves it back when the fragment is destroyed. newInstance parks the
 * WebView and its parent in static FragmentUtils fields, and onAttach stores the host
 * MainActivity. onCreateView then reads both, requests landscape and does the move. Orientation
 * changes show or hide the system bars through the activity.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FragmentUtils;

public class WebViewFullFragment extends BaseFragment {

	WebView webView;
	LinearLayout parentLine;
	LinearLayout fullscreenContainer;
	MainActivity activity;

	// 初始化接口，方便传递数据
	public static WebViewFullFragment newInstance(WebView webView, LinearLayout parentLine) {
		// The WebView and its parent travel through static fields, not fragment arguments, so
		// newInstance must run before onCreateView; a second call before then replaces the first
		// pair.
		FragmentUtils.webViewFull = webView;
		FragmentUtils.webViewLine = parentLine;
		WebViewFullFragment mf = new WebViewFullFragment();
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_full_webview, container, false);
		CLog.i("VideoFullFragment onCreateView");
		webView = FragmentUtils.webViewFull;
		parentLine = FragmentUtils.webViewLine;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		fullscreenContainer = (LinearLayout) view.findViewById(R.id.full_web_view);
		// A view can have only one parent, so the WebView is detached by clearing its old parent
		// before it is added here; any other children of parentLine are removed with it.
		parentLine.removeAllViews();
		fullscreenContainer.addView(webView);
		return view;
	}

	private void fullscreen(boolean enable) {
		if (enable) {
			activity.hideSystemBar();
		} else {
			activity.showSystemBar();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLog.i("WebViewFullFragment onActivityCreated");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the resources' current configuration rather than newConfig: landscape hides the
		// system bars, portrait shows them, and any other orientation leaves them as they are.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullscreen(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			fullscreen(false);
		}
	}

	@Override
	public void onDestroy() {
		// Reverses the move made in onCreateView: the WebView leaves the full-screen container and
		// is added back to the parent it came from.
		fullscreenContainer.removeAllViews();
		parentLine.addView(webView);
		super.onDestroy();
		CLog.d("WebViewFullFragment onDestroy");
	}

	@Override
	public void onStop() {
		super.onStop();
		CLog.d("WebViewFullFragment onStop");
	}

	@Override
	public void onStart() {
		super.onStart();
		CLog.d("WebViewFullFragment onStart");
	}

}
