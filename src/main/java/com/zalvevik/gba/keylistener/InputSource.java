/*
 * Operations AllListener offers: reading the combined button mask, reloading the key map and
 * attaching the change callback.
 */
package com.zalvevik.gba.keylistener;

import android.content.SharedPreferences;

public interface InputSource
{
	public int getKeys();

	public void updateKeyMap(SharedPreferences prefs);

	public void releaseKeys();

	public void setKeysChangedListener(KeysChangedListener listener);
}
