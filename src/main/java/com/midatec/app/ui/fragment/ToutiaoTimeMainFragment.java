/*
 * Hosts a pager whose first page is the recommended feed and whose next fifteen pages are daily
 * feeds, starting today and going back one day per page. load builds two parallel lists of pages
 * and titles, gives them to the pager adapter and binds the tab strip to the pager. It also sets
 * the add and search buttons to swap in other screens through MainActivity. doit forwards a
 * command to whichever page is showing.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midatec.app.R;
import com.midatec.app.ui.adapter.MyViewPagerAdapter;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.ui.headbar.TimeElasticHorizontalScrollView;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.CLog;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ToutiaoTimeMainFragment extends BaseFragment {
    LinearLayout viewPagerContainer;
    TimeElasticHorizontalScrollView tabs;
    ImageView adds;
    ImageView search;
    MainActivity activity;
    NoCacheViewPager viewPager;
    /**
     * fragmentList and titleList are parallel: entry i of each belongs to pager page i, and doit
     * relies on that order.
     */
    List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    List<String> titleList = new ArrayList<String>();

    public static ToutiaoTimeMainFragment newInstance() {
        ToutiaoTimeMainFragment fragment = new ToutiaoTimeMainFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.fragment_toutiao_time_main, container, false);
        viewPager = (NoCacheViewPager) contentView
                .findViewById(R.id.main_viewpager);
        viewPagerContainer = (LinearLayout) contentView
                .findViewById(R.id.pager_layout);
        tabs = (TimeElasticHorizontalScrollView) contentView
                .findViewById(R.id.main_s);
        adds = (ImageView) contentView.findViewById(R.id.home_adds);
        search = (ImageView) contentView.findViewById(R.id.home_search);
        CLog.d("HOMEFragment onActivityCreated");
        // load runs only after the views above are found, since it configures all of them.
        load();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws.
        this.activity = (MainActivity) activity;
    }
    public void load(){
        // Clearing first keeps repeated calls from adding duplicate pages.
        fragmentList.clear();
        titleList.clear();
        fragmentList.add(ToutiaoFavouriteFragment.newInstance());
        titleList.add("推荐");
        Calendar cal= Calendar.getInstance();
        // Each pass takes the date key and the tab title from the same calendar value, then steps
        // back one day. i=0 is today and i=14 is fourteen days ago, which gives 16 pages once the
        // recommended one is counted.
        for(int i=0;i<15;i++){
            String now=StringUtils.dateinfo(cal.getTime());
            fragmentList.add(ToutiaoTimeFragment.newInstance(now));
            titleList.add(StringUtils.titleList(cal));
            cal.add(Calendar.DATE, -1);
        }
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(),
                fragmentList, titleList));
        viewPager.setCurrentItem(0);
        viewPagerContainer.setBackgroundColor(Color.WHITE);
        tabs.setMubiaoText(ViewUtils.m700);
        tabs.setMorenText(Color.WHITE);
        tabs.setPager(viewPager, R.id.main_tabs);
        adds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.changeto(false, true,
                        new ToutiaoMainFragment(),
                        MainActivity.MainToutiaoMainFragmentString);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.changeto(false, true,
                        SearchFragment.newInstance(SearchDataHelper.TOUTIAO),
                        MainActivity.MainSearchFragment);
            }
        });

    }

    /**
     * Before onCreateView, viewPager is null and the call is dropped. Otherwise the pager's
     * current index picks the page in fragmentList.
     */
    @Override
    public void doit(String i) {
        if (viewPager != null) {
            int h = viewPager.getCurrentItem();
            fragmentList.get(h).doit(i);
        }
    }
}
