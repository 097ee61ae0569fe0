/*
 * Feeds news entries from a database cursor into a ListView, using one of seven cell layouts per
 * row. Each cursor row is turned into a TouTiao, and getShowTypefrom maps its show type and video
 * data to a layout number from 0 to 6. getItemViewType reports that number, so the ListView
 * recycles a view only into a row of the same layout. newView inflates the layout and tags it with
 * the matching ToutiaoCell subclass. bindView then cancels the cell's pending image loads, sets
 * the enabled state from the list's checked state, and lets the cell fill itself from the feed.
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
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.util.StringUtils;

/**
 * 资讯页面的adapter 加载cell
 */
public class TouTiaoAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));
    private ListView mListView;

    /**
     * @param context
     * @param listView
     */
    public TouTiaoAdapter(Context context, ListView listView) {
        // Starts with no cursor and no auto-requery, so the adapter is empty until a cursor is
        // supplied.
        super(context, null, false);
        mLayoutInflater = ((Activity) context).getLayoutInflater();

        mListView = listView;
    }

    @Override
    public TouTiao getItem(int position) {
        TouTiao result = null;
        // Returns null when no cursor is set or position is beyond the rows; otherwise the shared
        // cursor is moved to position before decoding.
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            result = TouTiao.fromCursor(mCursor);
        }
        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = null;
        // The layout chosen here must agree with getItemViewType for the same row, since recycled
        // views are later bound by casting their tag to ToutiaoCell.
        int showtype = getShowTypefrom(TouTiao.fromCursor(cursor));
        if (showtype == 0) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao0, null);
            newView.setTag(new ToutiaoCell0(newView));
        } else if (showtype == 1) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao1, null);
            newView.setTag(new ToutiaoCell1(newView));
        } else if (showtype == 2) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao2, null);
            newView.setTag(new ToutiaoCell2(newView));
        } else if (showtype == 3) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao3, null);
            newView.setTag(new ToutiaoCell3(newView));
        } else if (showtype == 4) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao4, null);
            newView.setTag(new ToutiaoCell4(newView));
        } else if (showtype == 5) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao5, null);
            newView.setTag(new ToutiaoCell5(newView));
        } else if (showtype == 6) {
            newView = mLayoutInflater
                    .inflate(R.layout.listitem_toutiao6, null);
            newView.setTag(new ToutiaoCell6(newView));
        }
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TouTiao feed = TouTiao.fromCursor(cursor);
        ToutiaoCell holder = (ToutiaoCell) view.getTag();

        // Stops downloads started for the item this recycled view showed before, so late images do
        // not land on the new item.
        holder.cancelRequest();

        // Header rows count in ListView positions, so the offset is added; with two headers,
        // cursor row 0 checks list position 2.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition()
                + mListView.getHeaderViewsCount()));

        holder.getInfoFrom(feed);
    }

    /**
     * 从TouTiao解析出showtype
     *
     * @param feed
     * @return
     */
    int getShowTypefrom(TouTiao feed) {
        // Defaults to 4, so an unrecognised show type falls back to the no-picture cell.
        int result = 4;
        String display = feed.getShow_type();
        // Entries whose video argument has a non-empty cid become video cells: show type "0" gives
        // 6, and any other gives 5. Otherwise "0" to "3" map to the same number, and "n" or
        // anything else gives 4; for example, show type "2" without video gives 2.
        if (feed.getVideo_arg() != null
                && StringUtils.isNotEmpty(feed.getVideo_arg().getCid())) {
            if (display.equals("0")) {
                result = 6;
            } else {
                result = 5;
            }
        } else {
            if (display.equals("0")) {
                result = 0;
            } else if (display.equals("1")) {
                result = 1;
            } else if (display.equals("3")) {
                result = 3;
            } else if (display.equals("2")) {
                result = 2;
            } else if (display.equals("n")) {
                result = 4;
            }
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getShowTypefrom can return, 0 through 6.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when there is no cursor or position is out of range; otherwise it uses the
        // same mapping as newView, so the ListView hands back only views built for that layout.
        int result = 0;
        if (mCursor != null && mCursor.getCount() > position) {
            mCursor.moveToPosition(position);
            TouTiao feed = TouTiao.fromCursor(mCursor);
            result = getShowTypefrom(feed);
        }
        return result;
    }
}
