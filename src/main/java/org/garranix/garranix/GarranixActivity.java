/*
 * Runs a native emulator front end. A static initializer loads libppsspp_jni.so from the app's
 * files directory, copying it in first when absent, unless the device ABI is armeabi. onCreate
 * makes the window full-screen, passes the launching intent's shortcut extra to the base class,
 * then starts it. postCommand forwards commands to the base class on the UI thread and relaunches
 * the app when a game exits.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.midatec.app.App;
import com.midatec.app.data.DataConest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;

import java.io.File;

public class GarranixActivity extends NativeActivity {
	public static final String TAG = "GarranixActivity";

	private static boolean hasUnsupportedABI = false;
	public static boolean libraryLoaded = false;

	static {
		// On armeabi no library is loaded, and the flag makes onCreate show an error and finish.
		if (Build.CPU_ABI.equals("armeabi")) {
			hasUnsupportedABI = true;
		} else {

			// Load the native library from the app's files directory, copying it there first if missing
			PackageManager pm = App.getContext().getPackageManager();
			try {
				String libpath = pm.getApplicationInfo(App.getContext().getPackageName(), 0).dataDir
						+ "/files/libppsspp_jni.so";

				File libsoFile = new File(libpath);
				if (libsoFile.exists()) {
					System.load(libsoFile.getAbsolutePath());
				} else {
					// The copy lands at the files-directory path, because System.load needs an
					// absolute path to an existing file.
					File soFile = new File(DataConest.PSPSOPATH + "libppsspp_jni.so");
					FileUtils.copyTo(libsoFile, soFile);
					System.load(libsoFile.getAbsolutePath());
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();

			}

		}
	}

	public static final String SHORTCUT_EXTRA_KEY = "org.garranix.garranix.Shortcuts";

	public void onCreate(Bundle savedInstanceState) {

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The dialog gets its own thread and Looper so it can show while the UI thread sleeps
		// three seconds; after finish, onCreate still continues to the base class.
		if (hasUnsupportedABI) {
			new Thread() {
				public void run() {
					Looper.prepare();
					AlertDialog.Builder bldrAlert = new AlertDialog.Builder(GarranixActivity.this);
					bldrAlert.setMessage(Build.CPU_ABI + " target is not supported.").setTitle("Error").create()
							.show();
					Looper.loop();
				}
			}.start();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
		// getStringExtra gives null when the extra is absent.
		super.setShortcutParam(getIntent().getStringExtra(SHORTCUT_EXTRA_KEY));

		super.onCreate(savedInstanceState);
	}

	public void postCommand(final String command, final String parameter) {
		CLog.e("postCommand " + command + " " + parameter);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				processCommand(command, parameter);

				// Only the event/exitgame pair causes shutdown: exit and finish commands go to the
				// native side, the launcher intent starts in a new task, and System.exit ends this
				// process.
				if (command.equals("event") && parameter.equals("exitgame")) {
					processCommand("event", "exitprogram");
					processCommand("finish", "");

					Intent launchIntent = getPackageManager().getLaunchIntentForPackage(GarranixActivity.this.getPackageName());
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(launchIntent);

					System.exit(0);
				}

			}
		});
	}

	private void restartApplication() {
		Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(GarranixActivity.this.getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	/**
	 * Sets openframe 3 in App before launching this activity with the shortcut extra.
	 */
	public static void qidong(Activity activity, String shortcut_head) {
		App.setOpenframe(3);
		Intent infoIntent = new Intent(activity, GarranixActivity.class);
		infoIntent.putExtra(GarranixActivity.SHORTCUT_EXTRA_KEY, shortcut_head);
		activity.startActivity(infoIntent);
	}

}
