/*
 * Flattens a list of Schema objects into one ListView, with one row per entry in each schema's
 * column list, and lets the user toggle rows in and out of TouTiaoLikeUtils.hometmp. A prefix-sum
 * list of column counts maps a flat row position back to its schema and column; the constructor
 * builds it and setContent rebuilds it. getView colors each row from its schema and marks rows
 * already in hometmp. Its click handler adds or removes the row's key, which is the schema name,
 * "$&", and the column text.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.Schema;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

 public class Add2Adapter extends BaseAdapter {
    private MainActivity activity;
    private LayoutInflater listContainer; 
    private List<Schema> listItems;
    // running totals of column counts per schema
    private List<Integer> list;

    
    /**
     * The prefix sums are rebuilt for the new list.
     */
    public void setContent(List<Schema> listItems){
        this.listItems=listItems;
        int size=0;
        // Example: schemas with 3 and 2 columns give list [3, 5].
        list=new ArrayList<Integer>();
        for(int i=0;i<listItems.size();i++){
            size+=listItems.get(i).getColumn_list().size();
            list.add(size);
        }
        // Needed so the ListView rereads getCount from the new totals; the constructor builds the
        // same list without notifying.
        this.notifyDataSetChanged();
    }    
    
     
    public Add2Adapter(Context context,  List<Schema> listItems) {  
        this.activity=(MainActivity) context;
        listContainer = LayoutInflater.from(context);  
        this.listItems=listItems;
        int size=0;
		list=new ArrayList<Integer>();
    	for(int i=0;i<listItems.size();i++){
    			  size+=listItems.get(i).getColumn_list().size();
    			  list.add(size);
    	}
     
    }  
    
    @Override
	public int getCount() {
    	// The last running total is the total row count; an empty schema list has no rows.
    	return list.isEmpty() ? 0 : list.get(list.size()-1);
	}

	@Override
	public Object getItem(int position) {
		// Rows have no item object or stable id; getView resolves each row's schema and text
		// itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 final  Holder holder;
	     // A new row caches its views in a Holder; a recycled row reuses the Holder stored as its
	     // tag.
	     if (convertView == null) {
		        	holder=new Holder();	        	     
		        	convertView = listContainer.inflate(R.layout.listitem_adds,null);
                    holder.title = (TextView) convertView.findViewById(R.id.add_textview);
		        	holder.you=(ImageView) convertView.findViewById(R.id.add_you);
		         	holder.shang=convertView.findViewById(R.id.view_shang);
		        	holder.xia=convertView.findViewById(R.id.view_xia);
		        	holder.zhong=convertView.findViewById(R.id.view_zhong);
		            convertView.setTag(holder);  
		        } else{
		        	holder=(Holder) convertView.getTag();		  
		        } 
	     int pos;
	     // Walks back to the last schema whose running total is at or below position; pos ends at
	     // -1 when position falls in the first schema.
	     for(pos=listItems.size()-1;pos>=0;pos--){
	     if(position>=list.get(pos))
	     	break;
		     }
	    // The row belongs to the schema after pos. Trace with list [3, 5]: position 4 stops at pos
	    // 0 and gives schema 1, column 4 - 3 = 1; position 1 ends at pos -1 and gives schema 0,
	    // column 1.
	    final Schema sche=listItems.get(pos+1);
		
		final  String feed;
		if(pos>=0)
	    	  feed=sche.getColumn_list().get(position-list.get(pos));
	    else
	    	 feed=sche.getColumn_list().get(position);
	     int color=ViewUtils.getColor(sche.getColor());
		 // Subtracting 0x01000000 lowers the top (alpha) byte of the color by one for both borders
		 // and the title.
		 holder.shang.setBackgroundColor(color-0x01000000);
		 holder.xia.setBackgroundColor(color-0x01000000);
		 holder.title.setTextColor(color-0x01000000);
		 holder.you.setImageResource(getRe(sche.wei));
		 
		 final String tmp=sche.getName()+"$&"+feed;
		 // The raw color is kept on the middle view so the click handler can rebuild the selected
		 // background from it.
		 holder.zhong.setTag(color);
		    
		 // Rows whose key is already in hometmp are drawn selected, with the icon visible and a
		 // tinted middle background; other rows hide the icon and get a fixed translucent white.
		 if(TouTiaoLikeUtils.hometmp.contains(tmp)){
			 holder.you.setVisibility(View.VISIBLE);
			 holder.zhong.setBackgroundColor(0x33000000+color);
		 }
		 else {
			 holder.you.setVisibility(View.INVISIBLE);
			 holder.zhong.setBackgroundColor(0x33FFFFFF);
		 }
		 
		 
         convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State comes from the clicked view's tags rather than from captured variables, so
				// the handler acts on whatever row the recycled view shows now; the key is the tag
				// set on the icon at the end of getView.
				Holder holder=(Holder) v.getTag();
				ImageView icon=holder.you;
				 String tmp=(String) icon.getTag();
				 int col=(Integer) holder.zhong.getTag();
				 // Adds 0x33 to the top byte, matching the background getView sets for a selected
				 // row.
				 col+=0x33000000;
			     if(TouTiaoLikeUtils.hometmp.contains(tmp)){
			    	 icon.setVisibility(View.INVISIBLE);
			    	 holder.zhong.setBackgroundColor(0x33FFFFFF);
			    	TouTiaoLikeUtils. hometmp.remove(tmp);
			     }
				 else{	
				   icon.setVisibility(View.VISIBLE);
				   holder.zhong.setBackgroundColor(col);
				    TouTiaoLikeUtils. hometmp.add(tmp);
				 }
							
			}
		});
		 holder.title.setText(feed);
		 // The key set here is what the click handler reads back from the icon, so it must match
		 // the key tested against hometmp above.
		 holder.you.setTag(tmp);
		return convertView;  
	}    
    
    static class Holder
    {       
        TextView title;
        ImageView you;
        ImageLoader.ImageContainer imageRequest;
       View shang;
       View xia;
       View zhong;
    }
    
	/**
	 * Maps 0 to 5 to the add1 to add6 drawables; any other value returns 0.
	 */
	private int getRe(int posi){
		switch(posi){
		case 0:
			return R.drawable.add1;
			
		case 1:
			return R.drawable.add2;
			
		case 2:
			return R.drawable.add3;

		case 3:
			return R.drawable.add4;

		case 4:
			return R.drawable.add5;
			
		case 5:
			return R.drawable.add6;
			
		}
		  return 0;
	}
	
	
	/**
	 * Returns a fixed color value for indexes 0 to 5, and 0 for any other index.
	 */
	private int getReC(int posi){
		switch(posi){
		case 0:
			return 0xf3dae5;
		case 1:
			return 0xdaf3e0;
		case 2:
			return 0xdaeef3;
		case 3:
			return 0xf3f2da;
		case 4:
			return 0xdadff3;
		case 5:
			return 0xf3e2da;
		}
		  return 0;
	}
	
}
