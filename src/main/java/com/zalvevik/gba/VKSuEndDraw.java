/*
 * Runnable that ends drawing. It calls the emulator's endDraw, then the keypad's vkend if present, and
 * unbindContext last; the activity and render system are looked up again on each run.
 */
package com.zalvevik.gba;

public class VKSuEndDraw implements Runnable{

	Drawsurface drawSurface;
	VKSuEndDraw(Drawsurface drawSurface){
		this.drawSurface=drawSurface;
	}
	@Override
	public void run() {
		EmulatorActivity.getControlGameBoy(Drawsurface.getEmuActivity(drawSurface)).endDraw(Drawsurface.getRenderSystem(drawSurface));
		if (EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface))!=null){
			EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface)).vkend(Drawsurface.getRenderSystem(drawSurface));
		}
		Drawsurface.getRenderSystem(drawSurface).unbindContext();
	}
}
