/*
 * Lists in-progress game downloads from a Cursor of GameDownload rows. Each row is bound through a
 * DownloadCell wired to the activity's DownloadService. The constructor also installs a long-press
 * handler on the ListView that asks for confirmation. On yes, it pauses the download, deletes the
 * apk, the obb file and its zip, and removes the record by pack. The paths come from the
 * '&'-joined tag that DownloadCell puts on each row's image.
 */
package com.midatec.app.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.service.DownloadService;
import com.midatec.app.util.FileUtils;

public class DownloadDoingAdapter extends CursorAdapter {
	private MainActivity activity;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private DownloadService downloadService;
	private Drawable mDefaultImageDrawable = new ColorDrawable(
			Color.argb(255, 201, 201, 201));

	public DownloadDoingAdapter(final Context context, ListView listView) {
		// Starts with no cursor and without auto-requery, so rows appear only once a cursor is
		// supplied.
		super(context, null, false);
		activity = (MainActivity) context;
		mLayoutInflater =  activity.getLayoutInflater();
		mListView = listView;
		// The service is fetched once here and shared with every cell that newView creates.
		downloadService = activity.getDownloadService();
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
					long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("您确定要删除吗？");
				delete = false;
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						delete = false;
					}
				});
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The tag splits into [pack, apk path, obb path, id], in the order
						// DownloadCell joined them.
						String[] tmp= ((ImageView)view.findViewById(R.id.download_doing_item_image)).getTag().toString().split("&");
						String pack = tmp[0];
						//删除apk文件
						String app_path=tmp[1];
                        Integer.valueOf(tmp[3]);
                        if(downloadService!=null)
                            downloadService.pauseDownload(pack);
						FileUtils.deleteFile(app_path);


						//删除数据包
						String obb_path=tmp[2];
						FileUtils.deleteFile(obb_path);
						FileUtils.deleteZip(obb_path);

                        GameDownloadDataHelper gameDownloadDataHelper = new GameDownloadDataHelper(App.getContext());
                        // The download record is removed from the database by pack.
                        gameDownloadDataHelper.delete(pack);
					}
				});
				// The dialog cannot be dismissed by back or by an outside touch, so the user must
				// choose yes or no.
				builder.setCancelable(false);
				builder.create().show();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
    }
	boolean delete = true;
	@Override
	public GameDownload getItem(int position) {
		GameDownload feed;
		// No cursor, or a position past its end, yields null; otherwise the shared cursor is moved
		// to that position.
		if (mCursor != null && mCursor.getCount() > position) {
			mCursor.moveToPosition(position);
			feed = GameDownload.fromCursor(mCursor);
		} else {
			feed = null;
		}
		return feed;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = mLayoutInflater.inflate(R.layout.listitem_download_doing, null);
		DownloadCell holder = new DownloadCell(view,activity,downloadService);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		DownloadCell holder = (DownloadCell) view.getTag();
		// Stops the icon load of the game this row showed before, so its image cannot land on the
		// new game.
		holder.cancelRequest();
		// The header count is added because ListView check positions include header views; a
		// checked row is shown disabled.
		view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));
		GameDownload gameDownload = GameDownload.fromCursor(cursor);
		holder.getInfoFrom(gameDownload);
	}
}
