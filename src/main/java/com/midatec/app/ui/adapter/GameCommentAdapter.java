/*
 * Lists game comments from a database cursor, converting each row to a GameComment and binding it
 * into a GameCommentCell. Each cell is built once per row view in newView and reused through the
 * view's tag. The context must be a MainActivity, since it is cast to one and passed to every
 * cell.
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
import com.midatec.app.mobel.GameComment;

public class GameCommentAdapter extends CursorAdapter {
    private ListView mListView;

    private MainActivity activity;
    private LayoutInflater mLayoutInflater;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(0xFF, 0xc9, 0xc9, 0xc9));
    public GameCommentAdapter(Context context,ListView listView){
        super(context, null, false);
        activity=(MainActivity) context;
        mLayoutInflater=((Activity) context).getLayoutInflater();
        mListView=listView;
    }

    @Override
    public GameComment getItem(int position){
        GameComment feed=null;
        // Returns null when there is no cursor or the position is past its end; otherwise it moves
        // the shared cursor to that position.
        if(mCursor!=null&&mCursor.getCount()>position){
            mCursor.moveToPosition(position);
            feed=GameComment.fromCursor(mCursor);
        }
        return feed;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final  View view=mLayoutInflater.inflate(R.layout.listitem_game_comment, null);

        GameCommentCell holder=new GameCommentCell(view,activity);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GameComment feed=GameComment.fromCursor(cursor);
        GameCommentCell holder=(GameCommentCell)view.getTag();
        // Cancels the recycled row's pending work before the new comment is bound.
        holder.cancelRequest();
       // The header count is added because list positions include headers while cursor positions
       // don't; a checked row is shown disabled.
       view.setEnabled(!mListView.isItemChecked(cursor.getPosition()+mListView.getHeaderViewsCount()));

        holder.getInfoFrom(feed);
    }






}
