/*
 * Common base for hit areas, each answering whether a point lies inside it.
 */
package com.aldetro.drasticcn.ui.VKBoard;

public abstract class RangInInstance {
	public abstract boolean isIn(int x, int y);
}
