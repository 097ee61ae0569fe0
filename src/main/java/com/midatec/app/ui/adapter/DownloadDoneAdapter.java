/*
 * Lists finished downloads from a database cursor and lets a long press delete one after a yes/no
 * dialog. Each row's holder is a DownloadDoneCell, built once in newView and rebound in bindView.
 * The long-press handler reads the package, APK path and OBB path back from the tag the cell puts
 * on the row image. It deletes those files, then the database row for the package. The context
 * passed in must be an Activity, because its inflater is taken through a cast.
 */
package com.midatec.app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.util.FileUtils;

public class DownloadDoneAdapter extends CursorAdapter {
    private ListView mListView;
    private LayoutInflater mLayoutInflater;
    private boolean delete;

    public DownloadDoneAdapter(Context context,ListView listView){
        // The adapter starts with no cursor and with auto-requery off, so rows appear only once a
        // cursor is handed to it.
        super(context, null, false);
        mLayoutInflater=((Activity) context).getLayoutInflater();
        mListView=listView;
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle("您确定要删除吗？");
                delete=false;
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete = false;
                    }
                });
                // Deletion runs only in this callback, when 是 is pressed; 否 leaves the files and
                // the record untouched.
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // image tag holds "pack&apkPath&obbPath"
                        String []tmp= ((ImageView)( view.findViewById(R.id.download_done_item_image))).getTag().toString().split("&");
                        // For "a.b&/x/a.apk&/x/a.obb", tmp[0] is the package, tmp[1] the APK path
                        // and tmp[2] the OBB path.
                        String pack=tmp[0];
                        String app_path=tmp[1];
                        FileUtils.deleteFile(app_path);
                        String  obb_path=tmp[2];
                        FileUtils.deleteFile(obb_path);
                        FileUtils.deleteZip(obb_path);
                        // The database row goes last, after the files, and is keyed by package
                        // name.
                        new GameDownloadDataHelper(App.getContext()).delete(pack);

                    }
                });
                // Back or an outside touch can't dismiss the dialog, so one of the two buttons
                // must be pressed.
                builder.setCancelable(false);
                // show() returns at once, and the user's choice arrives later through the button
                // callbacks.
                builder.create().show();
                if(!delete){
                }
                return false;
            }
        });
    }


    @Override
    public GameDownload getItem(int position){
        GameDownload feed=null;
        // Returns null when there is no cursor or the position is past its end. Otherwise it moves
        // the shared cursor, so the cursor's position changes as a side effect.
        if(mCursor!=null&&mCursor.getCount()>position){
            mCursor.moveToPosition(position);
            feed=GameDownload.fromCursor(mCursor);
        }
        return feed;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final  View view=mLayoutInflater.inflate(R.layout.listitem_download_done , null);

        // The holder finds the row's views once and is kept as the row's tag, so bindView can
        // reuse it on recycled rows.
        DownloadDoneCell holder=new DownloadDoneCell(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        DownloadDoneCell holder=(DownloadDoneCell)view.getTag();
        // Stops any image load still pending for the row's previous item, so a late response can't
        // paint the old icon onto this row.
        holder.cancelRequest();
        // List positions count header views while cursor positions don't; with one header, cursor
        // row 0 is list item 1. A checked row is shown disabled.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition()+mListView.getHeaderViewsCount()));

        GameDownload gameDownload=GameDownload.fromCursor(cursor);
       holder.getInfoFrom(gameDownload);
    }






}
