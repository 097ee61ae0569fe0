/*
 * Binds comment rows from a Cursor that starts out absent and is supplied later. newView inflates
 * a row and attaches a CommentCell as its holder. bindView turns the current cursor row into a
 * Comment and hands it to the cell, together with a floor number counted down from numzong.
 * getItem converts the row at a position in the same way.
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
import com.midatec.app.mobel.Comment;

public class CommentAdapter extends CursorAdapter {
	private MainActivity activity;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));
	/**
	 * Total used for floor numbers; -1 means not yet known, and the first bindView then fills it
	 * from getCount() unless setNumzong was called first.
	 */
	private int numzong  = -1;
	public CommentAdapter(Context context, ListView listView) {
		super(context, null, false);
		activity = (MainActivity) context;
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		mListView = listView;
	}

	@Override
	public Comment getItem(int position) {
		Comment feed;
		// No cursor, or a position past its end, yields null. Otherwise the shared cursor is moved
		// to that position.
		if (mCursor != null && mCursor.getCount() > position) {
			mCursor.moveToPosition(position);
			feed = Comment.fromCursor(mCursor);
		} else {
			feed = null;
		}
		return feed;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = mLayoutInflater.inflate(R.layout.listitem_comment, null);
		CommentCell holder = new CommentCell(view,activity);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		Comment feed = Comment.fromCursor(cursor);
		CommentCell holder = (CommentCell) view.getTag();
		// Stops any avatar load still running for the comment this row showed before, so a late
		// image cannot land on the new comment.
		holder.cancelRequest();
		// ListView positions count header views, so the header count is added before asking
		// whether the row is checked; a checked row is shown disabled.
		view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));
		if(numzong == -1) {
			numzong = getCount();
		}
		// Floor = numzong - position; with 20 comments, cursor row 0 gets floor 20 and row 19 gets
		// floor 1.
		holder.getInfoFrom(feed,numzong - cursor.getPosition());
	}
	public void setNumzong(int num) {
		numzong = num;
	}
}
