/*
 * Creates the on-screen controls for a layout type and later positions them within a screen
 * rectangle.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.graphics.RectF;
import android.util.DisplayMetrics;

interface VRDrawInterface
{
	public DrawVK[] makeAllDraw(CALDrawInterface calDraw,int vkLayoutType);

	public void adjustPo(RectF r,DisplayMetrics d);
}
