/*
 * Wraps an Android Bitmap so it can serve as a NopA frame target.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;

class Bitmapsimple implements NopA {
	
	final Bitmap bitmap;
	
	Bitmapsimple(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
