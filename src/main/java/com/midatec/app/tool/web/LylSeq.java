package com.midatec.app.tool.web;

public class LylSeq {
	public int start;
	public int end;
	public LylStyle lylStyle;
	public LylSeq(LylStyle lylStyle2, int length) {
		lylStyle=lylStyle2;
		start=length;
	}
	public boolean useful() {
		return start!=end;
	}
	

}
