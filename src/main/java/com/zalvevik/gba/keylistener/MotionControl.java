/*
 * A per-device source of button bits, where updateFromMotion returns true only when getCode's
 * value changed.
 */
package com.zalvevik.gba.keylistener;

import android.view.MotionEvent;

public interface MotionControl
{
	public int getCode();
	public boolean updateFromMotion(MotionEvent motionEvent);
}
