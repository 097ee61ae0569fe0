/*
 * Hosts three picture categories as pages of a view pager under a scrolling tab bar. onCreateView
 * finds the pager, its container and the tab strip, then calls load. load builds one
 * PictureFragment per category, in the order 3, 1, 2, with matching titles. It gives both lists to
 * MyViewPagerAdapter over the child fragment manager and binds the tab bar to the pager. load uses
 * all three views, so it must run after they are found.
 */
package com.midatec.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midatec.app.R;
import com.midatec.app.ui.adapter.MyViewPagerAdapter;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.ui.headbar.TimeElasticHorizontalScrollView;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureMainFragment extends BaseFragment {

	LinearLayout viewPagerContainer;
	NoCacheViewPager viewPager;
	TimeElasticHorizontalScrollView tabs;
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	List<String> titleList = new ArrayList<String>();

	MainActivity activity;

	public static PictureMainFragment newInstance() {

		PictureMainFragment fragment = new PictureMainFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams")
		View contentView = inflater.inflate(R.layout.fragment_picture_main,
				container, false);
		viewPager = (NoCacheViewPager) contentView
				.findViewById(R.id.main_viewpager);
		viewPagerContainer =(LinearLayout) contentView.findViewById(R.id.pager_layout);
		tabs = (TimeElasticHorizontalScrollView) contentView
				.findViewById(R.id.main_s);
		load();
		return contentView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

	/**
	 * Fills the lists afresh each time it runs, so a rebuilt view gets the three tabs once.
	 */
	public void load() {
		fragmentList.clear();
		titleList.clear();
		// The two lists are paired by index: the title at i names the fragment at i, so add and
		// remove entries together.
		fragmentList.add(PictureFragment.newInstance(3));
		titleList.add("游戏动漫");
		fragmentList.add(PictureFragment.newInstance(1));
		titleList.add("美女");
		fragmentList.add(PictureFragment.newInstance(2));
		titleList.add("插图");

		viewPager.setOffscreenPageLimit(0);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(getChildFragmentManager(),
				fragmentList, titleList);
		viewPager.setAdapter(adapter);
		// Opens on the first page, category 3.
		viewPager.setCurrentItem(0);
		viewPagerContainer.setBackgroundColor(Color.WHITE);
		tabs.setMubiaoText(ViewUtils.m700);
		tabs.setMorenText(Color.WHITE);
		tabs.setPager(viewPager, R.id.main_tabs);

	}


}
