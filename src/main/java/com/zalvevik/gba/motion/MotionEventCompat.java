/*
 * Reads pointer data from a MotionEvent so callers work both with multi-touch events and with the
 * single-pointer events of platforms older than ECLAIR. Each method checks the running SDK level.
 * At ECLAIR or later it forwards to MotionEventApi5. Otherwise it falls back to the single-pointer
 * form and ignores pointerIndex.
 */
package com.zalvevik.gba.motion;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Helper class to assist with backward compatibility of the MotionEvent class.
 */
public final class MotionEventCompat {

    /**
     * Returns the pointer identifier associated with a particular pointer data index in this
     * event.
     */
    public static int getPointerId(MotionEvent event, int pointerIndex) {
        // Before ECLAIR every event carries exactly one pointer, so its id is reported as 0
        // whatever index is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEventApi5.getPointerId(event, pointerIndex);
        } else {
            return 0;
        }
    }
    /**
     * Returns the number of pointers of data contained in this event. Always
     * >= 1.
     */
    public static int getPointerCount(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEventApi5.getPointerCount(event);
        } else {
            // Agrees with the id of 0 above, so a loop from 0 to the count visits that single
            // pointer once.
            return 1;
        }
    }

    /**
     * Returns the X coordinate of this event for the given point index
     */
    public static float getX(MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEventApi5.getX(event, pointerIndex);
        } else {
            return event.getX();
        }
    }
    /**
     * Returns the Y coordinate of this event for the given point index
     */
    public static float getY(MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEventApi5.getY(event, pointerIndex);
        } else {
            return event.getY();
        }
    }

    /**
     * Returns the approximate touch size for the given point index of the event.
     */
    public static float getSize(MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            return MotionEventApi5.getSize(event, pointerIndex);
        } else {
            return event.getSize();
        }
    }
}
