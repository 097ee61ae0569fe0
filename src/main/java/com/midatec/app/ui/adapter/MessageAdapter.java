/*
 * Cursor-backed adapter for message rows. newView inflates a row and attaches a MessageCell, and
 * bindView turns the current cursor row into a MessageModel and hands it to that cell together
 * with the type given at construction. The adapter starts with no cursor, so rows appear only
 * after one is supplied.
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
import com.midatec.app.mobel.MessageModel;

public class MessageAdapter extends CursorAdapter {
	private MainActivity activity;
	private ListView mListView;
	private LayoutInflater mLayoutInflater;
	/**
	 * Passed unchanged to every cell; MessageCell uses it to choose where a tap navigates.
	 */
	private int type;

	private Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));

	public MessageAdapter(Context context, ListView mListView,int type) {
		super(context, null, false);
		mLayoutInflater = ((Activity) context).getLayoutInflater();
		activity = (MainActivity) context;
		this.type = type;
		this.mListView = mListView;
	}

	@Override
	public MessageModel getItem(int position) {
		MessageModel feed = null;
		if (this.mCursor != null && this.mCursor.getCount() > position) {
			this.mCursor.moveToPosition(position);
			feed =  MessageModel.fromCursor(this.mCursor);
		}
		return feed;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.listitem_message, null);
		MessageCell messageCell = new MessageCell(view,activity);
		view.setTag(messageCell);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageCell messageCell = (MessageCell) view.getTag();
		messageCell.cancelRequest();
		// Cursor positions exclude header rows while the list's checked positions include them,
		// hence the offset; a checked row is shown disabled.
		view.setEnabled(!mListView.isItemChecked(cursor.getPosition()+mListView.getHeaderViewsCount()));
		MessageModel feed =  MessageModel.fromCursor(cursor);
		messageCell.getInfoFrom(feed,type);
	}
}
