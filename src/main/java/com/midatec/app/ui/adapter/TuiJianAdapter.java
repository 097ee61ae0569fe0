/*
 * Adapter that maps each news item to one of seven row layouts. getShowTypefrom computes the
 * layout number from show_type and from whether the item carries a video. getItemViewType and
 * getView both use that number, so the ListView only hands back recycled rows of the same layout,
 * and getView only inflates when no row is supplied. Each row keeps its cell holder in the view
 * tag. Before a row is rebound, the holder cancels the image loads it still has pending.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.TouTiao;
import com.midatec.app.util.StringUtils;

import java.util.List;

public class TuiJianAdapter extends BaseAdapter {
    private MainActivity activity;
    private LayoutInflater listContainer;
    /**
     * Backing list. setContent swaps it and redraws, and getCount assumes it is non-null.
     */
    private List<TouTiao> listItems;

    public void setContent(List<TouTiao> listItems2) {

        listItems = listItems2;

        notifyDataSetChanged();
    }

    public TuiJianAdapter(Context context, List<TouTiao> data) {

        activity = (MainActivity) context;
        this.listContainer = LayoutInflater.from(context);
        listItems = data;
    }

    public int getCount() {
        return listItems.size();
    }

    public TouTiao getItem(int item) {

        return listItems.get(item);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int id) {
        return 0;
    }

    // 根据 show_type 和是否带视频决定条目样式
    int getShowTypefrom(TouTiao feed) {
        // Default layout 4 covers any show_type not matched below. Traced: "0" with a video cid
        // gives 6, "2" with a cid gives 5, "1" without video gives 1, and "x" without video gives
        // 4.
        int result = 4;
        String showType = feed.getShow_type();
        if (feed.getVideo_arg() != null && StringUtils.isNotEmpty(feed.getVideo_arg().getCid())) {
            result = showType.equals("0") ? 6 : 5;
        } else {
            if (showType.equals("0"))
                result = 0;
            else if (showType.equals("1"))
                result = 1;
            else if (showType.equals("3"))
                result = 3;
            else if (showType.equals("2"))
                result = 2;
            else if (showType.equals("n"))
                result = 4;
        }
        return result;

    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getShowTypefrom returns (6), because ListView sizes its
        // recycler by this count.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        TouTiao feed = listItems.get(position);
        return getShowTypefrom(feed);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TouTiao feed;
        int showType;
        ToutiaoCell holder = null;

        feed = listItems.get(position);
        showType = getShowTypefrom(feed);
        // Only a fresh row is inflated here. A recycled convertView already carries the holder for
        // this layout, since it was created for the same view type.
        if (convertView == null) {
            if (showType == 0) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao0, null);
                holder = new ToutiaoCell0(convertView);
                convertView.setTag(holder);

            } else if (showType == 1) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao1, null);
                holder = new ToutiaoCell1(convertView);
                convertView.setTag(holder);

            } else if (showType == 2) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao2, null);
                holder = new ToutiaoCell2(convertView);
                convertView.setTag(holder);

            } else if (showType == 3) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao3, null);
                holder = new ToutiaoCell3(convertView);
                convertView.setTag(holder);

            } else if (showType == 4) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao4, null);
                holder = new ToutiaoCell4(convertView);
                convertView.setTag(holder);

            } else if (showType == 5) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao5, null);
                holder = new ToutiaoCell5(convertView);
                convertView.setTag(holder);

            } else if (showType == 6) {
                convertView = listContainer.inflate(R.layout.listitem_toutiao6, null);
                holder = new ToutiaoCell6(convertView);
                convertView.setTag(holder);

            }

        }

        // New and recycled rows alike are bound through the holder kept in the tag.
        holder = (ToutiaoCell) convertView.getTag();
        // Cancels loads left over from the item this row showed before, so a late image does not
        // land on the new item.
        holder.cancelRequest();
        holder.getInfoFrom(feed);

        return convertView;
    }

}
