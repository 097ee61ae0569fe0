/*
 * Holds four VKCompatPos rectangles, one each for wayKey, gameKey, lkey and rkey, all created
 * empty.
 */
package com.aldetro.drasticcn.Mobel;

public class KeySin {
	public VKCompatPos wayKey = new VKCompatPos(); 
	public VKCompatPos gameKey = new VKCompatPos(); 
	public VKCompatPos lkey = new VKCompatPos(); 
	public VKCompatPos rkey = new VKCompatPos(); 
}
