package com.midatec.app.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.midatec.app.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Hands out the prebuilt fragments from the shared list instead of creating them in getItem.
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
	private List<BaseFragment> fragmentList;
	private List<String> titleList;

	public MyViewPagerAdapter(FragmentManager fm,
			List<BaseFragment> fragmentList, List<String> titleList) {
		super(fm);
		this.fragmentList = fragmentList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null when the list is empty. getCount is then 0, so the pager does not ask
		// for an item.
		return fragmentList == null || fragmentList.size() == 0 ? null
				: fragmentList.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Uses an empty title for any page without a matching title.
		return titleList.size() > position ? titleList.get(position) : "";
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
