/*
 * Routes each generic motion event to the control stored for its device, creating and storing one
 * on first sight. It calls onKeysChanged whenever that control's code changes. It returns false only
 * when the device has no control and none can be made.
 */
package com.zalvevik.gba.keylistener;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

class GenericMotionListener implements View.OnGenericMotionListener
{
	ControlSystem controlSystem;

	@Override
	public boolean onGenericMotion(View v,MotionEvent event)
	{
		boolean b=true;
		int id=event.getDeviceId();
		// A missing list and a missing entry both lead into the creation path below.
		MotionControl ctr=ControlSystem.getControlcodelist(controlSystem)==null?null:ControlSystem.getControlcodelist(controlSystem).get(id);
		if (ctr == null) {
			ctr = ControlSystem.createAxisControl(event.getDevice(), event.getSource());
			if (ctr == null) {
				b = false;
			} else {
				if (ControlSystem.getControlcodelist(controlSystem) == null) {
					ControlSystem.setControlCodeList(controlSystem, new SparseArray<MotionControl>(1));
				}
				ControlSystem.getControlcodelist(controlSystem).put(id, ctr);
			}
		}
		if (ctr != null && ctr.updateFromMotion(event)) {
			ControlSystem.getKeysChangedListener(controlSystem).onKeysChanged();
		}
		return b;
	}

	GenericMotionListener(ControlSystem controlSystem)
	{
		this.controlSystem=controlSystem;
	}
}
