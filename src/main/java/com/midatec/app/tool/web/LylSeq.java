/*
 * One style run: lylStyle covers positions from start up to end; useful is false when the run is
 * empty.
 */
package com.midatec.app.tool.web;

public class LylSeq {
	public int start;
	public int end;
	public LylStyle lylStyle;
	public LylSeq(LylStyle lylStyle, int start) {
		this.lylStyle=lylStyle;
		this.start=start;
	}
	public boolean useful() {
		return start!=end;
	}
	

}
