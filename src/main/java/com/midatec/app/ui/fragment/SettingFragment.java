/*
 * Builds the settings screen: five switches, each tied to one static flag in Setting, plus a
 * cache-clear row and a logout row. Each switch is drawn from its flag when the view is created
 * and redrawn from the flag after every click. The screen therefore shows what Setting holds
 * rather than keeping its own state. Both back controls and the end of logout send a back key to
 * MainActivity, which must be the host because onAttach casts to it.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.RecordDataHelper;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.Setting;

public class SettingFragment extends BaseFragment {

	MainActivity activity;
	/**
	 * Each switch is an image showing sw_open or sw_close, paired with a TextView holding the
	 * matching on/off text. The pairs are yidong/yidongz, bofangD/bofangDz, installD/installDz,
	 * closeD/closeDz and deleteD/deleteDz.
	 */
	ImageView yidong;
	ImageView bofangD;
	ImageView installD;
	ImageView closeD;
	ImageView deleteD;

	TextView yidongz;
	TextView bofangDz;
	TextView installDz;
	TextView closeDz;
	TextView deleteDz;

	public static SettingFragment newInstance() {

		SettingFragment fragment = new SettingFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_setting,
				container, false);
		LinearLayout im = (LinearLayout) contentView
				.findViewById(R.id.image_back);
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		ImageButton imb = (ImageButton) contentView
				.findViewById(R.id.imagebutton_back);
		imb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		yidong = (ImageView) contentView.findViewById(R.id.setting_yidong);
		bofangD = (ImageView) contentView.findViewById(R.id.setting_bofang);
		installD = (ImageView) contentView.findViewById(R.id.setting_install);
		closeD = (ImageView) contentView.findViewById(R.id.setting_close);
		deleteD = (ImageView) contentView.findViewById(R.id.setting_delete);

		yidongz = (TextView) contentView.findViewById(R.id.setting_yidong_zi);
		bofangDz = (TextView) contentView.findViewById(R.id.setting_bofang_zi);
		installDz = (TextView) contentView
				.findViewById(R.id.setting_install_zi);
		closeDz = (TextView) contentView.findViewById(R.id.setting_close_zi);
		deleteDz = (TextView) contentView.findViewById(R.id.setting_delete_zi);

		// Initial state: a true flag shows sw_open with the on text, and a false flag shows
		// sw_close with the off text. Each click handler below repeats the same mapping.
		if (Setting.allowWifi) {
			yidong.setImageResource(R.drawable.sw_open);
			yidongz.setText("开");
		} else {
			yidong.setImageResource(R.drawable.sw_close);
			yidongz.setText("关");
		}
		if (Setting.autoInstall) {
			installD.setImageResource(R.drawable.sw_open);
			installDz.setText("开");
		} else {
			installD.setImageResource(R.drawable.sw_close);
			installDz.setText("关");
		}
		if (Setting.autoClose) {
			closeD.setImageResource(R.drawable.sw_open);
			closeDz.setText("开");
		} else {
			closeD.setImageResource(R.drawable.sw_close);
			closeDz.setText("关");
		}
		if (Setting.autoBofang) {
			bofangD.setImageResource(R.drawable.sw_open);
			bofangDz.setText("开");
		} else {
			bofangD.setImageResource(R.drawable.sw_close);
			bofangDz.setText("关");
		}
		if (Setting.autoDelete) {
			deleteD.setImageResource(R.drawable.sw_open);
			deleteDz.setText("开");
		} else {
			deleteD.setImageResource(R.drawable.sw_close);
			deleteDz.setText("关");
		}

		yidong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The setter gets the negated flag, and the flag is then read back. If the setter
				// leaves the value unchanged, the switch keeps showing the old state.
				Setting.setAllowWifi(!Setting.allowWifi);
				if (Setting.allowWifi) {
					yidong.setImageResource(R.drawable.sw_open);
					yidongz.setText("开");
				} else {
					yidong.setImageResource(R.drawable.sw_close);
					yidongz.setText("关");
				}
			}
		});

		installD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same toggle-then-read-back pattern, applied to autoInstall.
				Setting.setAutoInstall(!Setting.autoInstall);
				if (Setting.autoInstall) {
					installD.setImageResource(R.drawable.sw_open);
					installDz.setText("开");
				} else {
					installD.setImageResource(R.drawable.sw_close);
					installDz.setText("关");
				}

			}
		});

		closeD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same pattern, applied to autoClose.
				Setting.setAutoClose(!Setting.autoClose);
				if (Setting.autoClose) {
					closeD.setImageResource(R.drawable.sw_open);
					closeDz.setText("开");
				} else {
					closeD.setImageResource(R.drawable.sw_close);
					closeDz.setText("关");
				}

			}
		});

		deleteD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same pattern, applied to autoDelete.
				Setting.setAutoDelete(!Setting.autoDelete);
				if (Setting.autoDelete) {
					deleteD.setImageResource(R.drawable.sw_open);
					deleteDz.setText("开");
				} else {
					deleteD.setImageResource(R.drawable.sw_close);
					deleteDz.setText("关");
				}

			}
		});

		bofangD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same pattern, applied to autoBofang.
				Setting.setAutoBofang(!Setting.autoBofang);
				if (Setting.autoBofang) {
					bofangD.setImageResource(R.drawable.sw_open);
					bofangDz.setText("开");
				} else {
					bofangD.setImageResource(R.drawable.sw_close);
					bofangDz.setText("关");
				}

			}
		});

		LinearLayout huancun = (LinearLayout) contentView
				.findViewById(R.id.setting_huancun);
		huancun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the positive button clears anything.
				new AlertDialog.Builder(activity)
						.setTitle("删除缓存")
						.setMessage("你确定要删除缓存吗！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										RecordDataHelper mDataHelper = new RecordDataHelper(
												App.getContext());
										// Clears every record through RecordDataHelper.deleteAll,
										// with no filter by type.
										mDataHelper.deleteAll();
									}
								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {
									// The negative button adds nothing beyond the dialog's own
									// dismissal.
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});

		LinearLayout out = (LinearLayout) contentView
				.findViewById(R.id.setting_out);
		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout stores user id -1 and a null value through LoginUtils, shows a toast and
				// calls setMess(0) on the activity, then signals any registered login handler.
				LoginUtils.settingUser(-1, null);
				activity.toastText("用户成功登出");
				activity.setMess(0);
				if (activity.getLoginHandle() != null) {
					// An empty Message is sent, so the handler gets only the signal, with what at
					// 0 and no data.
					Message msg = new Message();
					activity.getLoginHandle().sendMessage(msg);
				}
				// After logout the settings screen is left through the same back path as the back
				// buttons.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}
}
