/*
 * Drawing back end used by the emulator. Frame images pass through it as RenderImage and draw
 * regions as RenderRegion, and each frame's drawing sits between beginFrame and endFrame.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.Buffer;

public interface RenderSystem {
	public void release();
	public void setSurfaceSize(int width, int height);
	public void setBitmap(RenderImage bit);
	public void doDrawBitmap(RenderRegion bit);
	public RenderImage createImage(int width, int height, boolean isGBC);
	public RenderImage createImage(Bitmap bit, boolean isGBC);
	public void toBitmapFromBuffer(Buffer buf);
	public void beginFrame(boolean clear);
	public RenderRegion makeRegion(RenderRegion old,RectF rectf,Rect rect,RenderImage bit);
	public void bindContext();
	public void unbindContext();
	public void endFrame();
}
