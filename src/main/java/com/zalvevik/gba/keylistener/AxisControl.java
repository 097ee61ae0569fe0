/*
 * Turns joystick x and y axis values into direction bits, using each axis's flat range as a dead
 * zone, and remembers the last bits so that only a change is reported.
 */
package com.zalvevik.gba.keylistener;

import android.view.InputDevice;
import android.view.MotionEvent;

class AxisControl implements MotionControl
{
	private float deadzoneX;
	private float deadzoneY;
	private int direction;

	@Override
	public int getCode() {
		return direction;
	}

	@Override
	public boolean updateFromMotion(MotionEvent event) {
		boolean upcontrol = false;
		// Only joystick-source move events are read; any other event leaves direction
		// unchanged and returns false.
		if (((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) && (event.getAction() == MotionEvent.ACTION_MOVE)) {
			float x = event.getAxisValue(MotionEvent.AXIS_X);
			float y = event.getAxisValue(MotionEvent.AXIS_Y);
			int newdirection;
			// Comparisons are strict, so a value exactly at the dead zone counts as neutral; with
			// dead zones of 0.1, x = -0.5 and y = 0.3 give 32 | 128 = 160.
			if (x < -deadzoneX) {
				newdirection = 32;
			} else if (x > deadzoneX) {
				newdirection = 16;
			} else {
				newdirection = 0;
			}
			if (y < -deadzoneY) {
				newdirection |= 64;
			} else if (y > deadzoneY) {
				newdirection |= 128;
			}
			if (this.direction != newdirection) {
				this.direction = newdirection;
				upcontrol = true;
			}
		}
		return upcontrol;
	}

	public AxisControl(InputDevice device)
	{
		deadzoneX = readFlat(device, MotionEvent.AXIS_X);
		deadzoneY = readFlat(device, MotionEvent.AXIS_Y);
	}

	private float readFlat(InputDevice device,int axis)
	{
		InputDevice.MotionRange range=device.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
		if(range!=null)
		{
			return range.getFlat();
		}
		// Without a range the dead zone is 0, so any nonzero axis value sets a direction.
		return 0;
	}
}
