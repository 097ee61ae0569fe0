/*
 * Shows one game row and drives its download button from the stored download state. getInfoFrom
 * fills the texts, icon and tag chips and labels the button from the game's download record. It
 * also registers updateHandler with the DownloadService for the game's package. The service's
 * messages then move the progress bar or switch the label to install. The button's click starts,
 * pauses, installs or opens the game according to the record's finish state. Because rows are
 * recycled, the game id stored on each bind is what ties incoming messages to the game currently
 * shown.
 */
package com.midatec.app.ui.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.service.DownloadService;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.ui.fragment.GameTagFragment;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.ViewUtils;

public class GameCell {
    public ImageLoader.ImageContainer imageRequest;
    public  String pack;
    public TextView caption;
    public ImageView image;
    public Button   download;
    public TextView size;
    /**
     * Slot 0 is the language chip; slots 1 to 4 hold up to four genre tags.
     */
    public TextView[] type=new TextView[5];
    public TextView numViews;
    /**
     * Game id of the bound game, compared with the id in each incoming message.
     */
    public int id;
    private GameDownloadDataHelper gameDownloadDataHelper;
    private MainActivity activity;
    public  NumberProgressBar numberProgressBar;
     /**
      * Built with no looper argument, so the handler runs on the thread that creates the cell (the
      * UI thread, via newView) and may touch the views.
      */
     Handler updateHandler=new Handler(){
        public void handleMessage(Message msg) {

            CLog.d("get download update");

            DownloadService downloadService =  activity.getDownloadService();

                Bundle data =  msg.getData();
                // A game this recycled row showed before may still send; only its own game counts.
                if (data.getInt("id") != id) return;
                // 101 marks a finished transfer, -1 means nothing to show
                int cent=-1;
            // A trans value of 2 counts as finished, whatever current and total say.
            if  ( data.getInt("trans")==2){
                cent=101;
            } else {
                // current and total arrive as strings, and a missing or non-numeric value makes
                // Long.valueOf throw.
                long currentLen = Long.valueOf(data.getString("current"));
                long totalLen = Long.valueOf(data.getString("total"));
                // Gives the percent of bytes received; 512 of 2048 gives 25. Once current reaches
                // total, no percent is computed and cent stays -1, so the row is left as it is.
                if (currentLen < totalLen) {
                    cent = (int) ((currentLen * 100) / totalLen);
                }
            }
            if(cent!=-1){
                switch (cent){
                    case 101:
                    {
                        // On finish, the button offers install and the progress bar is hidden.
                        download.setText("安装");
                        numberProgressBar.setVisibility(View.GONE);

                    }
                    break;
                    default:

                    {
                        numberProgressBar.setVisibility(View.VISIBLE);
                        numberProgressBar.setProgress(cent);
                    }
                    break;
                }
            }

        }
    };
   View.OnClickListener clickListen=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.game_item_download_button:
                {
                    DownloadService downloadService =  activity.getDownloadService();
                    // This is the Game3 that getInfoFrom put on the button.
                    Game3 feed=(Game3) v.getTag();

                    GameDownload gameDownload = gameDownloadDataHelper.query(feed.getPack());
                    // With no record, or a record in state 5 (labelled 更新), a new download starts
                    // from scratch in the else branch; the switch handles every other state.
                    if(gameDownload!=null&&gameDownload.getFinish()!=5){
                    switch (gameDownload.getFinish()){
                        // State 1, labelled 继续, registers for progress and resumes the download,
                        // then shows 暂停.
                        case 1:
                        {
                            if(downloadService!=null) {
                                downloadService.addHandler(feed.getPack() , updateHandler);
                            }
                           if(downloadService!=null) {
                               downloadService.startDownLoad(feed.getPack());
                           }
                            ((Button)v).setText("暂停");
                        }

                            break;
                        // State 2, labelled 暂停, pauses the download and shows 继续.
                        case 2:

                        {
                          if(downloadService!=null) {
                            downloadService.pauseDownload(feed.getPack());
                          }
                            ((Button)v).setText("继续");
                        }

                        break;
                        case 3:
                            // In state 3, a zip download is unpacked and anything else is
                            // installed from its APK path.
                            if (gameDownload.getApk_link().endsWith(".zip")) FileUtils.unZip(gameDownload, activity); else
                            FileUtils.install(gameDownload.getApk_path());
                            break;
                        case 4:
                        // States 4 and 6 are both labelled 打开 and both open the installed package.
                        case 6:
                            FileUtils.open(feed.getPack(),activity);
                            break;
                        default:
                            break;
                    }
                    }    else {
                              // A fresh record in state 1 replaces any existing row for the
                              // package before the service is told to start.
                              GameDownload gameDownload1=   GameDownload.fromGame3(feed,1);
                        gameDownloadDataHelper.replace(gameDownload1);
                        if(downloadService!=null) {
                            downloadService.addHandler(feed.getPack(), updateHandler);
                        }
                        if(downloadService!=null) {
                            downloadService.startDownLoad(feed.getPack());
                        }
                        ((Button)v).setText("暂停");
                    }

                }
                break;
                default:
                    break;


            }
        }
    };

    public GameCell(View view,MainActivity activity,GameDownloadDataHelper gameDownloadDataHelper){
        this.activity=activity;
        this.gameDownloadDataHelper=gameDownloadDataHelper;
        caption=(TextView)view.findViewById(R.id.game_item_name);
        image=(ImageView)view.findViewById(R.id.game_item_image);
        size=(TextView)view.findViewById(R.id.game_item_size);
        type[0]=(TextView)view.findViewById(R.id.game_item_type1);
        type[1]=(TextView)view.findViewById(R.id.game_item_type2);
        type[2]=(TextView)view.findViewById(R.id.game_item_type3);
        type[3]=(TextView)view.findViewById(R.id.game_item_type4);
        type[4]=(TextView)view.findViewById(R.id.game_item_type5);
        numViews=(TextView)view.findViewById(R.id.game_item_num_views);
        download=(Button)view.findViewById(R.id.game_item_download_button);
        numberProgressBar=(NumberProgressBar)view.findViewById(R.id.game_item_numberprogressbar);
        download.setOnClickListener(clickListen);
    }

    public void cancelRequest() {
        if (imageRequest != null) {
            imageRequest.cancelRequest();
        }
        // Hides the progress of the game this row showed before; the bar shows again only when an
        // update for the new game arrives.
        numberProgressBar.setVisibility(View.GONE);

    }

    public void getInfoFrom(Game3 feed) {
        DownloadService downloadService =  activity.getDownloadService();
        if (!(feed.getIcon().isEmpty())) {
            imageRequest = ImageCacheManager.loadImage(DataConest.HOST + feed.getIcon(), ImageCacheManager.getImageListener(
                    this.image, ViewUtils.mDefaultImageDrawable,ViewUtils.mDefaultImageDrawable, 3));
        } else {
            this.image.setImageDrawable(ViewUtils.mDefaultImageDrawable);
        }

        // Set before the handler is registered below, so messages are matched against the new
        // game.
        this.id=feed.getGame_id();
        this.numViews.setText(String.valueOf(feed.getNum_views()));
        this.caption.setText(feed.getTitle_cn());
        this.pack=feed.getPack();
        // Hot games, with hot equal to "1", get a red title; the else resets it to black because a
        // recycled row may have been red.
        if(StringUtils.isNotEmpty(feed.getHot())&&feed.getHot().equals("1")){
            this.caption.setTextColor(Color.RED);
        }  else {
            this.caption.setTextColor(ViewUtils.mblack);
        }
        this.size.setText(feed.getSize());



        this.download.setTag(feed);
        // The button label mirrors the stored finish state, and no record means the game was never
        // downloaded.
        GameDownload gameDownload= gameDownloadDataHelper.query(feed.getPack());

        if(gameDownload==null){
            this.download.setText("下载");
        }  else {
            switch (gameDownload.getFinish()){
                case 1:
                    this.download.setText("继续");
                    break;
                case 2:
                    this.download.setText("暂停");
                    break;
                case 3:
                    this.download.setText("安装");
                    break;
                case 4:
                case 6:
                    this.download.setText("打开");
                    break;
                case 5:
                    this.download.setText("更新");
                    break;
                default:
                    break;
            }
        }
        if(downloadService!=null) {
            // This runs on every bind, so the same handler may be added more than once for a
            // package, and stays on packages shown before; the id check above ignores those.
            downloadService.addHandler(feed.getPack(), updateHandler);
        }
        // Genres are separated by spaces. "动作 冒险" shows two chips and hides the last two, and any
        // genres past the fourth are dropped. An empty string splits into one empty element, so
        // one blank chip is shown.
        final String[] types= feed.getType().split(" ");
        String tmp=feed.getLanguage();
        // An empty language falls back to 中文.
        this.type[0].setText(StringUtils.isEmpty(tmp)?"中文":tmp);
        this.type[0].setVisibility(View.VISIBLE);
        for(int i=0;i<4;i++){
            if(i<types.length){

                type[i+1].setText(types[i]);
                type[i+1].setVisibility(View.VISIBLE);
                // Copies the loop index so the click listener captures this iteration's value;
                // types is final for the same reason.
                final  int  finalI=i;
                // Each bind sets a new listener, replacing the one left from the game shown
                // before.
                type[i+1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a GameTagFragment for this tag with the current game-language
                        // setting.
                        activity.changeto(
                                false,true,
                                GameTagFragment.newInstance(types[finalI], Setting.gameLan)
                                ,  MainActivity.MainGameTagFragmentString);
                    }
                });
            }  else {

                type[i+1].setVisibility(View.GONE);
            }
        }


    }
}
