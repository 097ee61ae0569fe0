/*
 * Hosts a two-tab screen that swaps child fragments in one frame: the first text tab shows
 * PictureMainFragment and the second shows SleepFragment. A tab click recolors both labels and
 * calls changeframe, which replaces the frame through the child fragment manager only when the tab
 * index changes. The back icon forwards a back key to the host MainActivity.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.ViewUtils;

public class WelfareFragment extends BaseFragment {

	public static String ContainWelfareFragmentString = "ContainWelfareFragmentString";

	MainActivity activity;
	FragmentManager fragmentManager;
	BaseFragment mContentFragment;
	TextView downloaddoing;
	TextView downloaddone;

	public static WelfareFragment newInstance() {
		WelfareFragment mf = new WelfareFragment();
		return mf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welfare, container, false);
		fragmentManager = getChildFragmentManager();
		ImageView imageView = (ImageView) view.findViewById(R.id.home_back);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the back key code with no KeyEvent object to the activity stored in
				// onAttach.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		downloaddoing = (TextView) view.findViewById(R.id.download_doing_list);
		downloaddone = (TextView) view.findViewById(R.id.download_done_list);
		downloaddoing.setTextColor(ViewUtils.m700);
		downloaddone.setTextColor(Color.BLACK);
		downloaddoing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(ViewUtils.m700);
				downloaddone.setTextColor(Color.BLACK);
				changeframe(0, false);
			}
		});
		downloaddone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(Color.BLACK);
				downloaddone.setTextColor(ViewUtils.m700);
				changeframe(1, false);
			}
		});

		// mustreset forces the replace even when pos is already 0, because pos keeps its value if
		// this fragment's view is created again.
		changeframe(0, true);
		return view;
	}

	/**
	 * Index of the tab whose fragment is shown; it stays -1 until the first changeframe call.
	 */
	int pos = -1;

	public void changeframe(int position, boolean mustreset) {
		// Example: with pos 0, clicking the first tab again does nothing, while clicking the
		// second sets pos to 1 and shows SleepFragment.
		if (pos != position || mustreset) {
			pos = position;
			switch (pos) {
			case 0:
				mContentFragment = PictureMainFragment.newInstance();
				break;
			case 1:
				mContentFragment = SleepFragment.newInstance();
				break;
			default:
				mContentFragment = null;
			}
			// commitAllowingStateLoss lets the swap go through even after the fragment's state has
			// been saved, at the cost that the change may not be restored.
			fragmentManager.beginTransaction().replace(R.id.frame_tag, mContentFragment, ContainWelfareFragmentString).commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

}
