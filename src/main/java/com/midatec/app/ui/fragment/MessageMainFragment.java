/*
 * A message box screen. Creating the view deletes every row held by MessageDataHelper and passes 0
 * to the activity's setMess. It then shows three text tabs, and each tab swaps a MessageFragment
 * of its own type into a child frame. The selected tab is colored ViewUtils.m700 and the other two
 * black. changeframe keeps the shown tab index in pos, so tapping the tab already shown does
 * nothing. The activity reference is set in onAttach, which the fragment lifecycle runs before
 * onCreateView, so the click handlers and the setMess call can use it.
 */
package com.midatec.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.MessageDataHelper;
import com.midatec.app.util.ViewUtils;

public class MessageMainFragment extends BaseFragment {
	
	MainActivity activity;
	
	FragmentManager fm;
	BaseFragment mContentFragment;
	/**
	 * Starts at -1, so no tab counts as shown until the first changeframe call.
	 */
	int pos = -1;
	TextView downloaddoing, downloaddone, downloadinstall;
	/**
	 * Tag given to the content fragment on each replace, so the current child can be looked up by
	 * this name through the child fragment manager.
	 */
	public static String ContainDownloadFragmentString = "ContainDownloadFragmentString";

	public static MessageMainFragment newInstance() {

		MessageMainFragment fragment = new MessageMainFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams") View contentView = inflater.inflate(
				R.layout.fragment_message, container, false);
		// 去掉未读消息
		new MessageDataHelper(App.getContext()).deleteAll();
		fm = getChildFragmentManager();

		ImageButton imb = (ImageButton) contentView
				.findViewById(R.id.imagebutton_back);
		imb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		activity.setMess(0);
		TextView biaoti = (TextView) contentView
				.findViewById(R.id.biaoti);
		biaoti.setText("消息盒");

		downloaddoing = (TextView) contentView.findViewById(R.id.download_doing_list);
		downloaddone = (TextView) contentView.findViewById(R.id.download_done_list);
		downloadinstall = (TextView) contentView.findViewById(R.id.download_installed_list);
		downloaddoing.setTextColor(Color.BLACK);
		// The starting colors match the tab opened below: index 1, the "done" view, is
		// highlighted.
		downloaddone.setTextColor(ViewUtils.m700);
		downloadinstall.setTextColor(Color.BLACK);

		downloaddoing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(ViewUtils.m700);
				downloaddone.setTextColor(Color.BLACK);
				downloadinstall.setTextColor(Color.BLACK);
				changeframe(0, false);
			}
		});

		downloadinstall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(Color.BLACK);
				downloaddone.setTextColor(Color.BLACK);
				downloadinstall.setTextColor(ViewUtils.m700);
				changeframe(2, false);
			}
		});

		downloaddone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloaddoing.setTextColor(Color.BLACK);
				downloaddone.setTextColor(ViewUtils.m700);
				downloadinstall.setTextColor(Color.BLACK);
				changeframe(1, false);
			}
		});
		// Fields outlive a rebuilt view, so pos may already be 1 here; force makes sure the new
		// frame still gets its content.
		changeframe(1, true);

		return contentView;
	}
	

	/**
	 * Tab index to type: 0 -> 2, 1 -> 3, 2 -> 1. Picking the tab already shown does nothing unless
	 * force is true. Any other index leaves mContentFragment null, and the replace then gets a null
	 * fragment.
	 */
	public void changeframe(int position, boolean force) {
		if (pos != position || force) {
			pos = position;
			switch (pos) {
			case 0:
				mContentFragment = MessageFragment.newInstance(2);
				break;
			case 1:
				mContentFragment = MessageFragment.newInstance(3);
				break;
			case 2:
				mContentFragment = MessageFragment.newInstance(1);
				break;
			default:
				mContentFragment = null;
				break;
			}
			// commitAllowingStateLoss lets the swap run even after the fragment's state has been
			// saved, at the cost that the swap may be lost if that state is restored.
			fm.beginTransaction()
					.replace(R.id.frame_download, mContentFragment,ContainDownloadFragmentString)
					.commitAllowingStateLoss();

		}
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host is not a MainActivity; every later use of activity
		// relies on this cast.
		this.activity = (MainActivity) activity;
	}




}
