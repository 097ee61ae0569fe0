/*
 * Merges the key bitmasks from every registered controller with bitwise OR and passes the combined
 * mask to the emulator's key input.
 */
package com.zalvevik.gba;

import com.zalvevik.gba.keylistener.InputSource;
import com.zalvevik.gba.keylistener.KeysChangedListener;

class KcontrolChuan implements KeysChangedListener{
	EmulatorActivity activity;
	KcontrolChuan(EmulatorActivity activity){
		this.activity=activity;
	}
	@Override
	public void onKeysChanged() {
		// combine the key state of every registered controller
		int keys=0;
		for (InputSource source:EmulatorActivity.getInputSources(activity)){
			keys|=source.getKeys();
		}
		// An empty controller list sends 0, meaning no keys pressed.
		EmulatorActivity.getControlGameBoy(activity).setKeys(keys);
	}
}
