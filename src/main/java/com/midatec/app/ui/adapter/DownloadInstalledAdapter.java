package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.midatec.app.util.FileUtils;

/**
 * Cursor-backed list of installed games; a long press asks the system to uninstall an installed
 * game, whose files and record go once it is removed, and removes the files and record of others.
 */
public class DownloadInstalledAdapter  extends CursorAdapter {
    private ListView mListView;

    private MainActivity activity;

    private LayoutInflater mLayoutInflater;
    private Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(0xFF, 0xc9, 0xc9, 0xc9));
    public DownloadInstalledAdapter(Context context,ListView listView){
        super(context, null, false);

        mLayoutInflater=((Activity) context).getLayoutInflater();
        // The context must be a MainActivity, or this cast throws.
        activity=(MainActivity) context;
        mListView=listView;
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // image tag holds "pack&apkPath&obbPath"
                String []tmp= ((ImageView)(view.findViewById(R.id.download_installed_item_image))).getTag().toString().split("&");
                final String pack=tmp[0];
                String app_path=tmp[1];
                // An installed package is only offered to the system's uninstall: its files and
                // database row go once it is really removed (BootReceiver), so a cancelled prompt
                // keeps both.
                try {
                    activity.getPackageManager().getPackageInfo(pack, 0);
                    FileUtils.uninstall(pack);
                    return false;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Otherwise there is no confirmation: the files, the database row and the package
                // are all removed on a single long press.
                FileUtils.deleteFile(app_path);
                String obb_path=tmp[2];
                FileUtils.deleteFile(obb_path);
                new GameDownloadDataHelper(App.getContext()).delete(pack);
                FileUtils.uninstall(pack);
                return false;
            }
        });
    }


    @Override
    public GameDownload getItem(int position){
        GameDownload feed=null;
        // Returns null when there is no cursor or the position is beyond its rows.
        if(mCursor!=null&&mCursor.getCount()>position){
            mCursor.moveToPosition(position);
            feed=GameDownload.fromCursor(mCursor);
        }
        return feed;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final  View view=mLayoutInflater.inflate(R.layout.listitem_download_installed, null);

        DownloadInstalledCell holder=new DownloadInstalledCell(view,activity);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DownloadInstalledCell holder=(DownloadInstalledCell)view.getTag();
        holder.cancelRequest();
        // The header count is added because the checked state is indexed by list position, headers
        // included.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition()+mListView.getHeaderViewsCount()));

        GameDownload gameDownload=GameDownload.fromCursor(cursor);

        holder.getInfoFrom(gameDownload);
    }


}
