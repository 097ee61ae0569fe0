/*
 * Merges the key bitmasks from every registered controller with bitwise OR and passes the combined
 * mask to the emulator's key input.
 */
package com.zalvevik.gba;

import com.zalvevik.gba.keylistener.AllchangebackInterface;
import com.zalvevik.gba.keylistener.KConTrolChuanInterface;

class KcontrolChuan implements KConTrolChuanInterface{
	EmulatorActivity activity;
	KcontrolChuan(EmulatorActivity activity){
		this.activity=activity;
	}
	@Override
	public void docontrol() {
		// combine the key state of every registered controller
		int yeyee=0;
		for (AllchangebackInterface b:EmulatorActivity.getboardcontrollist(activity)){
			yeyee|=b.allcontrol();
		}
		// An empty controller list sends 0, meaning no keys pressed.
		EmulatorActivity.getControlGameBoy(activity).setKeys(yeyee);
	}
}
