package com.midatec.app.tool.web;

public class LylIframe {
	private String src;
	public LylIframe(String src2) {
		src=src2;
	}
	public String getSrc()
	{
		return src;
	}
	public LylIframe(LylIframe w) {
		src=w.src;
	}
	@Override
	public String toString()
	{
		return "LylIframe "+src;
	}
}
