/*
 * Holds the views of one row in the download list and links them to DownloadService. getInfoFrom
 * fills the name and icon and tags the views with the game's pack. It then registers mHandler with
 * the service for that pack, and starts the download when the game is unfinished and the service
 * lacks it. The start and pause buttons share clickListen, which reads the pack from the button
 * tag. mHandler turns the service's progress messages into the bar, size and speed text, but only
 * for the game this row shows now.
 */
package com.midatec.app.ui.adapter;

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
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.service.DownloadService;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.ViewUtils;

public class DownloadCell {
	ImageView image;
	TextView name;
	Button start;
	Button pause ;
	NumberProgressBar progress;
	TextView size ;
	TextView speed ;
	/**
	 * Container of the icon load, cancelled by the adapter before the row is rebound.
	 */
	public ImageLoader.ImageContainer imageRequest;
	MainActivity activity;
	private DownloadService downloadService;
	/** The game id of the row's download, so progress of a game shown before is not drawn here. */
	int id;
	public DownloadCell(View view, MainActivity activity , DownloadService downloadService) {
		this.activity = activity;
		this.downloadService = downloadService;
		image = (ImageView) view.findViewById(R.id.download_doing_item_image);
		progress = (NumberProgressBar) view.findViewById(R.id.download_doing_item_progress_bar);
		name = (TextView) view.findViewById(R.id.download_doing_item_name);
		size = (TextView) view.findViewById(R.id.download_doing_item_size);
		speed = (TextView) view.findViewById(R.id.download_doing_item_speech);
		start = (Button) view.findViewById(R.id.download_doing_item_start_button);
		pause = (Button) view.findViewById(R.id.download_doing_item_pause_button);
		pause.setOnClickListener(clickListen);
		start.setOnClickListener(clickListen);
	}

	public void cancelRequest() {
		if (imageRequest != null) {
			imageRequest.cancelRequest();
		}
	}

	public  void getInfoFrom(GameDownload gameDownload) {
		// The icon is requested only for a non-empty path; an empty one shows the shared default
		// drawable.
		if (!gameDownload.getImage().isEmpty())
			imageRequest = ImageCacheManager.loadImage(DataConest.HOST + gameDownload.getImage(),
                    ImageCacheManager.getImageListener(image, ViewUtils.mDefaultImageDrawable , ViewUtils.mDefaultImageDrawable,
							1));
		else image.setImageDrawable(ViewUtils.mDefaultImageDrawable);
		id = gameDownload.getId();
		name.setText(gameDownload.getName());
		// Both buttons carry the pack, which clickListen passes to the service.
		start.setTag(gameDownload.getPack());
		pause.setTag(gameDownload.getPack());
		// The fields are joined with '&', for example pack&apkPath&obbPath&7.
		// DownloadDoingAdapter's delete dialog splits this tag back in that order, so the fields
		// must not contain '&'.
		image.setTag(gameDownload.getPack()+"&"+gameDownload.getApk_path()+"&"+gameDownload.getObb_path()+"&"+gameDownload.getId());
		// The bar counts in percent, matching the value mHandler computes.
		progress.setMax(100);
		// Registers this row's handler for the pack so service progress messages reach the views
		// shown now; the game an earlier bind registered it for may still send, and is ignored.
		downloadService.addHandler(gameDownload.getPack(),mHandler);

		// A finished download offers only the start button. Any other download shows pause, and
		// binding it starts the download when the service reports it has not got the pack.
		if(gameDownload.getFinish() == 1) {
			start.setVisibility(View.VISIBLE);
			pause.setVisibility(View.GONE);
		} else {
			if(downloadService.haveNotDownload(gameDownload.getPack()))
			{
				downloadService.startDownLoad(gameDownload.getPack());
			}
			start.setVisibility(View.GONE);
			pause.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListen= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.download_doing_item_start_button:
					String pack = view.getTag().toString();
					downloadService.startDownLoad(pack);
					// The handler is registered again after starting, so progress for this pack
					// reaches this row.
					downloadService.addHandler(pack, mHandler);
					pause.setVisibility(View.VISIBLE);
					start.setVisibility(View.GONE);
					break;
				case R.id.download_doing_item_pause_button:
					pack = view.getTag().toString();
					// Pausing only tells the service and swaps the buttons; the handler stays
					// registered.
					downloadService.pauseDownload(pack);
					pause.setVisibility(View.GONE);
					start.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the cell, the main thread when built from the adapter's newView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Only trans == 1 messages, meaning downloading, of the row's game update the bar; all
			// others are ignored.
			if (b.getInt("trans") == 1 && b.getInt("id") == id) { //正在下载
				if (progress != null)
				{
					// The service sends the numbers as strings; Long.valueOf throws
					// NumberFormatException on text that is not a number.
					long current = Long.valueOf(b.getString("current"));
					long total = Long.valueOf(b.getString("total"));
					long bytesPerSecond = Long.valueOf(b.getString("speech"));
					// Percent = current*100/total in long arithmetic; 25 MB of 100 MB gives 25. A
					// total of 0 throws ArithmeticException.
					progress.setProgress((int) (current*100/total));
					size.setText(StringUtils.capacity(current) + "/" + StringUtils.capacity(total));
					// The speech value is shown as a rate per second, formatted the same way as
					// the sizes.
					speed.setText(StringUtils.capacity(bytesPerSecond) + "/s");
				}
			}
		}
	};
}
