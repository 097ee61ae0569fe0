/*
 * Tag screen with two text tabs that swap a child fragment in its frame: tab 0 shows
 * ToutiaoALLTagFragment and tab 1 shows GameALLTagFragment. The selected tab is drawn in
 * ViewUtils.m700 and the other in black. The back button sends a back key to the hosting
 * MainActivity. pos remembers the tab on screen, so repeated taps on that tab do not rebuild the
 * child.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.ViewUtils;

public class AllTagFragment extends BaseFragment {
	/**
	 * A child manager is used because the tab content is nested inside this fragment's own view.
	 */
	FragmentManager fm;
	MainActivity activity;
	BaseFragment mContentFragment;
	public static String ContainDownloadFragmentString = "ContainDownloadFragmentString";
	/**
	 * Starts at -1, so the first switch always counts as a change.
	 */
	int pos = -1;

	public static AllTagFragment newInstance() {
		AllTagFragment fragment = new AllTagFragment();
		return fragment;
	}

	TextView downloaddoing;
	TextView downloaddone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_tag, container, false);
		fm = getChildFragmentManager();
		ImageButton imb = (ImageButton) contentView
				.findViewById(R.id.imagebutton_back);
		imb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		TextView biaoti = (TextView) contentView.findViewById(R.id.biaoti);
		biaoti.setText("标签");
		downloaddoing = (TextView) contentView
				.findViewById(R.id.download_doing_list);
		downloaddone = (TextView) contentView
				.findViewById(R.id.download_done_list);
		downloaddoing.setTextColor(ViewUtils.m700);
		downloaddone.setTextColor(Color.BLACK);
		downloaddoing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(ViewUtils.m700);
				downloaddone.setTextColor(Color.BLACK);
				changeframe(0, false);
			}
		});
		downloaddone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(Color.BLACK);
				downloaddone.setTextColor(ViewUtils.m700);
				changeframe(1, false);
			}
		});
		// Forced with flage true because a recreated view has an empty frame, even though pos may
		// still hold the previous tab.
		changeframe(0, true);
		return contentView;
	}

	/**
	 * Replaces the child only when position differs from pos or flage forces it. For example,
	 * tapping tab 1 twice builds GameALLTagFragment only once.
	 */
	public void changeframe(int position, boolean flage) {
		if (pos != position || flage) {
			pos = position;
			switch (pos) {
			case 0:
				mContentFragment = ToutiaoALLTagFragment.newInstance();
				break;
			case 1:
				mContentFragment = GameALLTagFragment.newInstance();
				break;
			default:
				mContentFragment = null;
				break;
			}
			fm.beginTransaction()
					.replace(R.id.frame_tag, mContentFragment,
							ContainDownloadFragmentString)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;

	}
}
