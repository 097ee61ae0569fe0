/*
 * Hosts the main feed as swipeable pages under a tab strip. On view creation it opens the add
 * screen when TouTiaoLikeUtils.home is null, and otherwise builds a fixed first page followed by
 * one page per entry of that list. It hands updateToutiaoHandler to MainActivity, and any message
 * on that handler clears both lists and rebuilds the pager from scratch. doit forwards its
 * argument to whichever page is on screen.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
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
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoMainFragment extends BaseFragment {

    public static ToutiaoMainFragment newInstance() {
        ToutiaoMainFragment fragment = new ToutiaoMainFragment();
        return fragment;
    }

    MainActivity activity;
    NoCacheViewPager viewPager;
    List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    List<String> titleList = new ArrayList<String>();
    LinearLayout viewPagerContainer;
    TimeElasticHorizontalScrollView tabs;
    ImageView adds, search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_main, container, false);
        viewPager = (NoCacheViewPager) contentView.findViewById(R.id.main_viewpager);
        viewPagerContainer = (LinearLayout) contentView.findViewById(R.id.pager_layout);
        tabs = (TimeElasticHorizontalScrollView) contentView.findViewById(R.id.main_s);
        adds = (ImageView) contentView.findViewById(R.id.home_adds);
        search = (ImageView) contentView.findViewById(R.id.home_search);
        CLog.d("HOMEFragment onActivityCreated");

        ImageView imb = (ImageView) contentView.findViewById(R.id.home_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        // With no home list the pager stays empty and the activity switches to AddFragment
        // instead; activity is already set here because onAttach runs before onCreateView.
        if (TouTiaoLikeUtils.home == null) {
            activity.changeto(false, false, new AddFragment(), MainActivity.MainToutiaoAddFragmentString);

        } else {
            load();
        }
        // Registered on every view creation, so the activity always holds the handler of the most
        // recently built view.
        activity.setAddHandler(updateToutiaoHandler);
        return contentView;
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. The message content is ignored. Both lists are cleared first because
     * load only appends, and without that each update would double the pages.
     */
    Handler updateToutiaoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fragmentList.clear();
            titleList.clear();
            load();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }


    /**
     * Expects fragmentList and titleList to be empty on entry. Page 0 is always the feed created
     * with null, and each home entry must contain "$&". The text after the marker names both the
     * page's feed and its tab title: an entry "a$&b" adds ToutiaoFragment.newInstance("b") with
     * the title "b".
     */
    public void load() {
        fragmentList.add(ToutiaoFragment.newInstance(null));
        titleList.add("推荐");
        for (String tmp : TouTiaoLikeUtils.home) {
            int kaishi = tmp.indexOf("$&");
            String tag = tmp.substring(0, kaishi);
            String mowei = tmp.substring(kaishi + 2);

            fragmentList.add(ToutiaoFragment.newInstance(mowei));
            titleList.add(mowei);
        }
        viewPager.setOffscreenPageLimit(0);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), fragmentList, titleList));
        viewPager.setCurrentItem(0);
        viewPagerContainer.setBackgroundColor(Color.WHITE);

        tabs.setMubiaoText(ViewUtils.m700);
        tabs.setMorenText(Color.WHITE);
        // The tab colours are set before setPager binds the strip to the pager and to the
        // main_tabs view.
        tabs.setPager(viewPager, R.id.main_tabs);

        // These listeners are set again on each load, and each call replaces the previous
        // listener.
        adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeto(false, true, new AddFragment(), MainActivity.MainToutiaoAddFragmentString);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeto(false, true, SearchFragment.newInstance(SearchDataHelper.TOUTIAO), MainActivity.MainSearchFragment);
            }
        });

    }

    @Override
    public void doit(String i) {
        if (viewPager != null) {
            // The current item doubles as an index into fragmentList, which matches the pages
            // because the adapter was built from that same list. The null check skips calls that
            // arrive before onCreateView.
            int h = viewPager.getCurrentItem();
            fragmentList.get(h).doit(i);
        }

    }

}
