package com.midatec.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.mobel.User;
import com.midatec.app.service.DownloadService;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.dialog.ArmDialog;
import com.midatec.app.ui.dialog.UploadDialog;
import com.midatec.app.ui.fragment.AddFragment;
import com.midatec.app.ui.fragment.MainUIFragment;
import com.midatec.app.ui.fragment.ToutiaoVideoContentFragment;
import com.midatec.app.ui.fragment.VideoFullFragment;
import com.midatec.app.ui.fragment.WebViewFullFragment;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.TouTiaoLikeUtils;
import com.midatec.app.util.VideoUtils;
import com.midatec.app.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The only activity of the portal. MainUIFragment (the four tabs) is the root; every other screen is
 * a page pushed over it with changeto, added and hidden rather than replaced. Most pages keep their
 * arguments in their Bundle; some read them from FragmentUtils when their view is made. Back
 * (onKeyDown) closes the top page.
 * Calls may come from background threads and from the web view's script bridge, so everything that
 * touches the screen runs on the UI thread.
 */
public class MainActivity extends BaseActivity {

    public static String MainUIFragmentString = "MainUIFragmentString";
    public static String MainLoginFragmentString = "MainLoginFragmentString";
    public static String MainRegistFragmentString = "MainRegistFragmentString";
    public static String MainToutiaoContentFragmentString = "MainToutiaoContentFragmentString";
    public static String MainToutiaoVideoContentFragmentString = "MainToutiaoVideoContentFragmentString";
    public static String MainToutiaoUserMainFragmentString = "MainToutiaoUserMainFragmentString";
    public static String MainToutiaoTagMainFragmentString = "MainToutiaoTagMainFragmentString";
    public static String MainToutiaoMoreMainFragmentString = "MainToutiaoMoreMainFragmentString";
    public static String MainToutiaoMainFragmentString = "MainToutiaoMainFragmentString";
    public static String MainToutiaoAddFragmentString = "MainToutiaoAddFragmentString";
    public static String MainToutiaoSubFragmentString = "MainToutiaoSubFragmentString";
    public static String MainSearchFragment = "MainSearchFragment";
    public static String MainGameContentFragmentString = "MainGameContentFragmentString";
    public static String MainGameTagFragmentString = "MainGameTagFragmentString";
    public static String MainDownloadFragmentString = "MainDownloadFragmentString";
    public static String MainImageViewFragmentString = "MainImageViewFragmentString";
    public static String MainWebViewFullFragmentString = "MainWebViewFullFragmentString";
    public static String MainVideoFullFragmentString = "MainVideoFullFragmentString";
    public static String MainBBSContentFragmentString = "MainBBSContentFragmentString";
    public static String MainBBSMainFragment = "MainBBSMainFragment";
    public static String MainBBSWriteFragmentString = "MainBBSWriteFragmentString";
    public static String MainMessageFragmentString = "MainMessageFragmentString";
    public static String MainWelfareFragmentString = "MainWelfareFragmentString";
    public static String MainSettingFragmentString = "MainSettingFragmentString";
    public static String MainCollFragmentString = "MainCollFragmentString";
    public static String MainAllTagFragmentString = "MainAllTagFragmentString";
    /**
     * The extra of FileUtils.installIntent: the game whose downloaded zip is unpacked.
     */
    public static final String UNZIP = "unzip";

    MainUIFragment mainUIFragment;
    /**
     * The pages over the root, bottom first; the last one is on screen.
     */
    ArrayList<Fragment> pages = new ArrayList<Fragment>();
    Handler loginHandle, mePictureHandle, addHandler;
    DownloadService downloadService;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownloadService.MsgBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    /**
     * The inline player's "full screen" button: opens the full-screen player page.
     */
    Handler changeVideoFull = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            changeto(false, false, new VideoFullFragment(), MainVideoFullFragmentString);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme goes on the activity before any view is inflated.
        ViewUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainUIFragment = new MainUIFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_main, mainUIFragment, MainUIFragmentString).commitAllowingStateLoss();

        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        sync();
        unZip(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        unZip(intent);
    }

    /**
     * A downloaded emulator game's "点击安装" or auto-install: its zip is unpacked as its page's 安装
     * does, while it is still a finished download.
     */
    void unZip(Intent intent) {
        String pack = intent.getStringExtra(UNZIP);
        GameDownload game = pack == null ? null : new GameDownloadDataHelper(this).query(pack);
        if (game != null && game.getFinish() == GameDownloadDataHelper.FINISH) FileUtils.unZip(game, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tabs exist once started: the frame chosen at start (App.qi) is shown, then the
        // override is cleared so later starts open the first tab again.
        if (App.qi != 0) {
            mainUIFragment.changeframe(App.qi, false, 0);
            App.setOpenframe(-1);
        }
    }

    @Override
    protected void onDestroy() {
        VideoUtils.releasePlayer();
        unbindService(conn);
        super.onDestroy();
    }

    /**
     * Sends the local collections with the user and version; the answer carries the unread count
     * and the update notice, and a version below min_version must update before use.
     */
    void sync() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user", String.valueOf(LoginUtils.userId));
        map.put("token", LoginUtils.real() ? LoginUtils.token : "");
        map.put("version", versionName());
        map.put("all_user", SubCollUtils.getAllUser().toJson());
        executeRequest(new GsonRequest<User.Sync>(Request.Method.POST, DataConest.URLSYNC,
                User.Sync.class, null, map, new Response.Listener<User.Sync>() {
            @Override
            public void onResponse(User.Sync response) {
                if (!response.success) return;
                setMess(response.notification_num);
                User.Update update = response.check_update;
                if (update == null) return;
                String version = versionName();
                if (update.getMin_version() != null && update.getMin_version().compareTo(version) > 0) {
                    new ArmDialog(MainActivity.this, R.style.MyDialog, update.getMessage(),
                            update.getDown_link()).show();
                } else if (update.getVersion() != null && update.getVersion().compareTo(version) > 0
                        && !App.tellUpdate) {
                    App.tellUpdate = true;
                    toastText(update.getMessage());
                }
            }
        }, errorListener()));
    }

    String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Pushes a page over the current one under tag. Unless again is set, an older page under the
     * same tag is closed first, so the tag names one page; anim animates the change.
     */
    public void changeto(final boolean again, final boolean anim, final Fragment fragment, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (!again) {
                    for (int i = pages.size() - 1; i >= 0; i--) {
                        if (tag.equals(pages.get(i).getTag())) {
                            ft.remove(pages.remove(i));
                        }
                    }
                }
                push(ft, anim, fragment, tag, false);
            }
        });
    }

    /**
     * Replaces the top page with fragment, so the pages do not grow (login and register, the next
     * gallery, a tag page rebuilt).
     */
    public void turnto(final boolean again, final boolean anim, final Fragment fragment, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                push(getSupportFragmentManager().beginTransaction(), anim, fragment, tag, true);
            }
        });
    }

    private void push(FragmentTransaction ft, boolean anim, Fragment fragment, String tag, boolean replaceTop) {
        if (anim) ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Fragment top = topPage();
        if (replaceTop && !pages.isEmpty()) {
            ft.remove(pages.remove(pages.size() - 1));
        } else {
            ft.hide(top);
        }
        ft.add(R.id.frame_main, fragment, tag);
        pages.add(fragment);
        ft.commitAllowingStateLoss();
    }

    Fragment topPage() {
        return pages.isEmpty() ? mainUIFragment : pages.get(pages.size() - 1);
    }

    /**
     * Back closes the top page with its clean-up; at the root it leaves the app. Callers pass a
     * null event, so Back never reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                back();
            }
        });
        return true;
    }

    void back() {
        if (pages.isEmpty()) {
            finish();
            return;
        }
        Fragment top = pages.remove(pages.size() - 1);
        if (top instanceof VideoFullFragment) {
            ((VideoFullFragment) top).back();
        }
        closesoftkeyboard();
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(top).show(topPage()).commitAllowingStateLoss();
        if (top instanceof VideoFullFragment) {
            showSystemBar();
            VideoUtils.baoliu(this);
        } else if (top instanceof WebViewFullFragment) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showSystemBar();
        } else if (top instanceof AddFragment) {
            // The interests chosen on the page are kept, and the channel pages are rebuilt.
            if (TouTiaoLikeUtils.home != null) TouTiaoLikeUtils.settingHome();
            if (addHandler != null) addHandler.sendMessage(new Message());
        } else if (top instanceof ToutiaoVideoContentFragment) {
            VideoUtils.deleteFrame();
            VideoUtils.releasePlayer();
        }
    }

    public void toastText(final String text) {
        if (text == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The unread-message badge of the me tab.
     */
    public void setMess(final int mess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainUIFragment.setLogin_mess(mess);
            }
        });
    }

    public void setLoginHandle(Handler loginHandle) {
        this.loginHandle = loginHandle;
    }

    public Handler getLoginHandle() {
        return loginHandle;
    }

    /**
     * The handler that gets the uploaded path of the next picked image under "context".
     */
    public void setMePictureHandle(Handler mePictureHandle) {
        this.mePictureHandle = mePictureHandle;
    }

    public void setAddHandler(Handler addHandler) {
        this.addHandler = addHandler;
    }

    public DownloadService getDownloadService() {
        return downloadService;
    }

    public Handler getChangeVideoFull() {
        return changeVideoFull;
    }

    public void hideSystemBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSystemBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void closesoftkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * A picked image is uploaded to URLIMAGEUPLOAD while UploadDialog shows the progress; the path
     * the server gives back goes to the handler set with setMePictureHandle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != ImageWorkUtils.ImageResult && requestCode != ImageWorkUtils.ImageResultUser)
                || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            toastText("图片读取失败");
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        UploadDialog uploadDialog = new UploadDialog(this, R.style.MyDialog, bitmap);
        uploadDialog.show();
        TaskUtils.executeAsyncTask(new UploadTask(uploadDialog), jpeg.toByteArray());
    }

    /**
     * POSTs the image as multipart form data (fields user, token and file) and reads the answer.
     */
    class UploadTask extends AsyncTask<byte[], Long, User.UserUploadRequestData> {
        UploadDialog uploadDialog;

        UploadTask(UploadDialog uploadDialog) {
            this.uploadDialog = uploadDialog;
        }

        @Override
        protected User.UserUploadRequestData doInBackground(byte[]... params) {
            byte[] image = params[0];
            String boundary = "----pujia" + System.currentTimeMillis();
            try {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\n"
                        + LoginUtils.userId + "\r\n--" + boundary
                        + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"
                        + (LoginUtils.real() ? LoginUtils.token : "") + "\r\n--" + boundary
                        + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(DataConest.URLIMAGEUPLOAD).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(head.size() + image.length + tail.length);
                OutputStream out = connection.getOutputStream();
                out.write(head.toByteArray());
                for (int done = 0; done < image.length; done += 8192) {
                    out.write(image, done, Math.min(8192, image.length - done));
                    publishProgress(100L * Math.min(done + 8192, image.length) / image.length);
                }
                out.write(tail);
                out.close();
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                String json = scanner.hasNext() ? scanner.next() : "";
                connection.disconnect();
                return new Gson().fromJson(json, User.UserUploadRequestData.class);
            } catch (Exception e) {
                CLog.e("upload " + e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            uploadDialog.setPro(values[0]);
        }

        @Override
        protected void onPostExecute(User.UserUploadRequestData response) {
            uploadDialog.dismiss();
            if (response == null || !response.success) {
                toastText(response == null ? "上传失败" : response.errors);
            } else if (mePictureHandle != null) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("context", response.url);
                msg.setData(bundle);
                mePictureHandle.sendMessage(msg);
            }
        }
    }
}
