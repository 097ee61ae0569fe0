/*
 * Drawing back end used by the emulator. Frame images pass through it as NopA and draw regions as
 * NopB, and each frame's drawing sits between turnWhite and deleteCanvas.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.Buffer;

public interface RenderSystem {
	public void toNullinit();
	public void setSurfaceSize(int width, int height);
	public void setBitmap(NopA bit);
	public void doDrawBitmap(NopB bit);
	public NopA nopmakebit(int width, int height, boolean isGBC);
	public NopA nopget1(Bitmap bit, boolean isGBC);
	public void toBitmapFromBuffer(Buffer buf);
	public void turnWhite(boolean all);
	public NopB makeNopB(NopB old,RectF rectf,Rect rect,NopA bit);
	public void onFrameBegin();
	public void onFrameEnd();
	public void deleteCanvas();
}
