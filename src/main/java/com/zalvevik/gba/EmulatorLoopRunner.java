/*
 * Body of ControlGameBoy's loop thread: it waits until running is granted, emulates until paused,
 * and ends at shutdown.
 */
package com.zalvevik.gba;

class EmulatorLoopRunner implements Runnable {

	ControlGameBoy control;
	
	EmulatorLoopRunner(ControlGameBoy control) {
		this.control = control;
	}

	@Override
	public void run() {
		while (ControlGameBoy.shouldContinue(control)) {
			ControlGameBoy.emulateFrame(control);
		}
	}

}
