/*
 * Holds the src of a video span; createWebViewVideo passes it to ScriptUtils.videoScript for the
 * WebView page.
 */
package com.midatec.app.tool.web;

public class LylVideo {
	private String src;
	public LylVideo(String src) {
		this.src=src;
	}
	public String getSrc()
	{
		return src;
	}
	public LylVideo(LylVideo other) {
		src=other.src;
	}
	@Override
	public String toString()
	{
		return "LylVideo "+src;
	}
}
