package com.midatec.app.tool.web;

public class LylVideo {
	private String src;
	public LylVideo(String src2) {
		src=src2;
	}
	public String getSrc()
	{
		return src;
	}
	public LylVideo(LylVideo w) {
		src=w.src;
	}
	@Override
	public String toString()
	{
		return "LylVideo "+src;
	}
}
