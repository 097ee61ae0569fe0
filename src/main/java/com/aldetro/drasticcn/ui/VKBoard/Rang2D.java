/*
 * Axis-aligned rectangular hit area whose bounds are inclusive on all four sides.
 */
package com.aldetro.drasticcn.ui.VKBoard;

public class Rang2D extends RangInInstance {

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	public Rang2D(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	@Override
	public boolean isIn(int x, int y) {
		// With bounds (0,0) to (10,10), the points (10,0) and (0,10) count as inside, while (11,5)
		// does not.
		if (x >= minX && x <= maxX && y >= minY && y <= maxY)
			return true;
		return false;
	}

}
