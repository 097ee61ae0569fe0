/*
 * Shows forum posts from a cursor, decoding each row with BBS.fromCursor and drawing it with one
 * of four layouts chosen by the post's show type. newView inflates the layout for the row's type
 * and attaches the matching BBSCell subclass as the view's tag. bindView cancels that cell's
 * pending image loads and refills it. getViewTypeCount and getItemViewType report the same four
 * types, so the ListView recycles a view only into a row of its own type.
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
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.BBS;

public class BBSAdapter extends CursorAdapter {
	private MainActivity mainActivity;
	private ListView mListView;
	
	public BBSAdapter(Context context, ListView listView) {
		super(context, null, false);
		mLayoutInflater = ((Activity) context).getLayoutInflater();	
		mainActivity=(MainActivity) context;
		mListView=listView;	
	}
	
	private LayoutInflater mLayoutInflater;
	private Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255,
			201, 201, 201));

	/**
	 * Moves the shared cursor; returns null for a null cursor or a position at or beyond the
	 * count.
	 */
	@Override
	public BBS getItem(int position) {

		BBS feed = null;

		if (mCursor != null && mCursor.getCount() > position) {
			// move to the right cursor position
			mCursor.moveToPosition(position);

			feed = BBS.fromCursor(mCursor);
		}

		return feed;
	}
	
	/**
	 * Maps show type "0" to 0, "1" to 1, "3" to 2, and "n" or any other string to 3; for example,
	 * "3" picks listitem_bbs2 with three image slots.
	 */
	int getShowTypefrom(BBS feed){
		int type=3;
		String str=feed.getShow_type();
	      if(str.equals("0")){type=0;}
	      else if(str.equals("1")){type=1;}
	      else if(str.equals("3")){type=2;
	      }else if(str.equals("n")){type=3;
	      }
		return type;
	}
    
    @Override
    public int getViewTypeCount() {
        // Must match the four values getShowTypefrom can return, 0 to 3.
        return 4;
      }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		  int type=getShowTypefrom(BBS.fromCursor(cursor));
		    View view = null;
		    if(type==0)
		    {view = mLayoutInflater.inflate(R.layout.listitem_bbs0, null);
		    BBSCell0 holder0=new BBSCell0(view);	
		    view.setTag(holder0);
		    }else
		    	if(type==1){
		    		view = mLayoutInflater.inflate(R.layout.listitem_bbs1, null);
		    		BBSCell1 holder1=new BBSCell1(view);
			        view.setTag(holder1);
		    	}else
		    		if(type==2){
		    			view = mLayoutInflater.inflate(R.layout.listitem_bbs2, null);
				        BBSCell2 holder2 = new BBSCell2(view);
				        view.setTag(holder2);
		    		}else
		    			if(type==3){
		    				view = mLayoutInflater.inflate(R.layout.listitem_bbs3, null);
						    BBSCell3 holder3 = new BBSCell3(view);
						    view.setTag(holder3);
		    			}

		return view;
	}
	
  @Override
	public void bindView(View view, Context context, Cursor cursor) {
	        // The tag's static type is the base class, so cancelRequest and getInfoFrom dispatch
	        // to the subclass that newView created.
	        BBSCell holder=(BBSCell) view.getTag();		
            // Cancelling first keeps image loads started for the row this recycled view showed
            // before from landing on the new row.
            holder.cancelRequest();
					
			view.setEnabled(!mListView.isItemChecked(cursor.getPosition()
					+ mListView.getHeaderViewsCount()));
			BBS feed=BBS.fromCursor(cursor);
			holder.getInfoFrom(feed);
   }
   
   @Override
   public int getItemViewType(int position) {
	   // A null cursor or an out-of-range position reports type 0.
	   int type=0;
	     if (mCursor != null && mCursor.getCount() > position) {
			mCursor.moveToPosition(position);
			BBS feed =BBS.fromCursor(mCursor);
			type=getShowTypefrom(feed);
	     }
		    return type;

   }
}
