/*
 * Holds the views of one finished-download row and fills them from a GameDownload. getInfoFrom
 * loads the icon, sets the name and leaves state that later steps read: the APK path on the
 * install button, the game in a field, and "pack&apk&obb" on the image for DownloadDoneAdapter's
 * long press. The install click uses that state either to unpack a zip game or to install the APK.
 */
package com.midatec.app.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.ViewUtils;

public class DownloadDoneCell {
    TextView name;
    Button install;
    /**
     * Holds the pending icon load for the bound game, so cancelRequest can stop it when the row is
     * rebound.
     */
    public ImageLoader.ImageContainer imageRequest;
    ImageView image;
    GameDownload game;
    View.OnClickListener clickListen=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.download_done_item_install_button:
                {
                    // getInfoFrom sets this tag to the APK path, and sets the game field in the
                    // same call.
                    String apkPath=v.getTag().toString() ;
                    // An emulator game's zip is unpacked, as its page's 安装 does; the row's views are the activity's.
                    if (game.getApk_link().endsWith(".zip")) FileUtils.unZip(game, (MainActivity) v.getContext()); else
                    FileUtils.install(apkPath);
                }
                break;
                default:
                    break;


            }
        }
    };
    public DownloadDoneCell(View view){

        image=(ImageView)view.findViewById(R.id.download_done_item_image);
        name=(TextView)view.findViewById(R.id.download_done_item_name);
        install=(Button)view.findViewById(R.id.download_done_item_install_button);
        // A single listener serves the button and tells clicks apart by view id.
        install.setOnClickListener(clickListen);
    }

    public void cancelRequest() {
        // Stays null until the first image load, and stays null for games with no image.
        if (imageRequest != null) {
            imageRequest.cancelRequest();
        }

    }

    public void getInfoFrom(GameDownload gameDownload) {

        // The icon is requested only when the image path isn't empty; the URL is the host prefix
        // followed by that path.
        if (!(gameDownload.getImage().isEmpty())) {
            imageRequest = ImageCacheManager.loadImage(DataConest.HOST + gameDownload.getImage(), ImageCacheManager.getImageListener(
                    this.image, ViewUtils.mDefaultImageDrawable,ViewUtils.mDefaultImageDrawable, 1));
        }
        CLog.i(DataConest.HOST + gameDownload.getImage());

        // This issues a second request for the same URL; the first is cancelled before it, so
        // imageRequest holds the only one left and cancelRequest cancels it.
        if (!(gameDownload.getImage().isEmpty())) {
            cancelRequest();
            imageRequest = ImageCacheManager.loadImage(DataConest.HOST + gameDownload.getImage(), ImageCacheManager.getImageListener(
                    this.image, ViewUtils.mDefaultImageDrawable,ViewUtils.mDefaultImageDrawable, 3));
        } else {
            // With no image path, the default drawable replaces whatever icon the recycled row
            // held.
            this.image.setImageDrawable(ViewUtils.mDefaultImageDrawable);
        }
        this.name.setText(gameDownload.getName());
        // The install click reads this tag back as the APK path.
        this.install.setTag(gameDownload.getApk_path());
        this.game=gameDownload;

        // DownloadDoneAdapter's long press splits these three fields, joined by "&", to find the
        // files and the record to delete. An "&" inside a value would split it into extra fields.
        this.image.setTag(gameDownload.getPack()+"&"+gameDownload.getApk_path()+"&"+gameDownload.getObb_path());
    }

}
