/*
 * Plain holder for eight float layout values and the showxia and nop flags, with no behaviour of
 * its own.
 */
package com.aldetro.drasticcn.Mobel;

public class ScreenLayoutCalBi {
	public float sxlb;
	public float sxrb;
	public float sylb;
	public float syrb;
	public float xxlb;
	public float xxrb;
	public float xylb;
	public float xyrb;
	public boolean showxia;
	public boolean nop;
}
