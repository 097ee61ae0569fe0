/*
 * Tab strip in which selection is shown by size and background, not only by text color. xuan
 * styles a tab as selected or unselected, and the overridden move and setPager use it in place of
 * plain recoloring. Scrolling and clamping in move work the same as in the parent class.
 */
package com.midatec.app.ui.headbar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;

public class TimeElasticHorizontalScrollView extends ElasticHorizontalScrollView {

	public TimeElasticHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void move(int position) {
		xuan(arrayList.get(currentPosition), false);
		currentPosition = position;
		xuan(arrayList.get(position), true);
		int width = ViewUtils.width / 2;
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

	/**
	 * A selected tab gets a solid mubiaoText background, morenText text, a height of 40 *
	 * ViewUtils.quan and side margins of 1 * quan. An unselected tab gets the lyl_barboard
	 * drawable, the swapped text colors, a height of 35 * quan and margins of 2 * quan. Both are
	 * bottom-aligned, so the selected tab stands taller than its neighbours.
	 */
	public void xuan(TextView tabView, boolean highlight) {
		if (highlight) {
			tabView.setBackgroundColor(mubiaoText);
			tabView.setTextColor(morenText);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
			tabView.setGravity(Gravity.CENTER);
			// New layout params are built on each call and replace whatever the tab had before.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40 * ViewUtils.quan);
			lp.gravity = Gravity.BOTTOM;
			lp.setMargins(1 * ViewUtils.quan, 0, 1 * ViewUtils.quan, 0);
			tabView.setLayoutParams(lp);
		} else {
			tabView.setBackgroundResource(R.drawable.lyl_barboard);
			tabView.setTextColor(mubiaoText);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
			tabView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * ViewUtils.quan);
			lp.gravity = Gravity.BOTTOM;
			lp.setMargins(2 * ViewUtils.quan, 0, 2 * ViewUtils.quan, 0);
			tabView.setLayoutParams(lp);
		}
	}

	@Override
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
			// Only the first tab starts selected, matching the initial currentPosition of 0.
			if (i == 0) {
				xuan(tabView, true);
			} else {
				xuan(tabView, false);
			}
			tabView.setTag(i);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int nowtab = (Integer) v.getTag();
					move(nowtab);
					pager.setCurrentItem(nowtab);
				}
			});
			// Shifts every tab down by 4 * quan after layout; translation does not change getLeft,
			// so the scroll math in move is unaffected.
			tabView.setTranslationY(4 * ViewUtils.quan);
			tabView.setPadding(10 * ViewUtils.quan, 0, 10 * ViewUtils.quan, 0);
			arrayList.add(tabView);
			tabsContainer.addView(tabView);
		}
	}

}
