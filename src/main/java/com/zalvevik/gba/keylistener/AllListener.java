/*
 * Merges emulated button bits from hardware keys and, on API 12 and later, from joystick motion
 * into one mask. HomeOnkeyListener changes sumControl using keymap, and ControlSystem keeps
 * per-device codes; getKeys ORs the two together. keymap is rebuilt in updateKeyMap only while
 * kmsharechange is set. That flag starts true and ShareChangeListener sets it again on "km_"
 * changes.
 */
package com.zalvevik.gba.keylistener;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;

import com.zalvevik.gba.settings.KeyUtils;

public class AllListener implements InputSource
{
	private ControlSystem controlSystem;
	final View.OnKeyListener homeonkeylistener;
	private View surferview;
	private int sumControl;
	private KeysChangedListener keysChangedListener;
	private SparseIntArray keymap=new SparseIntArray(32);
	private boolean kmsharechange=true;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; without
	 * it, key-map changes could stop being noticed.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener sharechangelistener
		=new ShareChangeListener(this);

	public AllListener(View v)
	{
		surferview=v;
		homeonkeylistener=new HomeOnkeyListener(this);
		PreferenceManager.getDefaultSharedPreferences(v.getContext()).registerOnSharedPreferenceChangeListener(sharechangelistener);
		// Generic motion listeners exist only from API 12, so below that controlSystem stays null
		// and getKeys reports key bits alone.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			controlSystem = new ControlSystem(surferview);
		}
	}
	@Override
	public int getKeys()
	{
		int kc=sumControl;
		if(controlSystem!=null)
		{
			kc|=controlSystem.sumAllControlcode();
		}
		return kc;
	}

	@Override
	public void updateKeyMap(SharedPreferences sp)
	{
		if(kmsharechange)
		{
			getallkeymap(sp);
			kmsharechange=false;
		}
	}

	@Override
	public void setKeysChangedListener(KeysChangedListener ktc)
	{
		keysChangedListener=ktc;
		// A null callback also detaches both listeners, so they never reach onKeysChanged on a null
		// callback.
		surferview.setOnKeyListener(ktc!=null?homeonkeylistener:null);
		if(controlSystem!=null)
		{
			controlSystem.setControlCallback(ktc);
		}
	}
	private void getallkeymap(SharedPreferences sp)
	{
		keymap.clear();
		for(int i=0;i<KeyUtils.keyName.length;i++)
		{
			// Each name's stored keycode, defaulting to defaultKeyCodes[i], maps to the OR of each
			// button bit bound to it; two names stored as keycode 96 with bits 1 and 2 give
			// keymap[96] = 3, since a missing entry reads as 0.
			int keyCode=sp.getInt(KeyUtils.keyName[i],KeyUtils.defaultKeyCodes[i]);
			keymap.put(keyCode,KeyUtils.buttonBits[i]|keymap.get(keyCode));
		}
	}
	static KeysChangedListener getControlCallback(AllListener allListener)
	{
		return allListener.keysChangedListener;
	}
	static SparseIntArray getKeyMap(AllListener allListener)
	{
		return allListener.keymap;
	}
	static int getSumControl(AllListener allListener)
	{
		return allListener.sumControl;
	}

	static void setSumControl(AllListener allListener, int sumControl)
	{
		allListener.sumControl=sumControl;
	}
	@Override
	public void releaseKeys()
	{
	}

	static void setkmsharechange(AllListener allListener, boolean kmsharechange)
	{
		allListener.kmsharechange=kmsharechange;
	}

	
}
