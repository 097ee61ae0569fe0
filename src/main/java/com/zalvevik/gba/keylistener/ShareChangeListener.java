/*
 * Marks AllListener's key map stale when a preference whose key starts with "km_" changes; the map
 * is rebuilt on the next updateKeyMap call, not here.
 */
package com.zalvevik.gba.keylistener;

import android.content.SharedPreferences;

class ShareChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
	AllListener allListener;

	ShareChangeListener(AllListener aL)
	{
		this.allListener=aL;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp,String key)
	{
		if(key.startsWith("km_"))
		{
			AllListener.setkmsharechange(allListener,true);
		}
	}
}
