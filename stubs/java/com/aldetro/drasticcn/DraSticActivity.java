/*
 * Stand-in for the activity of the outside NDS emulator program DraStic (it can't be had here): a
 * plain screen that shows the game it was given. qidong starts it with the ROM as the intent data.
 */
package com.aldetro.drasticcn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class DraSticActivity extends Activity {

	public static void qidong(Activity activity, String romPath) {
		Intent intent = new Intent(activity, DraSticActivity.class);
		intent.setData(Uri.fromFile(new File(romPath)));
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getData() == null) {
			finish();
			return;
		}
		TextView game = new TextView(this);
		game.setText(getIntent().getData().getPath());
		setContentView(game);
	}
}
