/*
 * Shows a game's description and a horizontal strip of screenshots, rebuilt from the JSON stored
 * in its arguments. A tap on a screenshot opens PhotoDialog at that image's index. The parent
 * passes in its pull-to-refresh layout through doPujiaRefreshLayout, possibly before this view
 * exists. The layout is then stored and wired up in onCreateView, so pulling reports true only
 * while the scroll view is at its top.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.GameDetail;
import com.midatec.app.tool.image.ViewPagerLoadingListener;
import com.midatec.app.tool.image.ViewPagerLoadingProgressListener;
import com.midatec.app.ui.anim.ProgressWheel;
import com.midatec.app.ui.dialog.PhotoDialog;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.util.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class GameDetailFragment extends BaseFragment implements RefrshLayout {
	private ScrollView scrollView;
	private TextView gameView;
	private ArrayList<View> views;
	private LinearLayout pager;
	MainActivity activity;
	private RelativeLayout viewPagerContainer;
	PujiaRefreshLayout pujiaRefreshLayout;
	private GameDetail gameDetail;
	private boolean isPrepared = false;

	/**
	 * The detail travels in the arguments as its JSON, so a fragment rebuilt by the system keeps
	 * its own game; the static field still gets it too.
	 */
	public static GameDetailFragment newInstance(GameDetail gameDetail) {
		FragmentUtils.gameDetailDetail = gameDetail;
		GameDetailFragment fragment = new GameDetailFragment();
		Bundle args = new Bundle();
		args.putString("detail", gameDetail.toJson());
		fragment.setArguments(args);
		return fragment;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_detail, container, false);                                                                                                      
		views = new ArrayList<View>();
		scrollView = (ScrollView) view.findViewById(R.id.game_view_scroll);
		gameView = (TextView) view.findViewById(R.id.game_view_content);
		pager = (LinearLayout) view.findViewById(R.id.game_view_h_page);
		viewPagerContainer = (RelativeLayout) view
				.findViewById(R.id.pager_layout);

		// Touches on the container are forwarded to the strip, so a swipe anywhere in the area
		// moves it.
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pager.dispatchTouchEvent(event);
			}
		});
		
		// Reads back the JSON that newInstance wrote.
		gameDetail = new Gson().fromJson(getArguments().getString("detail"), GameDetail.class);
		
		lazyLoad();
		
	
		// If the parent called doPujiaRefreshLayout before the view existed, scrollView was null
		// and the layout was only stored; it is wired up here.
		if (pujiaRefreshLayout != null) {
			doPujiaRefreshLayout(pujiaRefreshLayout);
		}
		return view;
	}

	/**
	 * Inflates one item per image URL, with a progress wheel, and loads it from HOST plus the URL
	 * with disk caching; an empty list leaves only the text. Needs activity, which onAttach sets.
	 */
	protected void lazyLoad() {
		gameView.setText(gameDetail.getContent());

		final List<String> urls = gameDetail.getImages_list();
		for (int i = 0; i < urls.size(); i++) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.activity_imageview, null);
			ImageView iv = (ImageView) view.findViewById(R.id.photoView);
			// The tag holds the index, so the third image opens the dialog at position 2.
			iv.setTag(i);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					Dialog dialog = new PhotoDialog(activity, R.style.MyDialog,urls,position);
					dialog.show();
				}
			});
			final ProgressWheel progressWheel = (ProgressWheel) view
					.findViewById(R.id.progressWheel);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.considerExifParams(true)
					.build();
			ImageLoader.getInstance().displayImage(DataConest.HOST + urls.get(i), iv,
					options, new ViewPagerLoadingListener(
							null, progressWheel),
					new ViewPagerLoadingProgressListener(progressWheel));
			

			pager.addView(view);
			views.add(view);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public void doPujiaRefreshLayout(final PujiaRefreshLayout pujiaRefreshLayout) {
		this.pujiaRefreshLayout = pujiaRefreshLayout;
		if (scrollView != null) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					// 当手指移动的时候
					case MotionEvent.ACTION_MOVE:
						ScrollView scrollView = (ScrollView) v;
						int scrollY = scrollView.getScrollY();
						if (scrollY == 0) {
							pujiaRefreshLayout.onPull(true);
						} else {
							pujiaRefreshLayout.onPull(false);
						}
						break;
					}
					return false;
				}
			});
		}
	}
}
