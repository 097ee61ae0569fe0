/*
 * Refers to a renderer-side bitmap by id, with its placement, size and enabled flag.
 */
package com.zalvevik.gba;

class BitmapEGLSmple implements NopA {
	
	final int id;
	
	int x;
	int y;
	int width;
	int height;
	boolean enabled;
	
	BitmapEGLSmple(int id) {
		this.id = id;
	}
}
