/*
 * Plain holder of four edge coordinates and two extra int values, valueF and valueE.
 */
package com.aldetro.drasticcn.ui;

public class LylToolShu {

	public int top;
	public int left;
	public int bottom;
	public int right;
	public int valueF;
	public int valueE;
}
