/*
 * Turns key events into button bits: the keycode is looked up in AllListener's key map, a press
 * ORs the bits into sumControl, a release clears them, and onKeysChanged runs only when the mask
 * actually changes.
 */
package com.zalvevik.gba.keylistener;

import android.view.KeyEvent;
import android.view.View;

class HomeOnkeyListener implements View.OnKeyListener
{
	AllListener allListener;

	HomeOnkeyListener(AllListener aListener)
	{
		this.allListener=aListener;
	}
	@Override
	public boolean onKey(View v,int keyCode,KeyEvent event)
	{
		final int key=AllListener.getKeyMap(allListener).get(keyCode);
		// Unmapped keys, including every key while the map is still empty, read as 0 and are
		// passed on unhandled.
		if(key==0)
		{
			return false;
		}
		// Auto-repeats are consumed without changing state; for example mask 0b0001 with key
		// 0b0100 becomes 0b0101 on press and 0b0001 again on release.
		if(event.getRepeatCount()==0)
		{
			final int newControl;
			final int control=AllListener.getSumControl(allListener);
			switch(event.getAction())
			{
				case KeyEvent.ACTION_DOWN:
					newControl = control|key;
					break;
				case KeyEvent.ACTION_UP:
					newControl = control&~key;
					break;
				default:
					newControl=control;
			}
			if(AllListener.getSumControl(allListener)!=newControl)
			{
				AllListener.setSumControl(allListener,newControl);
				AllListener.getControlCallback(allListener).onKeysChanged();
			}
		}
		return true;
	}
}
