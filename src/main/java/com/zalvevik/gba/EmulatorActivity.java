/*
 * Runs one emulator session for a game file passed as the intent's data. onCreate either loads the
 * BIOS and ROM into the Emulator link or reuses a link that already has a game attached, then
 * wraps it in a ControlGameBoy and shows a SurfaceView whose holder callbacks go to Drawsurface.
 * Each "_LYL_GBA_" setting is handled by applySetting, which applySettings runs for
 * each key at startup, so audio, frame skip, keypad, window flags and core options match the
 * stored values. State saves and loads pause the controller, call the core, then resume it, and
 * each save also writes a PNG beside the save file.
 */
package com.zalvevik.gba;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalvevik.gba.keylistener.AllListener;
import com.zalvevik.gba.keylistener.InputSource;
import com.zalvevik.gba.keylistener.KeysChangedListener;
import com.zalvevik.gba.keylistener.vkboard.VkpadKeyBoard;
import com.midatec.app.R;
import com.midatec.app.data.DataConest;
import com.midatec.app.util.CLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class EmulatorActivity extends Activity {
  /**
   * Static, so it is shared by every instance in the process and the EGLRender renderer probe runs
   * at most once per process.
   */
  private static boolean rendererChecked;

  private SharedPreferences sharePreference;

  /**
   * Added as the holder callback in onCreate and removed in onDestroy, so it only receives surface
   * events while the activity is alive.
   */
  private final Drawsurface drawsurface = new Drawsurface(this, null);

  private ControlGameBoy controlGameBoy;

  private AudioTrack audiotrack;

  private SurfaceView surfaceview;

  private VkpadKeyBoard vkboard;

  /**
   * Registered on sharePreference in onCreate and unregistered in onDestroy.
   */
  private final SharedPreferences.OnSharedPreferenceChangeListener sharechangeReloadData = new SharePChangeData(this);

  /**
   * Bound to the thread that builds the activity. Only messages whose bundle holds state 1 show
   * their "error" string; anything else is ignored.
   */
  private Handler toastHandler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      super.handleMessage(msg);
      if (msg.getData().getInt("state", -1) == 1) {
        final String errors = msg.getData().getString("error");
        Toast.makeText(EmulatorActivity.this, errors, Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * onCreate replaces this with Emulator.instance() when it is null or has no game attached, and
   * onDestroy clears it only when the activity is finishing.
   */
  public Emulator emulator = Emulator.getLink();
  
  /**
   * Holds every input source added through addInputSource. onStart remaps them, onStop calls
   * releaseKeys on them, and onDestroy detaches them.
   */
  private ArrayList<InputSource> inputSources = new ArrayList<InputSource>();
  
  
  private KeysChangedListener keysChangedListener = new KcontrolChuan(this);

  /**
   * Package-level static accessor that lets other classes in the package reach this activity's
   * private list.
   */
  static ArrayList<InputSource> getInputSources(EmulatorActivity activity) {
    return activity.inputSources;
  }

  /**
   * A null or non-numeric value falls back to 44100: "22050" gives 22050 and "abc" gives 44100.
   * There is no range check, so "0" returns 0.
   */
  public static int parseSoundFrequency(final String valz) {
    if (valz != null) {
      try {
        return Integer.parseInt(valz);
      } catch (NumberFormatException e) {
      }
    }
    return 44100;
  }

  // the stored speed carries a one-character suffix that is cut off before parsing
  public static float parseFastForwardSpeed(final String valz) {
    // With "4x" the last character is dropped and 4.0 is returned. A null or empty value gives
    // 8.0, and so does "x", because parsing the empty prefix throws.
    if (valz != null && valz.length() > 0) {
      try {
        return Float.parseFloat(valz.substring(0, valz.length() - 1));
      } catch (NumberFormatException e) {
      }
    }
    return 8.0F;
  }

  /**
   * Builds a streaming 16-bit stereo track at the stored rate. It returns null when the track does
   * not initialize, and callers treat null as sound off.
   */
  private static AudioTrack createAudioTrack(final SharedPreferences data) {

    final int playBackRate = parseSoundFrequency(data.getString("soundFrequency", null));
    final int minSize =
        AudioTrack.getMinBufferSize(playBackRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

    // 8820 bytes of 16-bit stereo is 2205 frames, or 50 ms at 44100 Hz. If the platform minimum is
    // larger, for example 14112, the minimum is used instead.
    int finalSdeBuffer = 8820;
    if (finalSdeBuffer < minSize) {
      finalSdeBuffer = minSize;
    }

    AudioTrack atrack =
        new AudioTrack(AudioManager.STREAM_MUSIC, playBackRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, finalSdeBuffer, AudioTrack.MODE_STREAM);

    // A track that did not reach STATE_INITIALIZED is dropped, so the session runs without sound.
    if (atrack.getState() != AudioTrack.STATE_INITIALIZED) {

      atrack = null;

    } else {

      final int volume = data.getInt("soundVolume", 100);

      // The stored percentage becomes a linear gain, so 75 gives 0.75 on both channels.
      final float volumeRate = volume / 100.0F;

      atrack.setStereoVolume(volumeRate, volumeRate);
    }

    return atrack;

  }

  private RenderSystem makeRenderSystem(final SurfaceHolder holder) {

    RenderSystem rSystem;
    // enableGl defaults to true. A false value selects CanvasRender and a true value selects
    // EGLRender, and only the EGLRender path runs the one-time renderer probe, logging when it
    // returns true.
    if (!sharePreference.getBoolean("enableGl", true)) {
      rSystem = new CanvasRender(holder);
    } else {

      rSystem = new EGLRender(holder);

      if (!rendererChecked) {
        rendererChecked = true;
        if (((EGLRender) rSystem).isSoftwareRenderer()) {
          CLog.e("lyl paper no");
        }
      }
    }
    return rSystem;
  }

  static RenderSystem getRenderSystem(EmulatorActivity activity, SurfaceHolder holder) {
    return activity.makeRenderSystem(holder);
  }

  /**
   * The ROM code read from the core is passed to ReadALLROMCONFIG, and every returned property is
   * applied as a core option by name. An IOException leaves proper null, so no option is applied.
   */
  private void readRomConfig() {
    Properties proper = null;

    try (InputStream in = new FileInputStream(DataConest.GBASOPATH + "rom_config.ini")) {
      // The raw code bytes are decoded with the platform default charset.
      final String romcode = new String(emulator.getRomCode());
      proper = ReadALLROMCONFIG.readallromconfig(in, romcode);
      CLog.i("gbarom code " + romcode);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (proper != null) {
      final Enumeration<?> enuss = proper.propertyNames();
      while (enuss.hasMoreElements()) {
        final Object key = enuss.nextElement();
        emulator.setOption((String) key, proper.getProperty((String) key));
      }
    }

  }

  /**
   * Gives the source the shared keysChangedListener and records it so the lifecycle callbacks
   * reach it. removeInputSource undoes both steps.
   */
  private void addInputSource(InputSource source) {
    source.setKeysChangedListener(keysChangedListener);
    inputSources.add(source);
  }
  
  private void removeInputSource(InputSource source) {
    source.setKeysChangedListener(null);
    inputSources.remove(source);
  }

  
  private void loadState(File file){

    // The controller is paused for the whole restore and restarted afterward, whether or not the
    // load worked.
    controlGameBoy.pause();

    final int rValue = emulator.loadState(file.getAbsolutePath());
    // A nonzero result shows the getStateErrorMessage text. On success, flushing the track drops
    // audio queued before the load.
    if (rValue != 0) {
      Toast.makeText(this, getStateErrorMessage(rValue), Toast.LENGTH_LONG).show();
    } else if (audiotrack != null) {
      audiotrack.flush();
    }
    controlGameBoy.resume();
  
  }
  
  /**
   * Sends the text through toastHandler, so the Toast is shown on that handler's thread whichever
   * thread calls this.
   */
  public void toast(String msgError) {
    Message msg = new Message();
    Bundle data = new Bundle();
    data.putInt("state", 1);
    data.putString("error", msgError);
    msg.setData(data);

    toastHandler.sendMessage(msg);
  }
  
  /**
   * Takes a bitmap from the controller, writes it as a PNG at quality 100, and recycles it. Any
   * Throwable closes the stream and returns false.
   */
  private boolean savepng(String savefilepath) {
    BufferedOutputStream bout = null;
    boolean success;
    Bitmap mybmps = controlGameBoy.getFrameBitmap();
    try {
      bout = new BufferedOutputStream(new FileOutputStream(savefilepath));
      mybmps.compress(Bitmap.CompressFormat.PNG, 100, bout);
      mybmps.recycle();
      if (bout != null) {
        bout.close();
      }
      success = true;
    } catch (Throwable e) {
      if (bout != null) {
        try {
          bout.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      success = false;
    }
    return success;
  }
  
  /**
   * Dispatches a single preference key and ignores unknown keys. The frame-skip, sound and
   * fast-forward branches use controlGameBoy, so they need it to exist, and applySettings runs only
   * after it has been built.
   */
  void applySetting(final SharedPreferences data, final String key) {
    if ("maxFrameSkips".equals(key)) {
      CLog.i("data " + key + " " + data.getInt(key, 2));
      controlGameBoy.setFrameSkip(data.getInt(key, 2));
    } else if ("enableSound".equals(key)) {
      CLog.i("data " + key + " " + data.getBoolean(key, true));
      boolean enable = data.getBoolean(key, true);
      // Enabling creates a track only if none exists, and disabling releases the existing one.
      // initAudio runs either way so the controller and the core see the current track.
      if (enable && audiotrack == null) {
        audiotrack = createAudioTrack(data);
      } else if (!enable && audiotrack != null) {
        audiotrack.release();
        audiotrack = null;
      }
      initAudio();
    } else if ("soundVolume".equals(key)) {
      if (audiotrack != null) {
        float vo = data.getInt("soundVolume", 100) / 100.0F;
        CLog.i("data " + key + " " + vo);
        audiotrack.setStereoVolume(vo, vo);
      }
    } else if ("soundFrequency".equals(key)) {
      CLog.i("data " + key);
      // A new rate needs a new track, so the old one is released first. If createAudioTrack returns
      // null, sound ends up off through initAudio.
      if (data.getBoolean("enableSound", true)) {
        if (audiotrack != null) {
          audiotrack.release();
        }
        audiotrack = createAudioTrack(data);
        initAudio();
      }
    } else if ("enableVKeypad".equals(key)) {
      CLog.i("data " + key + " " + data.getBoolean(key, true));
      // Turning the keypad off detaches it from input handling. Turning it on builds one over
      // surfaceview only if none exists, which avoids registering the keypad twice.
      if (!data.getBoolean(key, true)) {
        if (vkboard != null) {
          removeInputSource(vkboard);
          vkboard = null;
        }
      } else {
        if (vkboard == null) {
          vkboard = new VkpadKeyBoard(surfaceview);
          addInputSource(vkboard);
        }
      }
    } else if ("fullScreenMode".equals(key)) {
      CLog.i("data " + key + " " + data.getBoolean(key, true));
      // FLAG_FULLSCREEN is set with OR and cleared with AND-NOT, leaving every other window flag
      // unchanged.
      final WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
      if (data.getBoolean("fullScreenMode", true)) {
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      } else {
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      }
      this.getWindow().setAttributes(attrs);
    } else if ("screenOrientation".equals(key)) {
      CLog.i("data " + key + " " + data.getString(key, null));
      final String ori = data.getString(key, null);
      // Any value other than "landscape" or "portrait", including null, lets the system choose the
      // orientation.
      if ("landscape".equals(ori)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else if ("portrait".equals(ori)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
    } else if ("enableCheats".equals(key)) {
      CLog.i("data " + key + " " + data.getBoolean(key, true));
      emulator.enableCheats(data.getBoolean(key, true));
    } else if ("useInputMethod".equals(key)) {
      CLog.i("data " + key + " " + data.getBoolean(key, false));
      // With FLAG_ALT_FOCUSABLE_IM as the mask, a true useInputMethod clears the flag and the
      // default false sets it.
      this.getWindow().setFlags((data.getBoolean(key, false) ? 0 : WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM),
          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    } else if ("fastForwardSpeed".equals(key)) {
      CLog.i("data " + key);
      // The new speed is applied only while fast-forward is on. Otherwise toggleFastForward reads it
      // at the next toggle.
      if (fastForward) {
        applySpeed();
      }
    } else if ("quickLoadKey".equals(key)) {
      CLog.i("data " + key + " " + data.getInt(key, 0));
      // Each key binding defaults to 0 when it is unset.
      quickloadkey = data.getInt(key, 0);
    } else if ("quickSaveKey".equals(key)) {
      CLog.i("data " + key + " " + data.getInt(key, 0));
      quicksavekey = data.getInt(key, 0);
    } else if ("fastForwardKey".equals(key)) {
      CLog.i("data " + key + " " + data.getInt(key, 0));
      fastforewardkey = data.getInt(key, 0);
    } else if ("screenshotKey".equals(key)) {
      CLog.i("data " + key + " " + data.getInt(key, 0));
      screenshotkey = data.getInt(key, 0);
    } else if ("saveType".equals(key)) {
      CLog.i("data " + key + " " + data.getString(key, "auto"));
      emulator.setOption(key, data.getString(key, "auto"));
    } else if ("smcCheck".equals(key)) {
      // The stored index is shifted by 8 before it reaches the core, so the default 2 is sent as
      // 10.
      CLog.i("data " + key + " " + (data.getInt(key, 2) + 8));
      emulator.setOptionIntValue(key, (data.getInt(key, 2) + 8));
    } else if ("speedHack".equals(key)) {
      CLog.i("data " + key + " " + (data.getBoolean(key, true)));
      emulator.setOptionBooleanValue(key, (data.getBoolean(key, true)));
    } else if ("enableMosaic".equals(key)) {
      emulator.setOptionBooleanValue(key, (data.getBoolean(key, true)));
    }
  }

  static ControlGameBoy getControlGameBoy(EmulatorActivity activity) {
    return activity.controlGameBoy;
  }

  /**
   * Maps loadState error codes to messages: -3 and -4 give the version message, -5 gives ROM
   * mismatch, and any other code, such as -1, gives the generic message.
   */
  private static int getStateErrorMessage(final int rValue) {
    final int idMess;
    switch (rValue) {
      case -3:
      case -4:
        idMess = R.string.savestate_error_version;
        break;
      case -5:
        idMess = R.string.savestate_error_rom_mismatch;
        break;
      default:
        idMess = R.string.savestate_error;
        break;
    }
    return idMess;
  }

  private void applySettings() {
    // The keys are applied in this order at startup. "useSensor" matches no branch in applySetting,
    // and the sound rate and volume are read inside createAudioTrack instead of being listed here.
    String[] optionls = new String[] {
          "maxFrameSkips", 
          "fullScreenMode", "screenOrientation", "enableSound", 
          "enableCheats", "enableVKeypad", "useSensor", "useInputMethod",
              
          "quickLoadKey", "quickSaveKey", "fastForwardKey", "screenshotKey",

          "saveType", "smcCheck", "speedHack", "enableMosaic"
    
    };
    for (String string : optionls) {
      applySetting(sharePreference, string);
    }
  }

  static SharedPreferences getSharePreference(EmulatorActivity activity) {
    return activity.sharePreference;
  }

  static VkpadKeyBoard getVkpad(EmulatorActivity activity) {
    return activity.vkboard;
  }

  /**
   * Puts the game path in the intent data, which onCreate requires; without it the activity
   * finishes at once.
   */
  public static void qidong(Activity activity, String gbapath) {
    File gamename = new File(gbapath);
    Intent intent = new Intent(activity, EmulatorActivity.class);
    intent.setData(Uri.fromFile(gamename));
    activity.startActivity(intent);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    // Only RESULT_OK acts, and the returned URI's path is used as the state file to load or to
    // save.
    switch (requestCode) {
      case REQUEST_LOAD_STATE:
        if (resultCode == RESULT_OK) {
          loadState(new File(data.getData().getPath()));
        }
        break;
      case REQUEST_SAVE_STATE:
        if (resultCode == RESULT_OK) {
          saveState(new File(data.getData().getPath()));
        }
        break;
    }
  }

  /**
   * Nulls both fields after releasing them, so a repeated call does nothing. The Emulator link is
   * left alone.
   */
  private void releaseControllerAndAudio() {
    if (controlGameBoy != null) {
      controlGameBoy.shutdown();
      controlGameBoy = null;
    }
    if (audiotrack != null) {
      audiotrack.release();
      audiotrack = null;
    }
  }

  public void takeScreenshot() {
    // The file name is the game name, "_", the current milliseconds and ".png", so for example a
    // 1700000000000 timestamp gives a unique name. The toast with the path is shown before
    // writing, whatever the outcome.
    final File screenshot =
        new File(MakeAllDir.gscreenshot(), emulator.getGameName() + "_" + System.currentTimeMillis() + ".png");
    toast("已经存储到"+screenshot.getAbsolutePath());
    // The media-scanner broadcast is sent only after a successful write.
    if (savepng(screenshot.getAbsolutePath())) {
      Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      intent.setData(Uri.fromFile(screenshot));
      sendBroadcast(intent);
    }
  }

  public boolean fastForward;

  /**
   * Flips the flag and applies the new speed while the controller is paused.
   */
  public void toggleFastForward() {
    fastForward = !fastForward;
    controlGameBoy.pause();
    applySpeed();
    controlGameBoy.resume();
  }

  private void applySpeed() {
    final String fastForwardSpeed = sharePreference.getString("fastForwardSpeed", null);
    // The speed is 1.0 when fast-forward is off. When it is on, a stored "4x" gives 4.0 and a
    // missing value gives 8.0.
    controlGameBoy.setSpeed(fastForward ? parseFastForwardSpeed(fastForwardSpeed) : 1.0F);
  }

  /**
   * Slot 0 is the quick slot shared by quickload, doQuickSave and the auto load at start.
   */
  private File getQuickSaveFile(){
    return SaveUtils.getStateFile(emulator.getGameName(), 0);
  }
  
  public void quickload(){
    File file = getQuickSaveFile();
    if(file.exists()){
      loadState(file);
    }
  }
  

  /**
   * The PNG is written to the save path plus ".png", and only when saveState returns 0. The
   * completion toast is shown whatever the result.
   */
  private void saveState(File file) {
    controlGameBoy.pause();
    
    final String targeturl = file.getAbsolutePath();
    if (emulator.saveState(targeturl) == 0) {
      savepng(targeturl + ".png");
    }
    controlGameBoy.resume();
    
    toast("存储完毕");
  }

  
  public void doQuickSave() {
    File file = getQuickSaveFile();
    saveState(file);
  }
  
  /**
   * doSave and doLoad use the same per-game slot index. doLoad checks that the file exists before
   * loading.
   */
  public void doSave(int index) {

    File file = SaveUtils.getStateFile(emulator.getGameName(), index);
    
    saveState(file);
    
  }

  public void doLoad(int index) {

    File file = SaveUtils.getStateFile(emulator.getGameName(), index);
    if(file.exists()){
      loadState(file);
      toast("读档成功");
    }else{
      toast("存档不存在");
    }

  }

  private int quickloadkey;

  private int quicksavekey;

  private int fastforewardkey;

  private int screenshotkey;

  /**
   * Passes the current track, which may be null, to the controller and mirrors its presence into
   * the core's enableSound option. Hardware volume keys then control the music stream only while
   * sound is on.
   */
  private void initAudio() {
    controlGameBoy.setAudio(audiotrack);
    emulator.setOptionBooleanValue("enableSound", (audiotrack != null));
    setVolumeControlStream((audiotrack != null) ? AudioManager.STREAM_MUSIC
        : AudioManager.USE_DEFAULT_STREAM_TYPE);
  }

  /**
   * Loads the ROM from the intent path, applying IPS patches when autoIPS is set. On success it
   * applies the ROM config and builds the controller before the optional quick load, because
   * loadState pauses and restarts that controller.
   */
  private boolean initCon() {
    boolean atsuc = true;

    SharedPreferences sharedPreferences = sharePreference;

    final String file = getIntent().getData().getPath();

    final boolean autoIPS = sharedPreferences.getBoolean("autoIPS", true);

    if (!emulator.openRom(file, autoIPS)) {
      Toast.makeText(this, R.string.load_rom_failed, Toast.LENGTH_LONG).show();
      atsuc = false;
    } else {
      readRomConfig();
      controlGameBoy = new ControlGameBoy(emulator);
      if (sharedPreferences.getBoolean("quickLoadOnStart", true)) {
        quickload();
      }
    }

    return atsuc;
  }

  private final static int REQUEST_SAVE_STATE = 2;

  private final static int REQUEST_LOAD_STATE = 1;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // Stays null unless useBios is set; that value is what loadBios receives.
    String biosFilePath = null;

    super.onCreate(savedInstanceState);

    if (getIntent().getData() == null) {
      finish();
      return;
    }

    this.sharePreference = getSharedPreferences("_LYL_GBA_", 0);
    sharePreference.registerOnSharedPreferenceChangeListener(sharechangeReloadData);

    // When the link already holds a game, which happens when the previous instance was destroyed
    // without finishing, only a new controller is built. Otherwise the BIOS and ROM are loaded
    // again.
    if(emulator == null || emulator.getGameName() == null){
      emulator = Emulator.instance();
      
      if (sharePreference.getBoolean("useBios", false)) {
        biosFilePath = sharePreference.getString("biosFile", biosFilePath);
      }
      if (!emulator.loadBios(biosFilePath)) {
        Toast.makeText(this, R.string.load_bios_failed, Toast.LENGTH_LONG).show();
        finish();
        return;
      }
      CLog.ee("iniss");
      if (!initCon()) {
        CLog.e("error initCon");
        finish();
        return;
      }
    }else{
      controlGameBoy = new ControlGameBoy(emulator);
    }
    
    // Restores the fast-forward state from a recreated instance and applies it to the new
    // controller.
    if (savedInstanceState != null) {
      fastForward = savedInstanceState.getBoolean("inFastForward", false);
      applySpeed();
    }

    // The view takes focus in touch mode so key events reach the listeners attached to it.
    surfaceview = new SurfaceView(this);
    SurfaceHolder sfview = surfaceview.getHolder();
    sfview.addCallback(drawsurface);

    surfaceview.setKeepScreenOn(true);
    surfaceview.setFocusableInTouchMode(true);
    surfaceview.requestFocus();
    
    setContentView(surfaceview);

    // Registered before applySettings so that it precedes any keypad added while the settings are
    // applied.
    AllListener listen = new AllListener(surfaceview);

    addInputSource(listen);
    
    applySettings();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Sources are detached before the controller is shut down.
    for (InputSource source : inputSources) {
      source.setKeysChangedListener(null);
    }

    releaseControllerAndAudio();

    // The emulator and the shared link are released only when finishing, so a recreated instance
    // can reuse the running game through the branch in onCreate.
    if (isFinishing()) {
      if (emulator != null) {
        emulator.closeRom();
        emulator = null;
        Emulator.releaseLink();
      }
    }

    if (surfaceview != null) {
      final SurfaceHolder sfview = surfaceview.getHolder();
      sfview.removeCallback(drawsurface);
    }

    if (sharePreference != null) {
      sharePreference.unregisterOnSharedPreferenceChangeListener(sharechangeReloadData);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Back, camera and search are consumed here, and Back also opens GBADialog.
    boolean ret;
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CAMERA
        || keyCode == KeyEvent.KEYCODE_SEARCH) {
      ret = true;
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      GBADialog gbaDialog = new GBADialog(this, R.style.MyDialog, this);
      gbaDialog.show();
    }

    return ret;
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    // Only a different file path triggers a reload: the session is torn down, the intent swapped,
    // and the ROM and settings initialized again. The same path is ignored.
    if (intent.getData() != null) {
      final File one = new File(intent.getData().getPath());
      final File two = new File(getIntent().getData().getPath());
      if (one.compareTo(two) != 0) {
        releaseControllerAndAudio();
        emulator.closeRom();
        setIntent(intent);
        if (!initCon()) {
          finish();
          return;
        }
        applySettings();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses emulation whenever the activity leaves the foreground.
    controlGameBoy.stop();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("inFastForward", fastForward);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloads each source's key mapping from the preferences each time the activity becomes
    // visible.
    for (InputSource source : inputSources) {
      source.updateKeyMap(sharePreference);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Battery save data is written before the input sources are stopped.
    emulator.saveBattery();
    for (InputSource source : inputSources) {
      source.releaseKeys();
    }
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The null check covers a focus change that arrives while the controller is torn down during a
    // game switch.
    if (controlGameBoy != null) {
      if (hasFocus) {
        controlGameBoy.start();
      } else {
        controlGameBoy.stop();
      }
    }
  }

}
