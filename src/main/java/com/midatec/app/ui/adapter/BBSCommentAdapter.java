/*
 * Lists replies to a forum post from a cursor, decoding each row with BBSComment.fromCursor and
 * drawing it through a BBSCommentCell kept as the view's tag. Each row is labelled with a floor
 * number counted down from numzong, which setNumzong supplies.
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
import android.widget.ListView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.BBSComment;

public class BBSCommentAdapter extends CursorAdapter {
	private LayoutInflater mLayoutInflater;
	private MainActivity activity;
	    /**
	     * Total used to number rows from the top down; it is 0 until setNumzong runs, so rows then
	     * show 0#, -1# and so on.
	     */
	    private int numzong;
		private ListView mListView;
		private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
				201, 201, 201));

	public BBSCommentAdapter(Context context, ListView listView) {
		//创建一个空的游标,相当于创建一个空的适配器
		super(context, null, false);
		activity=(MainActivity) context;
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		mListView=listView;
	}

		@Override
	public BBSComment getItem(int position) {
		BBSComment entity = null;
		// A null cursor or a position at or past the count returns null; otherwise the shared
		// cursor is moved before decoding.
		if (mCursor != null && mCursor.getCount() > position) {
			//move to the right cursor position
			mCursor.moveToPosition(position);

			entity = BBSComment.fromCursor(mCursor);
		}

		return entity;
	}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = mLayoutInflater.inflate(R.layout.listitem_bbscomment, null);

		    BBSCommentCell holder = new BBSCommentCell(view,activity);
            
			view.setTag(holder);

			return view;
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			BBSComment entity = BBSComment.fromCursor(cursor);
			BBSCommentCell holder = (BBSCommentCell) view.getTag();	
			// Stops an avatar load left over from the row this view showed before.
			holder.cancelRequest();
					
			//已选中的条目不可再点击
			
			view.setEnabled(!mListView.isItemChecked(cursor.getPosition()
					+ mListView.getHeaderViewsCount()));       
			// The floor number is numzong minus the cursor position: with numzong 20, position 0
			// shows 20# and position 3 shows 17#.
			holder.getInfoFrom(entity, numzong-cursor.getPosition());
		}

		/**
		 * Call before rows bind; rows already on screen keep their old numbers until they are
		 * rebound.
		 */
		public void setNumzong(int numzong) {
			this.numzong = numzong;
		}

}
