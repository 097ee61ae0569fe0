/*
 * Moves a control's bounds within a rectangle according to placement flags, keeping its size.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.graphics.RectF;

class DrawVKUtil
{

	// gc flags: 1 left, 2 right, 8 top, 16 bottom; without them the axis is centred
	public static void calOnlayout(RectF r,DrawVK drawVK,int gc)
	{
		// The centred position is the default, the left flag wins over right, and top wins over
		// bottom; for r of 0, 0, 800, 480 and a 240 by 240 control, gc 17 gives left 0 and top
		// 240.
		float left = r.centerX() - drawVK.bounds.width() / 2.0F;
		float top = r.centerY() - drawVK.bounds.height() / 2.0F;
		if ((gc & 1) != 0) {
			left = r.left;
		} else if ((gc & 2) != 0) {
			left = r.right - drawVK.bounds.width();
		} 
		if ((gc & 8) != 0) {
			top = r.top;
		} else if ((gc & 16) != 0) {
			top = r.bottom - drawVK.bounds.height();
		} 
		drawVK.bounds.offsetTo(left,top);
	}
}
