/*
 * Mandatory-update dialog that shows the given message. Releasing the button downloads the APK
 * from url on a worker thread while a horizontal progress dialog is shown. It then opens the
 * system package installer on the file. Cancelling the dialog finishes the activity.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.DownloadUtils;

import java.io.File;

public class ArmDialog extends Dialog {

	MainActivity activity;
	/**
	 * msg fills the dialog body and url is the download source passed to DownloadUtils.
	 */
	String msg, url;

	public ArmDialog(Context c, int theme, String msg, String url) {
		super(c, theme);
		this.msg = msg;
		this.url = url;
		activity = (MainActivity) c;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tsu);
		TextView title = (TextView) findViewById(R.id.dialog_signed_text);
		title.setText("版本太旧了,必须更新了");
		TextView message = (TextView) findViewById(R.id.dialog_message);
		message.setText(msg);

		TextView button = (TextView) findViewById(R.id.dialog_button);
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// One tap brings down, move and up events; only the up starts the download.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) downLoadApk();
				// Returning false leaves the touch unconsumed, so normal view handling still runs.
				return false;
			}
		});

		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog closes the activity instead of letting it continue.
				activity.finish();
			}
		});

	}

	/**
	 * 下载新版本
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download runs off the UI thread. The progress dialog is handed to DownloadUtils
		// along with the url.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownloadUtils.getFileFromServer(url, pd);
					// A null file is the case the toast reports as no SD card. The progress dialog
					// is dismissed and nothing is installed.
					if (file == null) {
						activity.toastText("無sd卡请手动下载");
						pd.dismiss();
					} else {
						// Waits three seconds before launching the installer.
						sleep(3 * 1000);
						// 安装文件
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					}

				} catch (Exception e) {
					// Any failure in the download or install shows the exception message and
					// closes the progress dialog.
					activity.toastText("失败 " + e.getMessage());
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		// A view intent with a file URI and the APK MIME type opens the package installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

}
