/*
 * Feeds forum categories into a list, one row per BBSSchema entry. Each row shows the category
 * name above a NoScrollGridView that holds that category's forums. getView keeps the row's views
 * in a Holder stored in the view tag, so findViewById runs only when a row is first inflated. The
 * context must be a MainActivity, because the constructor casts it and passes the activity on to
 * every grid adapter.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.ui.listview.NoScrollGridView;

import java.util.ArrayList;

public class BBSSchemaAdapter extends BaseAdapter
{
	private MainActivity activity;
	private LayoutInflater listContainer;
	private ArrayList<BBSSchema> bbsSchema;

	static class Holder {
		public TextView title;
		NoScrollGridView noScrollGridView;
	}

	public BBSSchemaAdapter(Context context, ArrayList<BBSSchema> bbsSchema) {
		activity = (MainActivity) context;
		listContainer = LayoutInflater.from(context);
		this.bbsSchema = bbsSchema;
	}

	@Override
	public int getCount() {
		return bbsSchema.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter: every position yields null here and id 0
		// below.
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
			holder = new Holder();// 创建一个Holder
			convertView = listContainer.inflate(R.layout.listitem_bbschema, null);
			holder.title = (TextView) convertView.findViewById(R.id.bbschema_text);
			holder.noScrollGridView = (NoScrollGridView) convertView.findViewById(R.id.bbschema_grid);
			convertView.setTag(holder);// 传递Holder
		} else {
			holder = (Holder) convertView.getTag();// 获得Holder
		}
		// The row count comes from the same list, so position is always a valid index here.
		BBSSchema sche = bbsSchema.get(position);
		holder.title.setText(sche.category_name);
		// A new grid adapter is built on every bind, including for a reused row, so the grid
		// always shows the forums of the category at this position rather than those of the row's
		// earlier category.
		holder.noScrollGridView.setAdapter(new BBSSchemaGridAdapter(activity,sche));
		return convertView;
	}

}
