/*
 * On any preference change, pauses the emulator, lets the activity reread the changed key, then
 * resumes, so the setting is applied while emulation is stopped.
 */
package com.zalvevik.gba;

import android.content.SharedPreferences;

class SharePChangeData implements SharedPreferences.OnSharedPreferenceChangeListener{
	EmulatorActivity activity;
	SharePChangeData(EmulatorActivity activity){
		this.activity=activity;
	}
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			EmulatorActivity.getControlGameBoy(activity).pause();
			activity.applySetting(sharedPreferences, key);
			EmulatorActivity.getControlGameBoy(activity).resume();
		}}
