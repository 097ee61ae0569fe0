/*
 * Refers to a renderer-side bitmap by texture id, with its placement, size, texture size and
 * whether it has alpha.
 */
package com.zalvevik.gba;

class BitmapEGLSmple implements RenderImage {
	
	final int textureId;
	
	int x;
	int y;
	int width;
	int height;
	int textureWidth;
	int textureHeight;
	boolean hasAlpha;
	boolean enabled;
	
	BitmapEGLSmple(int textureId) {
		this.textureId = textureId;
	}
}
