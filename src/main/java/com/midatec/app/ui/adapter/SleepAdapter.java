/*
 * Backs a chat-style list of Sleep messages held in memory. The list starts with one built-in
 * message in state 2, and addData appends more and triggers a redraw. getView picks the left
 * layout for state 2 and the right layout for any other state, fills the message text and sender
 * name, and starts an avatar download when an image address is present. getSleep is a
 * bounds-checked read that returns null for out-of-range indexes, while getItem does no check.
 */
package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.mobel.Sleep;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    List<Sleep> data;
    private Context context;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));
    public static class Holder {
        public TextView message;
        public TextView username;
        public ImageView userhead;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * The context must be an Activity for the inflater cast; the listview argument is not stored.
     */
    public SleepAdapter(Context context, ListView listview) {
        this.mLayoutInflater = ((Activity) context).getLayoutInflater();
        data = new ArrayList<Sleep>();
        // Seeds the list with one state-2 entry, so getCount is never below 1 and that entry
        // renders on the left.
        data.add(new Sleep(2, "扑家",
                "发送内容包含“陪我睡”或“跟你睡”即可进行陪睡\n用#号括起人名还可以点名哦，比如#福山润#陪我睡",
                "", "http://app.example/static/img/tx.jpg"));
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Sleep getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions; since addData only appends, an entry keeps its id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sleep feed = data.get(position);
        View newView;
        // State 2 uses the left-hand layout, and every other state value uses the right-hand one.
        // Each call inflates a new view instead of reusing convertView, so both layouts share one
        // list without view-type tracking.
        if (feed.getState()==2) {
            newView = mLayoutInflater.inflate(
                    R.layout.listitem_sleep_left, null);
        } else {
            newView = mLayoutInflater.inflate(
                    R.layout.listitem_sleep_right, null);
        }
        Holder holder = new Holder();
        if (holder.imageRequest != null) {
            holder.imageRequest.cancelRequest();
        }
        holder.message = (TextView) newView
                .findViewById(R.id.sleep_item_text);
        holder.username = (TextView) newView
                .findViewById(R.id.sleep_item_username);
        holder.userhead = (ImageView) newView
                .findViewById(R.id.sleep_item_userhead);

        holder.message.setText(feed.getMsg());
        holder.username.setText(feed.getWho());
        // No download starts for an empty image address. Otherwise the grey drawable is passed in
        // both placeholder slots.
        if (!StringUtils.isEmpty(feed.getImage())) {
            holder.imageRequest = ImageCacheManager
                    .loadImage(
                            feed.getImage(),
                            ImageCacheManager.getImageListener(
                                    holder.userhead,
                                    mDefaultImageDrawable,
                                    mDefaultImageDrawable,
                                    2));
        }

        return newView;
    }

    /**
     * Appends to the end and refreshes, so a new message shows below the existing ones.
     */
    public void addData(Sleep newData) {
        data.add(newData);
        this.notifyDataSetChanged();
    }

    public Sleep getSleep(int i) {
        // With 3 entries, indexes 0 to 2 return an entry, and 3 or -1 return null.
        if (i < data.size() && i >= 0) {
            return data.get(i);
        } else {
            return null;
        }
    }

}
