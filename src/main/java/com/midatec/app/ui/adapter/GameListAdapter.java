/*
 * Backs a list of Game3 entries with rows that hold a GameCell in their tag. One
 * GameDownloadDataHelper, built from the application context, is created per adapter and handed to
 * every cell. getView cancels the cell's pending request before binding the new game.
 */
package com.midatec.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.Game3;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

	private List<Game3> listItems;
	private LayoutInflater listContainer;
	private MainActivity activity;

	/**
	 * Shared by all cells this adapter creates.
	 */
	private GameDownloadDataHelper mGameDownloadDataHelper;

	public void setContent(List<Game3> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	public GameListAdapter(Context context, List<Game3> listItems) {
		// Throws ClassCastException unless the context is a MainActivity.
		activity = (MainActivity) context;
		mGameDownloadDataHelper = new GameDownloadDataHelper(App.getContext());
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Game3 getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Game3 feed = listItems.get(position);
		View gamecell = convertView;
		// A row is inflated and wrapped in a GameCell only when no recycled view is offered;
		// otherwise the tag built earlier is reused.
		if (gamecell == null) {
			gamecell = listContainer.inflate(R.layout.listitem_game,
					null);
			gamecell.setTag(new GameCell(gamecell,activity,mGameDownloadDataHelper));
		}
		GameCell gameCell = (GameCell) gamecell.getTag();
		gameCell.cancelRequest();
		gameCell.getInfoFrom(feed);
		return gamecell;
	}

}
