/*
 * Pairs a device model name with the resource id that MobelPhoneTell passes to getString for it.
 */
package com.aldetro.drasticcn.Mobel;

class MoblePhoneInfo {
	public String mobleInfo;
	public int mobleInfoString;
	public MoblePhoneInfo(String mobleInfo, int mobleInfoString) {
		this.mobleInfo = mobleInfo;
		this.mobleInfoString = mobleInfoString;
	}
}
