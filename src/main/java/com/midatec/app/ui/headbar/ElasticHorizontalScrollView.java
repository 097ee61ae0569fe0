/*
 * Horizontal tab strip for a NoCacheViewPager. setPager builds one clickable TextView per adapter
 * page inside a given LinearLayout, and move highlights the chosen tab and scrolls the strip
 * toward it. Tab clicks and the pager's page-selected callback both go through move, which keeps
 * arrayList and currentPosition in step with the pager. The horizontal overscroll limit is widened
 * so the strip can stretch past its ends.
 */
package com.midatec.app.ui.headbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class ElasticHorizontalScrollView extends HorizontalScrollView {
	ArrayList<TextView> arrayList;
	NoCacheViewPager pager;
	public final PageListener pageListener = new PageListener();
	/**
	 * Overscroll allowance in dp; initBounceDistance turns it into pixels, so 200 at density 2.0
	 * gives 400 px.
	 */
	private static final int MAX_X_OVERSCROLL_DISTANCE = 200;
	// 最大橡皮绳长度
	private int mMaxXOverscrollDistance;
	Context context;
	int currentPosition = 0;
	public int morenText = Color.argb(150, 105, 66, 2);
	public int mubiaoText = Color.rgb(255, 255, 255);

	/**
	 * Only the two-argument constructor calls initBounceDistance, so through this one
	 * mMaxXOverscrollDistance stays 0 and overScrollBy allows no horizontal overscroll.
	 */
	public ElasticHorizontalScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBounceDistance();
	}

	private void initBounceDistance() {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mMaxXOverscrollDistance = (int) (metrics.density * MAX_X_OVERSCROLL_DISTANCE);
	}

	/**
	 * Needs setPager to have run first, because arrayList is filled there; position must be a
	 * valid tab index.
	 */
	public void move(int position) {
		arrayList.get(currentPosition).setTextColor(morenText);
		currentPosition = position;
		arrayList.get(position).setTextColor(mubiaoText);
		int width = ViewUtils.width / 2;
		// Places the tab's center ViewUtils.width / 2 px to the right of the scroll origin, then
		// clamps the result to between 0 and max. Example: with a half width of 360, a tab at left
		// 800 and width 100 gives 800 - 360 + 50 = 490, while a tab at left 300 gives -10, which
		// is clamped to 0.
		int scrollx = ((arrayList.get(position).getLeft() - width) + arrayList.get(position).getWidth() / 2);
		int max = ((arrayList.get(arrayList.size() - 1).getRight() - width));
		if (scrollx > max) {
			scrollx = max;
		}
		if (scrollx < 0) {
			scrollx = 0;
		}
		smoothScrollTo(scrollx, 0);
	}

	public void setMorenText(int text) {
		morenText = text;
	}

	public void setMubiaoText(int text) {
		mubiaoText = text;
	}

	/**
	 * tab is the id of a LinearLayout inside this view. Its old children are removed and the tab
	 * list is rebuilt, so the pager must already have its adapter.
	 */
	public void setPager(final NoCacheViewPager pager, int tab) {
		LinearLayout tabsContainer = (LinearLayout) findViewById(tab);
		this.pager = pager;
		this.pager.setOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		arrayList = new ArrayList<TextView>();

		PagerAdapter adapter = pager.getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = new TextView(context);
			tabView.setText(adapter.getPageTitle(i));
			tabView.setTextColor(morenText);
			if (i == 0) {
				tabView.setTextColor(mubiaoText);
			}
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
			tabView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tabView.setLayoutParams(lp);
			// The tag holds the page index, so the click handler can map any tab back to its page.
			tabView.setTag(i);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nowtab = (Integer) v.getTag();
					move(nowtab);
					pager.setCurrentItem(nowtab);
				}
			});
			tabView.setPadding(10 * ViewUtils.quan, 0, 10 * ViewUtils.quan, 0);
			arrayList.add(tabView);
			tabsContainer.addView(tabView);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Replaces the caller's horizontal overscroll limit with mMaxXOverscrollDistance and
		// passes the vertical limit through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, mMaxXOverscrollDistance, maxOverScrollY, isTouchEvent);
	}

	public class PageListener implements NoCacheViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			move(position);
		}
	}

}
