/*
 * Plain record of one touch point: its coordinates, index and type code.
 */
package com.aldetro.drasticcn.ui.VKBoard;

public class TouchPR {
	public int x;
	public int y;
	public int index;
	public int type;
}
