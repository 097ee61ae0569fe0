/*
 * Background countdown for a VKBorad: it sleeps in 500 ms steps while the board reports delay
 * remaining, then clears the delay and calls zuidiButton(false).
 */
package com.aldetro.drasticcn.ui.VKBoard;

class ZuidiThread implements Runnable {

	VKBorad vk;

	ZuidiThread(VKBorad vk) {
		this.vk = vk;
	}

	@Override
	public void run() {
		try{
			// count the remaining delay down in 500 ms steps
			while(VKBorad.remainingDelay(vk) > 0){
				VKBorad.reduceDelay(vk, 500);
				Thread.sleep(500); 
			}
		}catch(Exception e){}
		// These two calls run even when the sleep is interrupted, because the catch only ends the
		// loop.
		VKBorad.getYanchiTime(vk, 0);
		vk.zuidiButton(false);
	}
	
}
