/*
 * Checks under Robolectric that key events sent to a view reach the listener built on it, which
 * reports every change through onKeysChanged as a bit mask of held buttons. A keycode stored under
 * km_a replaces the A key's default. Unmapped keys keep the defaults, left and R2 here. Releasing
 * a key clears only its bit.
 */
package com.zalvevik.gba.keylistener;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The key map: stored km_ keycodes, else the defaults, press and release GBA button bits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class AllListenerTest {
    @Test
    public void keysPressTheButtonBitsOfTheKeyMap() {
        Application context = RuntimeEnvironment.getApplication();
        // The test expects updateKeyMap to read km_a from this preference file, so that Z acts as
        // the A button and sets bit 1.
        SharedPreferences prefs = context.getSharedPreferences("_LYL_GBA_", 0);
        prefs.edit().putInt("km_a", KeyEvent.KEYCODE_Z).commit();
        View view = new View(context);
        // A one-element array, so the anonymous callback can write to it; it holds the mask from
        // the most recent onKeysChanged.
        final int[] sent = new int[1];
        final AllListener listener = new AllListener(view);
        listener.setKeysChangedListener(new KeysChangedListener() {
            @Override
            public void onKeysChanged() {
                sent[0] = listener.getKeys();
            }
        });
        // Loaded after the callback is set and before any event, so the first Z press already uses
        // the stored mapping.
        listener.updateKeyMap(prefs);

        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertEquals(1, sent[0]);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1 | 32, sent[0]);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2));
        // Held buttons accumulate: 1 for A, plus 32 for left, plus 32768 for R2, giving 32801.
        assertEquals(1 | 32 | 1 << 15, sent[0]);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Z));
        // Releasing Z clears only bit 1, so 32801 becomes 32800.
        assertEquals(32 | 1 << 15, sent[0]);
    }
}
