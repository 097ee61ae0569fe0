/*
 * Shows the list of Schema entries as grid cells and lets the user turn each one on or off.
 * Selection lives in the static collection TouTiaoLikeUtils.someSchema, keyed by position, so it
 * is shared with other code and outlasts this adapter. getView paints each cell from that
 * collection: selected positions get the pressed background and white text, and the rest get the
 * normal background and black text. The click listener attached in getView flips membership and
 * repaints the tapped cell at once, without a data-set refresh. Backgrounds come from two parallel
 * position-to-drawable tables that cover positions 0 to 5.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.Schema;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;

import java.util.List;

/**
 * 关注专题的adapter
 *
 */
public class SchemaAdapter extends BaseAdapter {
    private MainActivity activity;
    private LayoutInflater listContainer;
    private List<Schema> listItems;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(255, 201, 201, 201));

    /**
     * Swaps in a new list reference and asks the view to redraw. Selection in someSchema stays
     * keyed by position, so it carries over to whatever item now sits at that index.
     */
    public void setContent(List<Schema> listItems) {
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    /**
     * 实例化Adapter
     * @param context
     * @param listItems
     */
    public SchemaAdapter(Context context, List<Schema> listItems) {
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        // listItems must be non-null here; a null list from the constructor or setContent throws.
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Inflated with no parent, then the TextView is looked up once and cached in a Holder
            // tag, so recycled cells skip findViewById.
            convertView = listContainer.inflate(R.layout.girditem_schema, null);

            holder.text = (TextView) convertView
                    .findViewById(R.id.schema_main_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Schema feed = listItems.get(position);
        holder.text.setText(feed.getName());
        // A new listener is made on every bind, so a recycled cell always toggles the position it
        // currently shows, not the one it was first inflated for.
        convertView.setOnClickListener(new onClickListen(
                position));

        // 判断当前item是否被选中
        if (TouTiaoLikeUtils.someSchema.contains(position)) {
            // For example, if position 2 is in someSchema, the cell gets add_b3_press and white
            // text.
            convertView.setBackgroundResource(getRePress(position));
            holder.text.setTextColor(ViewUtils.mwhite);
        } else {
            convertView.setBackgroundResource(getRe(position));
            holder.text.setTextColor(ViewUtils.mblack);
        }

        return convertView;
    }

    // 获取按钮背景的逻辑
    private int getRe(int position) {
        // Maps position to a background, from 0 giving add_b1 up to 5 giving add_b6. Any other
        // position leaves result at 0, and setBackgroundResource(0) clears the background.
        int result = 0;
        switch (position) {
            case 0:
                result = R.drawable.add_b1;
                break;
            case 1:
                result = R.drawable.add_b2;
                break;
            case 2:
                result = R.drawable.add_b3;
                break;
            case 3:
                result = R.drawable.add_b4;
                break;
            case 4:
                result = R.drawable.add_b5;
                break;
            case 5:
                result = R.drawable.add_b6;
                break;
        }
        return result;
    }

    // 获取item被选中的背景
    private int getRePress(int position) {
        // Uses the same positions as getRe but returns the pressed backgrounds; keep the two
        // switches in step when adding cells.
        int result = 0;
        switch (position) {
            case 0:
                result = R.drawable.add_b1_press;
                break;
            case 1:
                result = R.drawable.add_b2_press;
                break;
            case 2:
                result = R.drawable.add_b3_press;
                break;
            case 3:
                result = R.drawable.add_b4_press;
                break;
            case 4:
                result = R.drawable.add_b5_press;
                break;
            case 5:
                result = R.drawable.add_b6_press;
                break;
        }
        return result;
    }

    /**
     * Per-cell view cache stored as the row tag; onClick reads it back from the clicked view.
     */
    static class Holder {
        TextView text;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * 点击item触发的事件
     */
    class onClickListen implements View.OnClickListener {
        int position = 0;

        public onClickListen(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View convertView) {
            // The listener is set on the cell view itself, so the clicked view is the row whose
            // tag is the Holder made in getView.
            Holder holder = (Holder) convertView.getTag();
            // A selected position is removed and repainted normal, and an unselected one is added
            // and repainted pressed; tapping position 0 twice goes add_b1_press, then add_b1.
            if (TouTiaoLikeUtils.someSchema.contains(position)) {
                TouTiaoLikeUtils.someSchema.remove(position);
                convertView.setBackgroundResource(getRe(position));
                holder.text.setTextColor(ViewUtils.mblack);
            } else {
                convertView.setBackgroundResource(getRePress(position));
                TouTiaoLikeUtils.someSchema.add(position);
                holder.text.setTextColor(ViewUtils.mwhite);
            }
        }
    }
}
