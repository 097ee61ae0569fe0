/*
 * Contract for a pull-to-zoom view: state queries, styled-attribute handling, and access to its
 * root, header and zoom views.
 */
package com.zalletia.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

	boolean isHideHeader();

	boolean isParallax();

	boolean isPullToZoomEnabled();

	boolean isZooming();

	void handleStyledAttributes(TypedArray a);

	T getPullRootView();

	View getHeaderView();

	View getZoomView();

}
