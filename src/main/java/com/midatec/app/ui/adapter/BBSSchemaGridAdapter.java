/*
 * Fills the grid of one forum category, with one cell per entry of its forum_list. Each cell shows
 * the forum name and its topic count. Cells reuse their views through a Holder kept in the view
 * tag. Tapping a cell asks the MainActivity to switch to a BBSMainFragment built for that forum.
 * The context must be a MainActivity, because the constructor casts it.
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
import com.midatec.app.ui.fragment.BBSMainFragment;

public class BBSSchemaGridAdapter extends BaseAdapter
{
	private MainActivity activity;
	private LayoutInflater listContainer;
	private  BBSSchema bbsSchema;

	static class Holder {
		public TextView title;
		public TextView subs;
	}

	public BBSSchemaGridAdapter(Context context, BBSSchema bbsSchema) {
		activity = (MainActivity) context;
		listContainer = LayoutInflater.from(context);
		this.bbsSchema = bbsSchema;
	}

	@Override
	public int getCount() {
		// The grid has exactly as many cells as the category's forum_list holds.
		return bbsSchema.forum_list.size();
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
			holder = new Holder();// 创建一个Holder
			convertView = listContainer.inflate(R.layout.girditem_bbschema_gird, null);
			holder.title = (TextView) convertView.findViewById(R.id.bbsschema_main_text);
			holder.subs = (TextView) convertView.findViewById(R.id.bbsschema_sub_text);
			convertView.setTag(holder);// 传递Holder
		} else {
			holder = (Holder) convertView.getTag();// 获得Holder
		}
		final BBSSchema.BBSForum sche = bbsSchema.forum_list.get(position);
		holder.title.setText(sche.forum_name);
		// The label reads "number of topics" followed by the count; for example, 12 topics shows
		// 主题数：12.
		holder.subs.setText("主题数："+sche.num_topics);
		// The listener is replaced on every bind. It captures the final sche, so a recycled cell
		// opens the forum now at its position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.changeto(false,true, BBSMainFragment.newInstance(sche),MainActivity.MainBBSMainFragment);
			}
		});
		return convertView;
	}

}
