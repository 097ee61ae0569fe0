/*
 * Lists games from a database cursor, turning each row into a Game3 and binding it into a
 * GameCell. The adapter builds one GameDownloadDataHelper and hands it to every cell along with
 * the hosting MainActivity. The cells use them to look up and change each game's download state.
 * The context must be a MainActivity, because it is cast to one.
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

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.Game3;

public class GameAdapter extends CursorAdapter {

    private MainActivity mainActivity;
    private ListView mListView;
    private LayoutInflater mLayoutInflater;
    private GameDownloadDataHelper mGameDownloadDataHelper;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(0xFF, 0xc9, 0xc9, 0xc9));
    public GameAdapter(Context context,ListView listView){
        super(context, null, false);

        mLayoutInflater=((Activity) context).getLayoutInflater();
        mainActivity=(MainActivity) context;
        mListView=listView;
        // All cells share this helper, so every bind and click queries the same instance rather
        // than creating one per row.
        mGameDownloadDataHelper=new GameDownloadDataHelper(App.getContext());

    }

    @Override
    public Game3 getItem(int position){
        Game3 feed=null;
        if(mCursor!=null&&mCursor.getCount()>position){
            mCursor.moveToPosition(position);
            feed=Game3.fromCursor(mCursor);
        }
        return feed;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final  View view=mLayoutInflater.inflate(R.layout.listitem_game, null);

        GameCell holder=new GameCell(view,mainActivity,mGameDownloadDataHelper);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        GameCell holder=(GameCell)view.getTag();
        // Stops the previous game's icon load and hides its progress bar before the row is reused.
        holder.cancelRequest();
            // List positions include headers, so the cursor position is shifted by the header
            // count before the checked test.
            view.setEnabled(!mListView.isItemChecked(cursor.getPosition()+mListView.getHeaderViewsCount()));

        Game3 feed=Game3.fromCursor(cursor);
        holder.getInfoFrom(feed);
    }






}
