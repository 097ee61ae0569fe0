/*
 * Runnable for a draw-change step. It calls bindContext, then the emulator's changeDraw with the
 * linearFiltering preference (true if unset), then the keypad's vkchange if present, all on the same
 * RenderSystem.
 */
package com.zalvevik.gba;

public class VKSuChangeDraw implements Runnable{

	Drawsurface drawSurface;
	VKSuChangeDraw(Drawsurface drawSurface){
		this.drawSurface=drawSurface;
	}
	@Override
	public void run() {
		Drawsurface.getRenderSystem(drawSurface).bindContext();
		EmulatorActivity.getControlGameBoy(Drawsurface.getEmuActivity(drawSurface)).changeDraw(Drawsurface.getRenderSystem(drawSurface),drawSurface, 
				EmulatorActivity.getSharePreference(Drawsurface.getEmuActivity(drawSurface)).getBoolean("linearFiltering",true));
		if (EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface))!=null){
			EmulatorActivity.getVkpad(Drawsurface.getEmuActivity(drawSurface)).vkchange(Drawsurface.getRenderSystem(drawSurface));
		}
	}

}
