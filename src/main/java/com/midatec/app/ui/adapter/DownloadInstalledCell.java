/*
 * Holds the views of one installed-game row and fills them from a GameDownload. getInfoFrom sets
 * the icon and the name. It puts the same "pack&apk&obb" string on both the button and the image.
 * The button's click reads the package from that string and opens the game, and
 * DownloadInstalledAdapter's long press reads all three fields from the image.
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
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.ViewUtils;

public class DownloadInstalledCell {
    TextView name;
    Button  delete;
    public ImageLoader.ImageContainer imageRequest;
    ImageView image;
    MainActivity activity;
    View.OnClickListener clickListen=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.download_installed_item_delete_button:
                {
                    // Only the first field, the package name, is used; for "a.b&/x/a.apk&/x/a.obb"
                    // the click opens package a.b.
                    String pack=v.getTag().toString().split("&")[0];
                    FileUtils.open(pack,activity);

                }

                break;
                default:
                    break;


            }
        }
    };
    /**
     * The activity is kept because each click passes it to FileUtils.open.
     */
    public DownloadInstalledCell(View view,MainActivity activity){
        this.activity=activity;
        image=(ImageView)view.findViewById(R.id.download_installed_item_image);
        name=(TextView)view.findViewById(R.id.download_installed_item_name);
        delete=(Button)view.findViewById(R.id.download_installed_item_delete_button);
        delete.setOnClickListener(clickListen);
    }

    public void cancelRequest() {
        if (imageRequest != null) {
            imageRequest.cancelRequest();
        }

    }

    public void getInfoFrom(GameDownload gameDownload) {

        // The icon is requested only for a non-empty image path; otherwise this method leaves the
        // image view untouched.
        if (  StringUtils.isNotEmpty(gameDownload.getImage())) {
            imageRequest = ImageCacheManager.loadImage(DataConest.HOST + gameDownload.getImage(), ImageCacheManager.getImageListener(
                    this.image, ViewUtils.mDefaultImageDrawable,ViewUtils.mDefaultImageDrawable, 3));
        }
        this.name.setText(gameDownload.getName());



        this.delete.setTag(gameDownload.getPack()+"&"+gameDownload.getApk_path()+"&"+gameDownload.getObb_path());
        // DownloadInstalledAdapter's long press reads this tag to offer the uninstall or to delete
        // the files and the record.
        this.image.setTag(gameDownload.getPack()+"&"+gameDownload.getApk_path()+"&"+gameDownload.getObb_path());
    }


}
