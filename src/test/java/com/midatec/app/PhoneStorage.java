package com.midatec.app;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The host's storage, mounted as a phone mounts it: before the app is set up for each test and for
 * the start command, external storage is mounted in target/sdcard, so DataConest finds it mounted
 * when it loads. Robolectric finds this class through META-INF/services.
 */
public class PhoneStorage implements TestEnvironmentLifecyclePlugin {
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    @Override
    public void onSetupApplicationState() {
        // Emptied once a run (the JVM's sandboxes share it, as the app's static state lasts across
        // tests), so that a run starts like the first.
        if (System.getProperties().putIfAbsent("midatec.sdcard", SDCARD.getPath()) == null) delete(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File child : files) delete(child);
        file.delete();
    }
}
