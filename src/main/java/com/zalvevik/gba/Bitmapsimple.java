/*
 * Wraps an Android Bitmap so it can serve as a RenderImage frame target.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;

class Bitmapsimple implements RenderImage {
	
	final Bitmap bitmap;
	
	Bitmapsimple(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
