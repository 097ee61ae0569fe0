/*
 * Refers to a renderer-side rectangle bitmap by its id alone.
 */
package com.zalvevik.gba;

class BitmapRectEGLSimple implements NopB {

	final int id;
	
	BitmapRectEGLSimple(int id) {
		this.id = id;
	}

}
