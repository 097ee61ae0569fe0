/*
 * Builds the game home page from one JSON request. onCreateView inflates the page hidden behind a
 * looping loading animation, wires the fixed listeners and sends the request last. The response
 * listener copies four lists into fields and then fills up to four tag buttons, up to six hot and
 * six new game tiles, and a paging banner with one page per focus item. Every tap opens another
 * fragment through changeto on the MainActivity stored in onAttach. Banner auto-scroll runs
 * between onResume and onPause.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.HomeADV;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.anim.ProgressWheel;
import com.midatec.app.ui.listview.AutoScrollViewPager;
import com.midatec.app.util.CLog;
import com.midatec.app.util.Setting;
import com.midatec.app.util.TaskUtils;

import java.util.ArrayList;

/**
 * View arrays are indexed by slot, matching the numbered view ids in the layout; the tag buttons
 * use only slots 0 to 3, the game views all six.
 */
public class GameHomeFragment extends BaseFragment {
    /**
     * Set in onAttach; every navigation listener in this class goes through it.
     */
    MainActivity activity;
    private AutoScrollViewPager autoScrollViewPager;

    /**
     * These four lists are filled from the response in doInBackground, then read in onPostExecute
     * and later by the tap listeners; they hold null until the response is handled.
     */
    private ArrayList<HomeADV> focusList;
    private ArrayList<String> hotTags;
    private ArrayList<Game3> hotGames;
    private ArrayList<Game3> newGames;

    private Button[] advButton;
    private ImageView[] advImageView;
    private TextView[] advTextView;
    private ImageView[] advGameImageView;
    private TextView[] advGameTextView;
    private ImageView hotMore, newMore;

    /**
     * One banner page per focus item, in focusList order, so a pager position indexes both lists.
     */
    private ArrayList<View> views;
    private ScrollView scrollView;
    private ImageView loading;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_game_home, container, false);
        autoScrollViewPager = (AutoScrollViewPager) contentView.findViewById(R.id.adv_pager);
        views = new ArrayList<View>();
        scrollView = (ScrollView) contentView.findViewById(R.id.home_scroll);
        // INVISIBLE keeps the content's space in the layout while hiding it; onPostExecute shows
        // it once the data is placed.
        scrollView.setVisibility(View.INVISIBLE);
        loading = (ImageView)contentView.findViewById(R.id.blank_loading);
        // getDrawable is cast to AnimationDrawable, so this resource must be an animation list, or
        // the cast throws ClassCastException.
        loading.setImageResource(R.anim.shuaxin);
        AnimationDrawable _animaition = (AnimationDrawable) loading.getDrawable();
        _animaition.start();
        advButton  = new Button[6]; advImageView = new ImageView[6]; advTextView = new TextView[6];
        advGameImageView = new ImageView[6];advGameTextView  = new TextView[6];
        advButton[0] = (Button) contentView.findViewById(R.id.adv_button1);
        advButton[1] = (Button) contentView.findViewById(R.id.adv_button2);
        advButton[2] = (Button) contentView.findViewById(R.id.adv_button3);
        advButton[3] = (Button) contentView.findViewById(R.id.adv_button4);

        advImageView[0] = (ImageView)contentView.findViewById(R.id.home_game_image1);
        advImageView[1] = (ImageView)contentView.findViewById(R.id.home_game_image2);
        advImageView[2] = (ImageView)contentView.findViewById(R.id.home_game_image3);
        advImageView[3] = (ImageView)contentView.findViewById(R.id.home_game_image4);
        advImageView[4] = (ImageView)contentView.findViewById(R.id.home_game_image5);
        advImageView[5] = (ImageView)contentView.findViewById(R.id.home_game_image6);
        advTextView[0] = (TextView)contentView.findViewById(R.id.home_game_text1);
        advTextView[1] = (TextView)contentView.findViewById(R.id.home_game_text2);
        advTextView[2] = (TextView)contentView.findViewById(R.id.home_game_text3);
        advTextView[3] = (TextView)contentView.findViewById(R.id.home_game_text4);
        advTextView[4] = (TextView)contentView.findViewById(R.id.home_game_text5);
        advTextView[5] = (TextView)contentView.findViewById(R.id.home_game_text6);

        advGameImageView[0] = (ImageView)contentView.findViewById(R.id.home_game_new_image1);
        advGameImageView[1] = (ImageView)contentView.findViewById(R.id.home_game_new_image2);
        advGameImageView[2] = (ImageView)contentView.findViewById(R.id.home_game_new_image3);
        advGameImageView[3] = (ImageView)contentView.findViewById(R.id.home_game_new_image4);
        advGameImageView[4] = (ImageView)contentView.findViewById(R.id.home_game_new_image5);
        advGameImageView[5] = (ImageView)contentView.findViewById(R.id.home_game_new_image6);
        advGameTextView[0] = (TextView)contentView.findViewById(R.id.home_game_new_text1);
        advGameTextView[1] = (TextView)contentView.findViewById(R.id.home_game_new_text2);
        advGameTextView[2] = (TextView)contentView.findViewById(R.id.home_game_new_text3);
        advGameTextView[3] = (TextView)contentView.findViewById(R.id.home_game_new_text4);
        advGameTextView[4] = (TextView)contentView.findViewById(R.id.home_game_new_text5);
        advGameTextView[5] = (TextView)contentView.findViewById(R.id.home_game_new_text6);
        // All four buttons share one listener that picks the tag by view id. It reads hotTags, so
        // a tap before the response arrives finds no tag and does nothing.
        advButton[0].setOnClickListener(onClick);
        advButton[1].setOnClickListener(onClick);
        advButton[2].setOnClickListener(onClick);
        advButton[3].setOnClickListener(onClick);
        hotMore = (ImageView)contentView.findViewById(R.id.hot_more);
        newMore = (ImageView)contentView.findViewById(R.id.new_more);
        hotMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tag fragment with a fixed tag string and the language currently held
                // in Setting.gameLan.
                activity.changeto(false, true, GameTagFragment.newInstance("\u70ed\u95e8", Setting.gameLan), MainActivity.MainGameTagFragmentString);
            }
        });
        newMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as hotMore, with a different fixed tag string.
                activity.changeto(false, true, GameTagFragment.newInstance("\u6240\u6709", Setting.gameLan), MainActivity.MainGameTagFragmentString);
            }
        });
        // Sent after every listener is set. The result arrives through responseListener, and a
        // failure through the inherited errorListener.
        GsonRequest<HomeADV.HomeRequestData> request = new GsonRequest<HomeADV.HomeRequestData>(
                getHomeUrl(),
                HomeADV.HomeRequestData.class,
                responseListener(),
                errorListener());
        executeRequest(request);
        return contentView;
    }

    /**
     * AsyncTask run through TaskUtils: doInBackground only copies the response lists into fields,
     * and onPostExecute, on the UI thread, writes them into views.
     */
    private Response.Listener<HomeADV.HomeRequestData> responseListener(){
        return new Response.Listener<HomeADV.HomeRequestData>() {
            @Override
            public void onResponse(final HomeADV.HomeRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        CLog.d("home start");
                        focusList = response.foucs_list;
                        hotTags = response.hot_tags_list;
                        hotGames = response.hot_games_list;
                        newGames = response.new_games_list;
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The loading animation is hidden as soon as the data is in hand, before
                        // the views are filled.
                        loading.setVisibility(View.GONE);
                        // At most four tags are shown. With fewer tags, the extra buttons keep
                        // their layout text, and onClick finds no tag for them.
                        for(int i=0;i<hotTags.size() && i<4; i++)
                            advButton[i].setText(hotTags.get(i));
                        // Each hot game fills one slot, up to six. With 3 games, slots 0 to 2 get
                        // text, icon and listener, and slots 3 to 5 keep their layout defaults and
                        // no listener.
                        for(int i=0;i<hotGames.size() && i<6; i++) {
                            advTextView[i].setText(hotGames.get(i).getTitle_cn());
                            // The loop index is copied to a final local so the listener can
                            // capture it; the listener looks up hotGames by that index only when
                            // tapped.
                            final int finalI = i;
                            advImageView[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.changeto(false, true, GameContentFragment.newInstance(hotGames.get(finalI).getPack(), hotGames.get(finalI).getTitle_cn()), MainActivity.MainGameContentFragmentString);
                                }
                            });
                            // The icon path is appended to DataConest.HOST, and the grey
                            // mDefaultImageDrawable is passed for both placeholder slots of the
                            // listener.
                            ImageCacheManager.loadImage(DataConest.HOST+hotGames.get(i).getIcon(), ImageCacheManager.getImageListener(
                                    advImageView[i], mDefaultImageDrawable, mDefaultImageDrawable, 3));
                        }
                        // The new games fill the advGame views the same way the hot games fill
                        // theirs, up to six slots.
                        for(int i=0;i<newGames.size() && i<6; i++) {
                            advGameTextView[i].setText(newGames.get(i).getTitle_cn());
                            final int finalI = i;
                            advGameImageView[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.changeto(false, true, GameContentFragment.newInstance(newGames.get(finalI).getPack(), newGames.get(finalI).getTitle_cn()), MainActivity.MainGameContentFragmentString);
                                }
                            });
                            ImageCacheManager.loadImage(DataConest.HOST+newGames.get(i).getIcon(), ImageCacheManager.getImageListener(
                                    advGameImageView[i], mDefaultImageDrawable, mDefaultImageDrawable, 3));
                        }

                        // Unlike the tiles, the banner has no upper bound; every focus item gets a
                        // page.
                        for (int i = 0; i<focusList.size(); i++) {
                            // Inflated with no parent because the pager adapter adds it to the
                            // ViewPager later, in instantiateItem.
                            View view = LayoutInflater.from(activity).inflate(R.layout.game_home_adv_view,null);
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.changeto(false, true, GameContentFragment.newInstance(focusList.get(finalI).getPack(), focusList.get(finalI).getTitle_cn()), MainActivity.MainGameContentFragmentString);
                                }
                            });
                            final ImageView pv = (ImageView) view.findViewById(R.id.adv_item_view);
                            final ProgressWheel progress = (ProgressWheel)view.findViewById(R.id.adv_progressWheel);
                            // Universal Image Loader options: the image is cached on disc and its
                            // Exif orientation is applied.
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .cacheOnDisc(true)
                                    .considerExifParams(true)
                                    .build();
                            ImageLoader.getInstance().displayImage(DataConest.HOST+focusList.get(i).getImage(),pv,options, new SimpleImageLoadingListener(){
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    progress.setVisibility(View.GONE);
                                }
                            },new ImageLoadingProgressListener(){
                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    // Maps bytes loaded to degrees of a full wheel, e.g. 512 of
                                    // 2048 gives 360*512/2048 = 90. Multiplying first keeps
                                    // integer precision, and a total of 0 is skipped to avoid
                                    // dividing by zero.
                                    if(total!=0) progress.setProgress(360*current/total);
                                }
                            });
                            // Added in the same order as focusList, so the tap index and the pager
                            // position agree.
                            views.add(view);
                        }
                        // Adapter over the prebuilt views. instantiateItem adds the stored view
                        // and returns it as its key, so isViewFromObject compares identity.
                        // destroyItem only removes the view from the pager, so the same view can
                        // be added again when its page returns.
                        PagerAdapter mPagerAdapter = new PagerAdapter() {

                            @Override
                            public int getCount() {

                                return views.size();
                            }

                            @Override
                            public boolean isViewFromObject(View view, Object object) {
                                return view == object;
                            }

                            @Override
                            public void destroyItem(View container, int position,
                                                    Object object) {
                                ((ViewPager) container).removeView(views
                                        .get(position));
                            }

                            @Override
                            public Object instantiateItem(View container, int position) {
                                ((ViewPager) container).addView(views.get(position));
                                return views.get(position);
                            }
                        };

                        // Set only after every page is built, since getCount reads views.size().
                        autoScrollViewPager.setAdapter(mPagerAdapter);
                        // The content appears only after all sections are filled.
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
    }


    /**
     * The fixed home-data URL constant.
     */
    private String getHomeUrl(){
        return DataConest.URLGAMEHOMEJSON;
    }
    /**
     * Maps each tag button id to tag index 0 to 3; any other id leaves s null.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String s = null;
            switch (view.getId()){
                case R.id.adv_button1: s = hotTag(0);break;
                case R.id.adv_button2: s = hotTag(1);break;
                case R.id.adv_button3: s = hotTag(2);break;
                case R.id.adv_button4: s = hotTag(3);break;
            }
            // A button with no tag behind it, before the answer or past a short list, does nothing.
            if (s == null) return;
            // Opens the tag fragment for the chosen tag in the current game language.
            activity.changeto(false, true, GameTagFragment.newInstance(s, Setting.gameLan), MainActivity.MainGameTagFragmentString);
        }
    };

    /** The hot tag at index i, or null when the answer has not come or holds fewer tags. */
    private String hotTag(int i) {
        return hotTags != null && i < hotTags.size() ? hotTags.get(i) : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity; every
        // listener here depends on this field.
        this.activity = (MainActivity)activity;
    }

    @Override
    public void onPause() {
        // Auto-scroll stops while the fragment is paused.
        autoScrollViewPager.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Restarts banner auto-scroll with the value 2000 on every resume, pairing with the stop
        // in onPause.
        autoScrollViewPager.startAutoScroll(2000);
        super.onResume();
    }
    /**
     * Opaque light grey, RGB 201, 201, 201. As a field initializer it exists from construction,
     * before any icon load uses it.
     */
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));

}
