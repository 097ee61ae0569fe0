package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.midatec.app.activity.MainActivity;
import com.midatec.app.tool.web.LylHtmlView;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.util.FragmentUtils;

/**
 * "Review" tab of a game page: the game's review HTML in a scroll view; implements RefrshLayout so
 * the parent can link its pull-to-refresh.
 */
public class GameReviewFragment extends BaseFragment implements RefrshLayout {
	ScrollView scrollView;
	MainActivity activity;
	PujiaRefreshLayout pujiaRefreshLayout;

	/**
	 * The HTML travels in the arguments, like the other tabs of the game page, so a tab rebuilt by
	 * the system keeps it; the static field still gets it too.
	 */
	public static GameReviewFragment newInstance(String review) {
		FragmentUtils.gameReview = review;
		return withHtml(new GameReviewFragment(), review);
	}

	static <T extends GameReviewFragment> T withHtml(T fragment, String html) {
		Bundle args = new Bundle();
		args.putString("html", html);
		fragment.setArguments(args);
		return fragment;
	}

	protected String html() {
		return getArguments().getString("html");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scrollView = new ScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(content);
		if (html() != null) {
			new LylHtmlView(activity, LylHtmlView.zhu30).add(activity, html(), content);
		}
		if (pujiaRefreshLayout != null) {
			doPujiaRefreshLayout(pujiaRefreshLayout);
		}
		return scrollView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public void doPujiaRefreshLayout(final PujiaRefreshLayout pujiaRefreshLayout) {
		this.pujiaRefreshLayout = pujiaRefreshLayout;
		// Can be called before onCreateView; the layout is then kept and attached later.
		if (scrollView != null) {
			scrollView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
						pujiaRefreshLayout.onPull(v.getScrollY() == 0);
					}
					return false;
				}
			});
		}
	}
}
