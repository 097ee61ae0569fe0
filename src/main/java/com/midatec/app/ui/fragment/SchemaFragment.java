/*
 * Shows every schema in a grid, after first rebuilding the shared set of schema indices already on
 * the home list. A title is cut from each entry of TouTiaoLikeUtils.home and matched by name
 * against TouTiaoLikeUtils.allSchema, and the matching positions go into someSchema. tmpSchema
 * then starts as its own copy of that set. The grid is fed by SchemaAdapter over the whole
 * allSchema list, wrapped in CardsAnimationAdapter.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.SchemaAdapter;
import com.midatec.app.util.TouTiaoLikeUtils;

import java.util.HashSet;
import java.util.Iterator;

public class SchemaFragment extends BaseFragment{
	
	GridView listView;
	SchemaAdapter mAdapter;
	MainActivity activity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_schema, container, false);
	
		TouTiaoLikeUtils.someSchema=new HashSet<Integer>();
		Iterator<String> it=TouTiaoLikeUtils.home.iterator();
		while(it.hasNext()){
			String tmp=it.next();
			// Each home entry must contain "$&", and the title is the text before it: "Sports$&x"
			// gives "Sports". Without the marker, indexOf returns -1 and substring throws.
			int kaishi=tmp.indexOf("$&");
			String title=tmp.substring(0,  kaishi);
		    for(int i=0;i<TouTiaoLikeUtils.allSchema.size();i++){
		    	// Only the first schema with an equal name is recorded, because of the break. A
		    	// title that matches no schema adds nothing.
		    	if(TouTiaoLikeUtils.allSchema.get(i).getName().equals(title)){
		    		TouTiaoLikeUtils.someSchema.add(i);
		    		break;
		    	}
		    }
		}
		// A new HashSet is built, so later changes to tmpSchema leave someSchema as it was.
		TouTiaoLikeUtils.tmpSchema=new HashSet<Integer>(TouTiaoLikeUtils.someSchema);
		listView = (GridView) contentView.findViewById(R.id.add_gridview);
	
		mAdapter = new SchemaAdapter(getActivity(), TouTiaoLikeUtils.allSchema);
		
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(listView);
		
		listView.setAdapter(animationAdapter);
		
		
		return contentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}
	
}
