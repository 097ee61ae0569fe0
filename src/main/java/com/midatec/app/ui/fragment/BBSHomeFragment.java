/*
 * Shows the forum home as two text tabs over one content area. A tap on a tab goes through
 * changeframe, which recolours both tabs and puts either a BBSFragment built with (-1, -1) or a
 * BBSSchemaFragment into frame_bbs. The search and write icons ask the attached MainActivity to
 * switch screens, and writing is allowed only when LoginUtils.real() returns true. All the
 * listeners go through the activity field, which onAttach sets.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.ViewUtils;

public class BBSHomeFragment extends BaseFragment {

	MainActivity activity;
	/**
	 * Tag given to whichever child fragment currently fills frame_bbs; each replace reuses it.
	 */
	public static String ContainBBSMainFragmentString = "ContainBBSMainFragmentString";
	
	FragmentManager fm;
	BaseFragment mContentFragment;
	ImageView write, download, search;
	TextView secondView;
	TextView firstView;
	int param;
	
    public static BBSHomeFragment newInstance() {
    	BBSHomeFragment fragment = new BBSHomeFragment();
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_bbs_home, container, false);
		// The child manager makes the tab content belong to this fragment rather than to the
		// activity.
		fm = getChildFragmentManager();
		firstView = (TextView) contentView.findViewById(R.id.bbs_new_list);
		firstView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeframe(0,false);
				
			}
		});
		secondView = (TextView) contentView.findViewById(R.id.bbs_version_list);
		secondView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  changeframe(1,false);
			}
		});
		
		search = (ImageView) contentView.findViewById(R.id.home_search);
	    write = (ImageView) contentView.findViewById(R.id.home_write);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.changeto(false, true, SearchFragment.newInstance(SearchDataHelper.BBS), MainActivity.MainSearchFragment);			
			}
		});
	    write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the write screen never opens, and the user gets a toast asking
				// them to log in.
				if(LoginUtils.real()){
					activity.changeto(false, true, BBSWriteFragment.newInstance(), MainActivity.MainBBSWriteFragmentString);			
				}else{
					activity.toastText("请先登录");
				}
			}
		});
		// force is needed because pos survives a view rebuild: a recreated view would otherwise
		// keep pos 0, skip the replace and leave the new frame empty.
		changeframe(0, true);
		return contentView;
	}

	/**
	 * -1 means no tab chosen yet, so it differs from both real positions.
	 */
	int pos = -1;

	/**
	 * A repeated tap on the current tab does nothing unless force is set, so tapping tab 1 twice
	 * builds only one BBSSchemaFragment.
	 */
	public void changeframe(int position, boolean force) {
		if (pos != position||force) {
			pos = position;
			switch (pos) {
			case 0:
				firstView.setTextColor(ViewUtils.m700);
				secondView.setTextColor(ViewUtils.mblack);
				mContentFragment =BBSFragment.newInstance(-1,-1);
				break;
			case 1:
				firstView.setTextColor(ViewUtils.mblack);
				secondView.setTextColor(ViewUtils.m700);
				mContentFragment = BBSSchemaFragment.newInstance();
				break;
			default:
				mContentFragment = null;
				break;
			}
			// commitAllowingStateLoss lets the swap go through even after the state is saved, at
			// the cost that such a swap may not be restored.
			fm.beginTransaction()
					.replace(R.id.frame_bbs, mContentFragment,ContainBBSMainFragmentString)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the host must be a MainActivity, or attaching throws ClassCastException.
		this.activity = ((MainActivity) activity);
	}
	
	 
}
