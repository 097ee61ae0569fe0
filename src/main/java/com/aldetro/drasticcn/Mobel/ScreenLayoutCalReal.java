/*
 * Integer counterpart of the layout holder, with shang and xia rectangles starting at zero
 * position and size, plus showxia and nop flags.
 */
package com.aldetro.drasticcn.Mobel;

public class ScreenLayoutCalReal {
	public VKCompatPos shang = new VKCompatPos();
	public VKCompatPos xia = new VKCompatPos();
	public boolean showxia;
	public boolean nop;

	public ScreenLayoutCalReal() {
		shang.height = 0;
		shang.width = 0;
		shang.ly = 0;
		shang.lx = 0;
		xia.height = 0;
		xia.width = 0;
		xia.ly = 0;
		xia.lx = 0;
	}
}
