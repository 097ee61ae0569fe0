/*
 * Lists saved tags from a cursor whose "json" column holds each tag's text, one row per tag with a
 * delete icon. The cursor starts null, so the list stays empty until a cursor is supplied through
 * the CursorAdapter API. newView builds a row and caches its views in a Holder, and bindView fills
 * the row and wires the icon to a confirmation dialog. On confirm, tagType decides which
 * SubCollUtils delete runs for the tag text stored on the icon.
 */
package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SubCollDataHelper;
import com.midatec.app.util.SubCollUtils;

public class ALLTagAdapter extends CursorAdapter {
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	/**
	 * Compared with SubCollDataHelper.TOUTIAOTAG when a tag is deleted; any other value removes
	 * the tag through the game-tag path.
	 */
	int tagType;
	MainActivity activity;

	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));

	public ALLTagAdapter(Context context, ListView listView,int tagType) {
		// 创建一个空的游标,相当于创建一个空的适配器
		super(context, null, false);
		this.tagType = tagType;
		// The context must be a MainActivity, otherwise the constructor throws
		// ClassCastException.
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		mListView = listView;
		activity=(MainActivity) context;
	}

	/**
	 * Moves the shared cursor to position and returns that row's "json" string; a null cursor or a
	 * position at or past the row count gives null.
	 */
	public String getItem(int position) {
		String feed = null;

		if (mCursor != null && mCursor.getCount() > position) {
			mCursor.moveToPosition(position);

			feed =mCursor.getString(mCursor.getColumnIndex("json")) ;
		}

		return feed;
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = mLayoutInflater.inflate(R.layout.listitem_alltag, null);

			Holder holder = new Holder();

			holder.text = (TextView) view.findViewById(R.id.toutiao_textzuozhe);
			holder.cha = (ImageView) view.findViewById(R.id.tag_cha);
			
			view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String feed =cursor.getString(cursor.getColumnIndex("json")) ;
		Holder holder=(Holder) view.getTag();
		
		// ListView positions count header views but cursor positions do not, so the header count
		// is added; a row whose ListView position is checked is disabled.
		view.setEnabled(!mListView.isItemChecked(cursor.getPosition()
				+ mListView.getHeaderViewsCount()));
		holder.text.setText(feed);
		// The tag text is stored on the icon itself, so the click listener reads it from the
		// clicked view instead of from the cursor, which bindView keeps moving for other rows.
		holder.cha.setTag(feed);
		holder.cha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String  tagSearch=v.getTag().toString();
                new AlertDialog.Builder(activity).setTitle("一瓢提示")
                .setMessage("确定要删除此标签")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
              
                             public void onClick(DialogInterface dialog, int which) {
                                 activity.toastText("已经取消收藏标签");
                                 // Tags of type TOUTIAOTAG use the toutiao delete; every other
                                 // tagType falls through to the game-tag delete.
                                 if(tagType==SubCollDataHelper.TOUTIAOTAG){
                                	 SubCollUtils.delToutiaoTag(tagSearch);
                                 }else{
                                	 SubCollUtils.delGameTag(tagSearch);
                                 }
                             
                             
                              }
                       })
                       .setNegativeButton("返回",
                          new DialogInterface.OnClickListener() {
               
                        // Cancel adds nothing beyond the dialog's own dismissal.
                        public void onClick(DialogInterface dialog,
                                    int whichButton) {
        
                               }
                      }).show();
				
			}
		});
	}

	/**
	 * Caches a row's text view and delete icon so bindView skips findViewById on recycled views.
	 */
	static class Holder {

		TextView text;	
		ImageView cha;
	}

}
