/*
 * Offers five share targets for one ShareObject given at construction: two go through Weixin
 * (scene 0 and scene 1), two through Tecent (shareQQ and shareQZ), and one through Weibo. Each
 * click first runs that target's availability check against the application context. If the check
 * passes, a spinner ProgressDialog is shown on the hosting MainActivity, and the share call runs
 * on a new thread that dismisses the spinner when the call returns. Otherwise the activity shows a
 * toast. The five handlers share the mydialog field.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.tool.share.ShareObject;
import com.midatec.app.tool.share.Tecent;
import com.midatec.app.tool.share.Weibo;
import com.midatec.app.tool.share.Weixin;

public class ShareDialog extends Dialog {
	MainActivity activity;
	private LinearLayout shareWeixinLayout;
	private LinearLayout shareMomentsLayout;
	private LinearLayout shareQqLayout;
	private LinearLayout shareQzoneLayout;
	private LinearLayout shareWeiboLayout;
	
	/**
	 * Each click handler sets this just before starting its worker thread, and that thread reads
	 * it to dismiss the spinner.
	 */
	ProgressDialog mydialog;
	
	ShareObject shareObject;
	
	/**
	 * The context must be a MainActivity, because it hosts the spinner, receives the toasts and is
	 * handed to the share helpers; any other Context makes the cast throw ClassCastException.
	 */
	public ShareDialog(Context context, int theme, ShareObject shareObject) {
		super(context, theme);
		// Window features have to be requested before content is added, so this is done here,
		// ahead of the setContentView in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		activity = (MainActivity) context;
		this.shareObject = shareObject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		
		shareWeixinLayout = (LinearLayout) findViewById(R.id.sharewx);
		shareWeixinLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Availability is checked with the application context, while the spinner and the
				// share helper get the activity.
				if (Weixin.isWeixinAvilible(App.getContext())) {
					mydialog = ProgressDialog.show(activity, "请稍等...", "正在分享...", true);
					new Thread(new Runnable() {
						public void run() {
							// Scene 0 here and scene 1 in the next handler are the only difference
							// between the two Weixin entries.
							Weixin.getInstance(activity).wechatShare(0, shareObject);
							mydialog.dismiss();
						}
					}).start();
					
				}else{
					activity.toastText("没有装微信");
				}
			}
		});
		
		shareMomentsLayout = (LinearLayout) findViewById(R.id.sharepq);
		shareMomentsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Weixin.isWeixinAvilible(App.getContext())) {
					mydialog = ProgressDialog.show(activity, "请稍等...", "正在分享...", true);
					new Thread(new Runnable() {
						public void run() {
							Weixin.getInstance(activity).wechatShare(1, shareObject);
							mydialog.dismiss();
						}
					}).start();
				}else{
					activity.toastText("没有装微信");
				}
			}
		});
		
		shareQqLayout = (LinearLayout) findViewById(R.id.shareqq);
		shareQqLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QQ and Qzone entries use the same installation check; only the Tecent method
				// called on the worker thread differs.
				if (Tecent.isQQAvilible(App.getContext())) {
					mydialog = ProgressDialog.show(activity, "请稍等...", "正在分享...", true);
					new Thread(new Runnable() {
						public void run() {
							Tecent.getInstance(activity).shareQQ(shareObject);
							mydialog.dismiss();
						}
					}).start();
				}else{
					activity.toastText("没有装qq");
				}
			}
		});
		shareQzoneLayout = (LinearLayout) findViewById(R.id.shareqqz);
		shareQzoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tecent.isQQAvilible(App.getContext())) {
					mydialog = ProgressDialog.show(activity, "请稍等...", "正在分享...", true);
					new Thread(new Runnable() {
						public void run() {
							Tecent.getInstance(activity).shareQQZ(shareObject);
							mydialog.dismiss();
						}
					}).start();
				}else{
					activity.toastText("没有装qq");
				}
			}
		});
		
		shareWeiboLayout = (LinearLayout) findViewById(R.id.sharewb);
		shareWeiboLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weibo follows the same pattern: check, spinner, background share, then dismiss.
				if (Weibo.isWeiboAvilible(App.getContext())) {
					mydialog = ProgressDialog.show(activity, "请稍等...", "正在分享...", true);
					new Thread(new Runnable() {
						public void run() {
							Weibo.getInstance(activity).share(shareObject);
							mydialog.dismiss();
						}
					}).start();
				}else{
					activity.toastText("没有装新浪微博");
				}
			}
		});
		

	}
}
