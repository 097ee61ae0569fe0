/*
 * Shows a fixed help text in the shared dialog_tsu layout. onCreate fills in its title, message
 * and button text, and the button only dismisses the dialog.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midatec.app.R;

/**
 * The game centre's help: what the centre lists and where it finds emulator games; the button
 * closes it.
 */
public class GameCenterDialog extends Dialog {

	public GameCenterDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up below exist only after setContentView, so every findViewById call
		// has to come after it.
		setContentView(R.layout.dialog_tsu);
		TextView title = (TextView) findViewById(R.id.dialog_signed_text);
		title.setText("游戏中心说明");
		TextView message = (TextView) findViewById(R.id.dialog_message);
		message.setText("这里列出本机已安装的安卓游戏和已下载的模拟器游戏，可按全部、GBA、NDS、PSP、安卓分类查看。\n"
				+ "放在存储卡 pujia 文件夹中的 GBA、NDS、PSP 游戏也会被找到并列出，点击即可打开。");
		TextView button = (TextView) findViewById(R.id.dialog_button);
		button.setText("知道了");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
