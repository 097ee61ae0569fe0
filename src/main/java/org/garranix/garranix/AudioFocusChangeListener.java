/*
 * Tracks whether the app holds audio focus by updating a flag from focus-change callbacks.
 */
package org.garranix.garranix;

import android.media.AudioManager;

public class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
	private boolean hasAudioFocus = false;

	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_GAIN:
			hasAudioFocus = true;
			break;

		// Transient focus losses match no case, so the flag stays unchanged.
		case AudioManager.AUDIOFOCUS_LOSS:
			hasAudioFocus = false;
			break;
		}
	}

	public boolean hasAudioFocus() {

		return hasAudioFocus;
	}

}
