/*
 * Circular hit area: a point is inside when its squared distance from the centre is at most the
 * squared radius.
 */
package com.aldetro.drasticcn.ui.VKBoard;

public class Cir2D extends RangInInstance {
	private int x;
	private int y;
	private int r;
	
	public Cir2D(int x, int y, int r) {
		this.x = x;
		this.y = y;
		// Squaring once here lets isIn compare without a square root. For example, r 5 stores 25,
		// so an offset of (3, 4) lies exactly on the edge and counts as inside.
		this.r = r * r;
	}

	@Override
	public boolean isIn(int x, int y) {
		int i = x - this.x;
		int j = y - this.y;
		int jl = i * i + j * j;
		return jl <= r;
	}

}
