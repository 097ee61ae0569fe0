/*
 * Mutable integer rectangle made of the lx, ly, width and height fields.
 */
package com.aldetro.drasticcn.Mobel;

public class VKCompatPos {
	public int ly;
	public int width;
	public int lx;
	public int height;
}
