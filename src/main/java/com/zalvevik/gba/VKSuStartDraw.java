/*
 * Runnable that holds a surface size and viewport captured at construction. When run, it passes
 * the size to the render system, starts the emulator's drawing into the viewport, then lets the keypad
 * start with the same size if it is present.
 */
package com.zalvevik.gba;

import android.graphics.RectF;

public class VKSuStartDraw implements Runnable{
	private Drawsurface drawSurface;
	
	int width;
	int height;
	RectF viewport;
	VKSuStartDraw(Drawsurface drawSurface,int width, int height,RectF viewport){
		this.drawSurface=drawSurface;
		this.width=width;
		this.height=height;
		this.viewport=viewport;
	}
	@Override
	public void run() {
		Drawsurface.getRenderSystem(drawSurface).setSurfaceSize(width, height);
		EmulatorActivity.getControlGameBoy(Drawsurface.getEmuActivity(drawSurface)).startDraw(Drawsurface.getRenderSystem(drawSurface), viewport);
		if (EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface))!=null){
			EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface)).vkstart(Drawsurface.getRenderSystem(drawSurface),width,height);
		}
	}

}
