/*
 * Describes one virtual key: its hit area, bit mask, hide and use flags, and the VKBorad it
 * belongs to.
 */
package com.aldetro.drasticcn.ui.VKBoard;

class VKCompatPR {
	VKBorad bakup;
	public RangInInstance rangIn;
	public int bitmask = 0;
	public int dibin;
	public int weizhibin;

	public boolean hide;
	public boolean use;

	VKCompatPR(VKBorad vk, ZuidiThread thread) {
		this(vk);
	}

	private VKCompatPR(VKBorad vk) {
		bakup = vk;
	}

}
