/*
 * Lists Gift entries and reuses the GiftCell kept in each row's tag; every gift row gets the same
 * image path passed to the constructor.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.Gift;

import java.util.List;

public class GameGiftAdapter extends BaseAdapter {

	private List<Gift> listItems;
	private LayoutInflater listContainer;
	private String imageurl;
	private MainActivity activity;

	/**
	 * Replaces the list reference and asks the attached list to redraw from it.
	 */
	public void setContent(List<Gift> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	public GameGiftAdapter(Context context, List<Gift> listItems, String imageurl) {
		// The context must be a MainActivity or this cast throws ClassCastException.
		activity = (MainActivity) context;
		this.imageurl = imageurl;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Gift getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Gift feed = listItems.get(position);
		View giftcell = convertView;
		if (giftcell == null) {
			giftcell = listContainer.inflate(R.layout.listitem_gift,
					null);
			giftcell.setTag(new GiftCell(giftcell,activity,imageurl ));
		}
		GiftCell giftCell = (GiftCell) giftcell.getTag();
		// Cancels the row's pending image load and hides its key line before the new gift is
		// bound.
		giftCell.cancelRequest();
		giftCell.getInfoFrom(feed);
		return giftcell;
	}

}
