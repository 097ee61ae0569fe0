/*
 * Keeps one MotionControl per input device id in controlcodelist and reports their codes ORed
 * together. setControlCallback installs a GenericMotionListener, which fills the list lazily the
 * first time a device sends a joystick-source event.
 */
package com.zalvevik.gba.keylistener;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.View;

final class ControlSystem
{
	private View surface;
	private SparseArray<MotionControl> controlcodelist;
	private KeysChangedListener keysChangedListener;
	public ControlSystem(View v)
	{
		this.surface=v;
	}

	public int sumAllControlcode()
	{
		// The list is created only when the first device gets a control, so until then no motion
		// bits are reported.
		if (controlcodelist == null)
		{
			return 0;
		}
		int count = controlcodelist.size();
		int sumkc=0;
		for (int i = 0; i < count; i++)
		{
			MotionControl c = controlcodelist.valueAt(i);
			sumkc |= c.getCode();
		}
		return sumkc;
	}

	public void setControlCallback(KeysChangedListener ktc)
	{
		keysChangedListener = ktc;
		// Each call with a non-null callback installs a fresh listener bound to this instance.
		surface.setOnGenericMotionListener(ktc!=null
			?new GenericMotionListener(this)
			:null);
	}

	static SparseArray<MotionControl> getControlcodelist(ControlSystem cs)
	{
		return cs.controlcodelist;
	}

	static void setControlCodeList(ControlSystem cs, SparseArray<MotionControl> sa)
	{
		cs.controlcodelist = sa;
	}

	static MotionControl createAxisControl(InputDevice id,int ss)
	{
		return createDeviceControl(id,ss);
	}
	private static MotionControl createDeviceControl(InputDevice inputDevice, int source)
	{
		// only joystick sources get an axis control
		if((inputDevice == null) || ((source & InputDevice.SOURCE_CLASS_JOYSTICK) == 0))
		{
			return null;
		}
		return new AxisControl(inputDevice);
	}

	static KeysChangedListener getKeysChangedListener(ControlSystem cs)
	{
		return cs.keysChangedListener;
	}
}
