/*
 * Hosts the app's four bottom tabs. onCreateView collects each tab's icon, label and clickable row
 * into parallel four-slot arrays. Every tap or outside request goes through changeframe, which
 * swaps a new child fragment into the container and recolors the selected tab. Tapping the tab
 * that is already active does not rebuild it; the current child is asked to refresh instead.
 * Unread counts enter through setLogin_mess, which stores the count, posts to a handler that draws
 * the badge, and forwards the count to MeFragment when that is the current child.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.ViewUtils;

public class MainUIFragment extends BaseFragment {

	MainActivity activity;
	BaseFragment mContentFragment;
	ImageView selectI;
	TextView selectT;
	public static String ContainUIFragmentString = "ContainUIFragmentString";
	ImageView[] imageview;
	TextView[] textview;
	LinearLayout[] linearLayout;
	/**
	 * Starts at -1 so the first changeframe(0) from onCreateView never matches and always builds
	 * the first tab.
	 */
	public int pos = -1;
	TextView login_mess;
	/**
	 * Last count accepted by setLogin_mess; updateLoginMessHandler reads it when it draws the
	 * badge.
	 */
	int mess;

	/**
	 * Shows the badge only for a non-zero count. For example, 3 shows "3", while 0 hides it with
	 * GONE. Nothing happens if the view was never inflated.
	 */
	Handler updateLoginMessHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (login_mess != null) {
				if (mess == 0) {
					login_mess.setVisibility(View.GONE);
				} else {
					login_mess.setVisibility(View.VISIBLE);
					login_mess.setText(mess + "");
				}
			}
		}
	};

	/**
	 * Lets the game tab ask to be rebuilt. The message's currentItem value (0 when absent) is
	 * passed on as params with force set, so tab 1 is recreated even if it is already selected.
	 */
	Handler updateGameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int currentItem = msg.getData().getInt("currentItem", 0);
			changeframe(1, true, currentItem);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.fragment_app_main,
				container, false);

		CLog.d("MainUIFragment onCreateView");

		imageview = new ImageView[4];
		textview = new TextView[4];
		linearLayout = new LinearLayout[4];

		imageview[0] = (ImageView) contentView
				.findViewById(R.id.main_imageview0);
		imageview[1] = (ImageView) contentView
				.findViewById(R.id.main_imageview1);
		imageview[2] = (ImageView) contentView
				.findViewById(R.id.main_imageview2);
		imageview[3] = (ImageView) contentView
				.findViewById(R.id.main_imageview3);

		textview[0] = (TextView) contentView.findViewById(R.id.main_textview0);
		textview[1] = (TextView) contentView.findViewById(R.id.main_textview1);
		textview[2] = (TextView) contentView.findViewById(R.id.main_textview2);
		textview[3] = (TextView) contentView.findViewById(R.id.main_textview3);

		linearLayout[0] = (LinearLayout) contentView
				.findViewById(R.id.main_linearLayout0);
		linearLayout[1] = (LinearLayout) contentView
				.findViewById(R.id.main_linearLayout1);
		linearLayout[2] = (LinearLayout) contentView
				.findViewById(R.id.main_linearLayout2);
		linearLayout[3] = (LinearLayout) contentView
				.findViewById(R.id.main_linearLayout3);

		login_mess = (TextView) contentView.findViewById(R.id.login_mess);

		activity.setMess(LoginUtils.mess);

		// Seeds the current selection before the first changeframe call, because changeframe
		// unselects selectI and selectT before marking the new tab.
		selectI = imageview[0];
		selectT = textview[0];

		for (int i = 0; i < 4; i++) {
			final int finalI = i;
			linearLayout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeframe(finalI, false, 0);
				}
			});
		}

		changeframe(0, false, 0);
		return contentView;
	}

	public void setLogin_mess(int mess) {
		// A logged-out user always gets a count of 0, in both LoginUtils and the badge, whatever
		// value is passed.
		if(!LoginUtils.real())
		{
			LoginUtils.setMess(0);
			mess = 0;
		}else
		{
			LoginUtils.setMess(mess);
		}
		this.mess = mess;

		// The badge change is posted to the handler instead of being made here, so it runs on that
		// handler's thread.
		Message msg = new Message();
		updateLoginMessHandler.sendMessage(msg);
		
		if (mContentFragment != null
				&& mContentFragment instanceof MeFragment) {
			((MeFragment) mContentFragment).setMessMess(mess);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		CLog.d("MainUIFragment onHiddenChanged");
	}

	/**
	 * position must be 0 to 3, the indexes of the tab arrays. force rebuilds the tab even when it
	 * is already showing, and params reaches only the game tab.
	 */
	public void changeframe(int position, boolean force, int params) {
		CLog.d(position + " " + force);
		if (pos != position || force) {
			FragmentManager fm = getChildFragmentManager();
			pos = position;
			switch (pos) {
			case 0:
				mContentFragment = ToutiaoTimeMainFragment.newInstance();
				break;
			case 1:
				mContentFragment = GameMainFragment.newInstance(
						updateGameHandler, params);
				break;
			case 2:
				mContentFragment = BBSHomeFragment.newInstance();
				break;
			case 3:
				mContentFragment = MeFragment.newInstance();
				break;

			default:
				mContentFragment = null;
				break;
			}

			// Returns the previous tab's icon and label to the unselected look before the new tab
			// is marked.
			selectI.setSelected(false);
			selectT.setTextColor(ViewUtils.mblack);
			selectI = imageview[position];
			selectT = textview[position];
			imageview[position].setSelected(true);
			textview[position].setTextColor(ViewUtils.m700);
			// Replacing under one fixed tag keeps a single child in the container.
			// commitAllowingStateLoss lets the swap go through even after state has been saved.
			fm.beginTransaction()
					.replace(R.id.container, mContentFragment,
							ContainUIFragmentString).commitAllowingStateLoss();
		} else {
			// A tap on the tab already shown does not recreate it; the current child gets a doit
			// call with a fixed string instead.
			if (mContentFragment != null) {
				mContentFragment.doit("shuaxin");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLog.d("MainUIFragment onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.d("MainUIFragment onDestroy");
	}
}
