/*
 * Builds one page per URL up front in onCreate, each a PhotoView with a ProgressWheel, and starts
 * every image load at once through the shared ImageLoader. The loading listener gets the page's
 * attacher and wheel, and the progress listener drives the wheel. A fixed PagerAdapter then adds
 * and removes those same prebuilt views as the pager asks. The pager opens at the given position.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.tool.image.ViewPagerLoadingListener;
import com.midatec.app.tool.image.ViewPagerLoadingProgressListener;
import com.midatec.app.ui.anim.ProgressWheel;
import com.midatec.app.ui.listview.ViewPagerFixed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager of zoomable pictures, opened at the tapped one; a tap on a picture closes it.
 * Paths that are not absolute links are read from DataConest.HOST.
 */
public class PhotoDialog extends Dialog {
	List<String> urls;
	/**
	 * The index in urls of the page shown first.
	 */
	int position;

	public PhotoDialog(Context context, int theme, List<String> urls, int position) {
		super(context, theme);
		this.urls = urls;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPagerFixed pager = new ViewPagerFixed(getContext());
		pager.setBackgroundColor(0xff000000);
		setContentView(pager);
		// Comes after setContentView, so the window fills the screen instead of wrapping the
		// pager.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		final List<View> views = new ArrayList<View>();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		for (String url : urls) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_imageview, null);
			PhotoView imageview = (PhotoView) view.findViewById(R.id.dialog_photoView);
			ProgressWheel load = (ProgressWheel) view.findViewById(R.id.dialog_progressWheel);
			// Each attacher handles zoom and taps for its own picture. Its tap listener closes the
			// whole dialog.
			PhotoViewAttacher attacher = new PhotoViewAttacher(imageview);
			attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					dismiss();
				}
			});
			// Example: a path such as /img/a.jpg is loaded from DataConest.HOST + "/img/a.jpg".
			// Any string that starts with http, https included, is used as it is.
			ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : DataConest.HOST + url, imageview,
					options, new ViewPagerLoadingListener(attacher, load),
					new ViewPagerLoadingProgressListener(load));
			views.add(view);
		}
		// The views are never recreated. destroyItem only detaches a view and instantiateItem
		// reattaches the same instance, so each view serves as its own key in isViewFromObject.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});
		// Comes after setAdapter, because before that the pager has no pages to move to.
		pager.setCurrentItem(position);
	}
}
