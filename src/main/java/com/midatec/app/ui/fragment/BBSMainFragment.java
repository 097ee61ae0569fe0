/*
 * Shows one forum as swipeable pages under a scrolling tab strip: an "所有" page and then one
 * BBSFragment for each type in the forum. The forum comes from the arguments, and load turns it
 * into index-aligned page and title lists for MyViewPagerAdapter and ElasticHorizontalScrollView.
 * The back icon sends a back key to MainActivity, and the search icon opens the forum search. doit
 * passes a string to whichever page is showing. The order is onAttach for the activity, then
 * onCreateView, which finds the views, parses the forum and only then calls load.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.midatec.app.R;
import com.midatec.app.ui.adapter.MyViewPagerAdapter;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.ui.headbar.ElasticHorizontalScrollView;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BBSMainFragment extends BaseFragment {

	MainActivity activity;
	NoCacheViewPager viewPager;
	LinearLayout viewPagerContainer;
	/**
	 * These are the same page objects handed to the adapter, which lets doit reach the visible
	 * page through its pager index.
	 */
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	List<String> titleList = new ArrayList<String>();
	ElasticHorizontalScrollView tabs;
	ImageView search;
	ImageView adds;
	BBSSchema.BBSForum bbsform;
	public static BBSMainFragment newInstance(BBSSchema.BBSForum bbsForum) {
		// The forum goes into the fragment's arguments (as its JSON), so a later newInstance call or
		// a rebuild by the system leaves this fragment showing its own forum.
		BBSMainFragment fragment = new BBSMainFragment();
		Bundle args = new Bundle();
		args.putString("bbsform", bbsForum.toJson());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_bbs_main, container, false);
		viewPager = (NoCacheViewPager) contentView.findViewById(R.id.main_viewpager);
		viewPagerContainer = (LinearLayout) contentView.findViewById(R.id.pager_layout);
		tabs = (ElasticHorizontalScrollView) contentView.findViewById(R.id.main_s);
		search = (ImageView) contentView.findViewById(R.id.home_search);
		ImageView imb = (ImageView) contentView.findViewById(R.id.home_back);
		imb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A back key press is simulated with a null KeyEvent, so onKeyDown gets only the
				// key code.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
		CLog.d("HOMEFragment onActivityCreated");
		// Read back from this fragment's arguments at view creation.
		bbsform = new Gson().fromJson(getArguments().getString("bbsform"), BBSSchema.BBSForum.class);
		// load touches viewPager, tabs, search and bbsform, so it has to run after all of them are
		// set above.
		load();
		return contentView;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = ((MainActivity) activity);
	}
	/**
	 * Fills fragmentList and titleList afresh, so a second run, such as after the view is
	 * recreated, does not add the pages again. The two lists stay index-aligned: with three types
	 * there are four pages, and title i matches page i.
	 */
	public void load(){
		fragmentList.clear();
		titleList.clear();
		// The first page pairs the forum id with -1 as its type, under the title "所有"; the type
		// pages below pass the real type_id instead.
		fragmentList.add(BBSFragment.newInstance(bbsform.forum_id,-1));
		titleList.add("所有");
		// With an empty type_list the pager holds only the first page.
		for(Iterator<BBSSchema.BBSType> it = bbsform.type_list.iterator();it.hasNext();){
			BBSSchema.BBSType tmp = it.next();
			final BBSFragment actFragemnt = BBSFragment.newInstance(bbsform.forum_id,tmp.type_id);
			fragmentList.add(actFragemnt);
			titleList.add(tmp.type_name);
		}
		
		viewPager.setOffscreenPageLimit(0);
		// The child fragment manager keeps the pages tied to this fragment's lifecycle.
		viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(),
				fragmentList, titleList));
		viewPager.setCurrentItem(0);
		viewPagerContainer.setBackgroundColor(Color.WHITE);
		// The selected tab text gets ViewUtils.m700 and the other tabs get white; both colours are
		// set before setPager links the strip to the pager.
		tabs.setMubiaoText(ViewUtils.m700);
		tabs.setMorenText(Color.WHITE);
		tabs.setPager(viewPager, R.id.main_tabs);
			search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.changeto(false, true, SearchFragment.newInstance(SearchDataHelper.BBS), MainActivity.MainSearchFragment);			
				}
			});
	}
	@Override
	public void doit(String data) {
		// Before the view exists viewPager is null and the call is dropped. Otherwise the current
		// index picks the page, so index 2 sends data to the second type's page.
		if (viewPager != null) {
			int h = viewPager.getCurrentItem();
			BaseFragment fragemnt = fragmentList.get(h);
			fragemnt.doit(data);
		}
	}
	

	

}
