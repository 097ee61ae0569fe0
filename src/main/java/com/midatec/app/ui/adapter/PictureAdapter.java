/*
 * Cursor-backed grid adapter for BellePicture entries that caches each cell's views and latest
 * image request in a Holder stored in the view tag. bindView cancels the cell's earlier request
 * and then loads the picture's first image or shows a grey placeholder. It keeps the bound picture
 * on the holder, so getItemFromView can return it from a clicked view without touching the cursor.
 * The adapter starts with no cursor.
 */
package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BellePicture;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.ui.listview.PictureGridView;
import com.midatec.app.util.StringUtils;

public class PictureAdapter extends CursorAdapter {
	private PictureGridView mListView;
	private LayoutInflater mLayoutInflater;

	private Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));

	public PictureAdapter(Context context, PictureGridView mListView) {
		super(context, null, false);
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		this.mListView = mListView;
	}

	@Override
	public BellePicture getItem(int position) {
		BellePicture picture = null;
		if (this.mCursor != null && this.mCursor.getCount() > position) {
			this.mCursor.moveToPosition(position);
			picture = BellePicture.fromCursor(this.mCursor);
		}
		return picture;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.listitem_picture, null);
		Holder holder = new Holder();
		holder.caption = (TextView) view.findViewById(R.id.iv_title);
		holder.image = (ImageView) view.findViewById(R.id.iv_normal);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Holder holder = (Holder) view.getTag();
		// Cancelling first stops a slow load for the row's previous picture from overwriting the
		// new one.
		if(holder.imageRequest!=null){
			holder.imageRequest.cancelRequest();
		}
		BellePicture picture = BellePicture.fromCursor(cursor);
		
		// Only the first image is shown; with no images the cell shows the default drawable.
		if(!picture.getImgs().isEmpty()){
			holder.imageRequest = ImageCacheManager.loadImage(DataConest.HOST
					+ picture.getImgs().get(0), ImageCacheManager.getImageListener(holder.image, mDefaultImageDrawable,
					mDefaultImageDrawable,0));
		}else{
			holder.image.setImageDrawable(mDefaultImageDrawable);
		}

		holder.bellePicture = picture;
		// An empty title hides the caption and a non-empty one shows it again, which matters
		// because a recycled cell may have hidden it.
		if(StringUtils.isEmpty(picture.getTitle())){
			holder.caption.setVisibility(TextView.GONE);
		}else{
			holder.caption.setVisibility(TextView.VISIBLE);
			holder.caption.setText(picture.getTitle());
		}
	}

	/**
	 * Returns the picture last bound into the view, read from its holder rather than the cursor;
	 * the view must be one made by newView.
	 */
	public BellePicture getItemFromView(View view) {
		Holder holder = (Holder) view.getTag();
		return holder.bellePicture;
	}

	/**
	 * Per-cell cache; imageRequest survives across binds so the next bind can cancel it.
	 */
	static class Holder {
		TextView caption;
		ImageView image;
		BellePicture bellePicture;
		public ImageLoader.ImageContainer imageRequest;
	}

}
