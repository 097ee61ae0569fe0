/*
 * Cursor-backed user list. newView inflates a row and stores a UserCell holder in its tag.
 * bindView turns the cursor's current row into a User, cancels the holder's pending avatar load,
 * and rebinds it. Rows whose list position is already checked in the owning ListView are disabled.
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
import com.midatec.app.mobel.User;

public class UserAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;

    private ListView mListView;

    private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(0xff, 0xc9, 0xc9, 0xc9));

    MainActivity activity;

    public UserAdapter(Context context, ListView listView) {
        // Starts with a null cursor and no auto-requery, so getItem returns null until a cursor is
        // set.
        super(context, null, false);
        mLayoutInflater = ((Activity) context).getLayoutInflater();
        mListView = listView;
        activity = (MainActivity) context;

    }

    public User getItem(int position) {
        User user;
        // Returns null with no cursor or a position past the end. Otherwise it moves the shared
        // cursor to that row before reading it.
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            user = User.fromCursor(mCursor);
        } else {
            user = null;
        }
        return user;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(R.layout.listitem_user, null);
        UserCell uc = new UserCell(view, activity);

        view.setTag(uc);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        User feed = User.fromCursor(cursor);
        UserCell holder = (UserCell) view.getTag();
        holder.cancelRequest();

        // 已选中的条目不可点击
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));

        holder.getInfoFrom(feed);

    }

}
