/*
 * Refers to a renderer-side rectangle bitmap by its buffer id alone.
 */
package com.zalvevik.gba;

class BitmapRectEGLSimple implements RenderRegion {

	final int bufferId;
	
	BitmapRectEGLSimple(int bufferId) {
		this.bufferId = bufferId;
	}

}
