/*
 * Feeds search suggestions from a database cursor into a ListView, one text row per record, read
 * from the column named "String"; rows the list reports as checked are drawn disabled.
 */
package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.app.R;

/**
 * 搜索框的adapter 从数据库取数据出来填充
 */
public class SearchAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private ListView mListView;

    public SearchAdapter(Context context, ListView listView) {
        // Starts with no cursor and no auto-requery, so the list is empty until a cursor is
        // supplied.
        super(context, null, false);
        mLayoutInflater = ((Activity) context).getLayoutInflater();
        mListView = listView;
    }

    public String getItem(int position){
        String result=null;
        // Returns null when there is no cursor or position is past the end. Otherwise it moves the
        // shared cursor, so callers must not rely on the cursor's earlier position.
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(mCursor.getColumnIndex("String"));
        }
        return result;
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = mLayoutInflater.inflate(R.layout.listitem_string, null);
        TextView holder = (TextView) newView.findViewById(R.id.listitem_string);
        newView.setTag(holder);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView holder = (TextView) view.getTag();
        // ListView check state counts header rows, so the offset is added: with one header, cursor
        // row 2 is list position 3.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));
        holder.setText(mCursor.getString(mCursor.getColumnIndex("String")));
    }
}
