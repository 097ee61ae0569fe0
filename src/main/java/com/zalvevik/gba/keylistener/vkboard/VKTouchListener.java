/*
 * Turns touches on the virtual pad into a button mask. A pointer that goes down over a control is
 * bound to it in the keyboard's active-pointer map. Lifting that pointer releases and unbinds it,
 * and a final up or cancel clears all bindings. After each handled event, every still-bound
 * pointer gives its touchCode at its current position, and the ORed result goes to the keyboard.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.view.MotionEvent;
import android.view.View;

import com.zalvevik.gba.motion.MotionEventCompat;

class VKTouchListener implements View.OnTouchListener {
	VkpadKeyBoard keyboard;

	VKTouchListener(VkpadKeyBoard keyb) {
		this.keyboard = keyb;
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent event) {
		boolean b = true;
		int control = 0;
		if (VkpadKeyBoard.getControlListener(keyboard) == null) {
			// With no control listener the event is left unhandled and no state changes.
			b = false;
		}
		else {
			int action = event.getAction();
			int actionmask = action & MotionEvent.ACTION_MASK;
			switch (actionmask) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
					// the pointer index is kept in the second byte of the action
					int pointerIndex=(action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointerId=MotionEventCompat.getPointerId(event, pointerIndex);
					if (actionmask != MotionEvent.ACTION_POINTER_UP) {
						// A pointer that lands outside every control is never bound and adds no
						// bits, even if it later slides onto one.
						DrawVK drawVK =VkpadKeyBoard.findDrawVK(keyboard, MotionEventCompat.getX(event, pointerIndex), MotionEventCompat.getY(event, pointerIndex));
						if (drawVK != null) {
							VkpadKeyBoard.getActivePointers(keyboard).put(pointerId, drawVK);
						}
					} else {
						// The lifted pointer is still present in this event, so dropping its
						// binding here keeps its bits out of the recomputed mask.
						DrawVK drawVK = VkpadKeyBoard.getActivePointers(keyboard).get(pointerId);
						if (drawVK != null) {
							drawVK.release();
							VkpadKeyBoard.getActivePointers(keyboard).delete(pointerId);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					int cou = VkpadKeyBoard.getActivePointers(keyboard).size();
					for (int k = 0; k < cou; k++) {
						VkpadKeyBoard.getActivePointers(keyboard).valueAt(k).release();
					}
					// With every binding gone, the loop below finds nothing and the mask sent is
					// 0.
					VkpadKeyBoard.getActivePointers(keyboard).clear();
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_OUTSIDE:
					break;
				default:
					// Unrecognised actions return before the mask is recomputed, leaving the
					// keyboard's control untouched.
					return false;
			}
			int count = MotionEventCompat.getPointerCount(event);
			for (int j = 0; j < count; j++) {
				int id = MotionEventCompat.getPointerId(event, j);
				DrawVK dwcontrol = VkpadKeyBoard.getActivePointers(keyboard).get(id);
				if (dwcontrol != null) {
					int dwcontrolcode = dwcontrol.touchCode(MotionEventCompat.getX(event, j), MotionEventCompat.getY(event, j), MotionEventCompat.getSize(event, j));
					control |= dwcontrolcode;
				}
			} 
			VkpadKeyBoard.setControl(keyboard, control);
		}
		return b;
	}
}
