/*
 * Hosts a tab strip over paged game lists. load builds four fixed pages plus one page per saved
 * tag, binds them to the pager through MyViewPagerAdapter and selects the start page from the
 * fragment's arguments. A popup offers four language choices; picking one saves it through Setting
 * and sends the current page index to the update Handler. doit forwards a string to the fragment
 * on the current page.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.ui.adapter.MyViewPagerAdapter;
import com.midatec.app.ui.headbar.ElasticHorizontalScrollView;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GameMainFragment extends BaseFragment {
    MainActivity activity;
    ElasticHorizontalScrollView tabs;
    NoCacheViewPager viewPager;
    LinearLayout viewPagerContainer;
    /**
     * Parallel lists: entry n of titleList is the tab title of entry n of fragmentList.
     */
    List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
    List<String> titleList = new ArrayList<String>();

    ImageView search;
    ImageView adds;

    /**
     * Receives the language-change message; set in newInstance or, if still null, taken from the
     * parent MainUIFragment.
     */
    Handler update;

    /**
     * Root view kept as the popup's anchor for showAtLocation.
     */
    View allView;

    /**
     * The start page goes in the arguments Bundle (and the static FragmentUtils.gameMainStart). The
     * handler is kept on the instance; a system-recreated fragment takes its tab host's handler in
     * onCreateView.
     */
    public static GameMainFragment newInstance(Handler h, int num){
        // Also written to a shared static field, which holds only the start page of the most
        // recent call.
        FragmentUtils.gameMainStart=num;
        GameMainFragment fragment = new GameMainFragment();
        Bundle args = new Bundle();
        args.putInt("start", num);
        fragment.setArguments(args);
        fragment.update=h;
        return fragment;
    }

    /**
     * Index of the page selected when the view is built.
     */
    int startPaper=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_game_main, container, false);
        // The value is read once per view creation, from this fragment's own arguments.
        startPaper=getArguments().getInt("start");
        // When no handler was passed in, the parent must be a MainUIFragment, or this cast throws
        // ClassCastException.
        if (update == null) update = ((MainUIFragment) getParentFragment()).updateGameHandler;
        viewPager = (NoCacheViewPager) contentView.findViewById(R.id.main_viewpager);
        viewPagerContainer = (LinearLayout) contentView.findViewById(R.id.pager_layout);
        tabs = (ElasticHorizontalScrollView) contentView.findViewById(R.id.main_s);
        search = (ImageView)contentView.findViewById(R.id.home_search);
        adds = (ImageView)contentView.findViewById(R.id.home_adds);
        // load runs before allView is set; only the popup listener reads allView, and only when
        // tapped.
        load();
        allView = contentView;
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity)activity;
    }




    /**
     * titleList and fragmentList must stay the same length and in the same order, because the
     * adapter pairs them by index. Both are emptied first, so calling load again, as a view made
     * again does, does not duplicate the tabs.
     */
    public void load(){
        // Read once; the pages built here keep this language value.
        String lan = Setting.gameLan;
        fragmentList.clear();
        titleList.clear();
        // The four fixed pages come first, so tag pages start at index 4.
        fragmentList.add(new GameHomeFragment());
        fragmentList.add(GameFragment.newInstance("\u6240\u6709", lan));
        fragmentList.add(GameFragment.newInstance("\u70ed\u95e8",lan));
        fragmentList.add(new GameHanhuaFragment());
        titleList.add("\u9996\u9875");
        titleList.add("\u6240\u6709");
        titleList.add("\u70ed\u95e8");
        titleList.add("求汉化榜");
        SubCollDataHelper subCollDataHelper = new SubCollDataHelper(activity);
        // Each saved tag adds a title and a page in the same step, keeping the two lists aligned.
        for(String tmp: subCollDataHelper.getGameTag()){
            titleList.add(tmp);
            fragmentList.add(GameFragment.newInstance(tmp,lan));
        }
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(),
                fragmentList, titleList));
        // The start page is set on the pager before the tab strip is bound to it.
        viewPager.setCurrentItem(startPaper);
        viewPagerContainer.setBackgroundColor(ViewUtils.m500);
        tabs.setPager(viewPager, R.id.main_tabs);
        if(startPaper!=0) {
            // A task with no background work, used only so that tabs.move runs in onPostExecute,
            // on the UI thread, after load has returned.
            TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... objects) {
                    return null;
                }
                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    tabs.move(startPaper);
                }
            });
        }

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.changeto(false, true, SearchFragment.newInstance(SearchDataHelper.GAME), MainActivity.MainSearchFragment);
            }
        });
        adds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = activity.getLayoutInflater().inflate(R.layout.game_main_popview_item, null,false);
                final PopupWindow popupwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View parent = allView;
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The popup sits 10 from the right edge and 10 below the top of the visible
                // display frame, e.g. frame.top 48 gives y 58.
                int dex_y = frame.top+10; int dex_x= 10;
                popupwindow.setFocusable(true);
                popupwindow.setOutsideTouchable(true);
                popupwindow.update();
                // An empty background drawable; on Android a PopupWindow needs a background for an
                // outside touch to dismiss it.
                popupwindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap)null));
                popupwindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, dex_x, dex_y);
                final TextView t1 = (TextView)contentView.findViewById(R.id.popview_1);
                final TextView t2 = (TextView)contentView.findViewById(R.id.popview_2);
                final TextView t3 = (TextView)contentView.findViewById(R.id.popview_3);
                final TextView t4 = (TextView)contentView.findViewById(R.id.popview_4);
                // Setting.gameLan is compared with each of the four codes; the matching entry is
                // drawn in ViewUtils.m700 and the rest in black.
                if(Setting.gameLan.equals("")) t1.setTextColor(ViewUtils.m700); else t1.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("cn")) t2.setTextColor(ViewUtils.m700); else t2.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("jp")) t3.setTextColor(ViewUtils.m700); else t3.setTextColor(Color.BLACK);
                if(Setting.gameLan.equals("en")) t4.setTextColor(ViewUtils.m700); else t4.setTextColor(Color.BLACK);
                // These act on the first touch event rather than a full click, and return false so
                // the event is not consumed.
                t1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        popupwindow.dismiss();
                        update("");
                        return false;
                    }
                });
                t2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        popupwindow.dismiss();
                        update("cn");
                        return false;
                    }
                });
                t3.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        popupwindow.dismiss();
                        update("jp");
                        return false;
                    }
                });
                t4.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        popupwindow.dismiss();
                        update("en");
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Saves the language, then sends the pager's current index in the message Bundle under
     * "currentItem". update must be set by then, or sendMessage throws NullPointerException.
     */
    public void update(String lan){
        Setting.setGameLan(lan);
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putInt("currentItem", viewPager.getCurrentItem());
        msg.setData(b);
        update.sendMessage(msg);
    }

    @Override
    public void doit(String i) {
        if(viewPager!=null) {
            int h = viewPager.getCurrentItem();
            fragmentList.get(h).doit(i);
        }
    }
}
