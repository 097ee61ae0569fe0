/*
 * Holds the src of an iframe span; createWebView loads this URL into a WebView.
 */
package com.midatec.app.tool.web;

public class LylIframe {
	private String src;
	public LylIframe(String src) {
		this.src=src;
	}
	public String getSrc()
	{
		return src;
	}
	public LylIframe(LylIframe other) {
		src=other.src;
	}
	@Override
	public String toString()
	{
		return "LylIframe "+src;
	}
}
