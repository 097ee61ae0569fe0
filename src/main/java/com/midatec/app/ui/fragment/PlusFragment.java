/*
 * Lists the schemas whose indices sit in TouTiaoLikeUtils.someSchema, in that collection's
 * iteration order, through Add2Adapter. Each chosen Schema is taken from allSchema by index, and
 * that index is written into its wei field before it is listed, so each adapter row carries its
 * position in allSchema. The activity reference comes from onAttach.
 */
package com.midatec.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.Schema;
import com.midatec.app.ui.adapter.Add2Adapter;
import com.midatec.app.util.TouTiaoLikeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PlusFragment extends BaseFragment {
	

	MainActivity activity;
	ListView listView;
	Add2Adapter mAdapter;
	ArrayList<Schema> feeds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		@SuppressLint("InflateParams")
		View contentView = inflater.inflate(R.layout.fragment_adds, container,
				false);
		ArrayList<Schema> schemas = new ArrayList<>();
		Iterator<Integer> it = TouTiaoLikeUtils.someSchema.iterator();
		boolean[] chosen = new boolean[TouTiaoLikeUtils.allSchema.size()];
		for (int i = 0; i < TouTiaoLikeUtils.allSchema.size(); i++) {
			chosen[i] = false;
		}
			
		while (it.hasNext()){
			int wei = it.next();
			// Each index must lie within allSchema, or the array write and get throw. chosen records
			// the chosen indices but nothing reads it.
			chosen[wei] = true;
			Schema schema = TouTiaoLikeUtils.allSchema.get(wei);
			// List.get returns the stored element, so wei is written on the object inside
			// allSchema itself.
			schema.wei = wei;
			schemas.add(schema);
		}
		listView = (ListView) contentView.findViewById(R.id.add_listview);
		mAdapter = new Add2Adapter(getActivity(), schemas);
		listView.setAdapter(mAdapter);

		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}
}
