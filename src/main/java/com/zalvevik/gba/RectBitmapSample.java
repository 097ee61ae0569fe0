/*
 * Holds a source rect, a target rectf and an optional cached scaled bitmap for one draw.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

class RectBitmapSample implements RenderRegion{
	Rect rect;
	RectF rectf;
	Bitmap bitmap;

	private RectBitmapSample(){
	}

	RectBitmapSample(RectBitmapSample unused){
		this();
	}
}
