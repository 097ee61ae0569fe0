/*
 * Called by the key and motion listeners after the button mask they track has changed.
 */
package com.zalvevik.gba.keylistener;

public interface KeysChangedListener
{
	public void onKeysChanged();
}
