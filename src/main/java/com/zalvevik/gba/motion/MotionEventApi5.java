/*
 * Forwards each call to the index-taking MotionEvent method of the same name, and
 * MotionEventCompat reaches it only after its SDK check passes; pointerIndex must lie between 0
 * and getPointerCount() - 1.
 */
package com.zalvevik.gba.motion;

import android.view.MotionEvent;

/**
 * Accessor class for API Level 5 MotionEvent APIs.
 */
final class MotionEventApi5 {

    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public static float getSize(MotionEvent event, int pointerIndex) {
        return event.getSize(pointerIndex);
    }
}
