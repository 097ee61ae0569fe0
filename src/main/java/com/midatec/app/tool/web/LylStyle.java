/*
 * Text style built up from HTML tags: flags b, i, xia and zhong plus an ARGB color. change applies
 * one tag and its inline style attribute; toTypeface and toFlags turn the flags into Typeface and
 * Paint values.
 */
package com.midatec.app.tool.web;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.xml.sax.Attributes;

public class LylStyle {
	public int color;
	public boolean b;
	public boolean i;
	public boolean xia;
	public boolean zhong;

	public LylStyle(LylStyle other) {
		color = other.color;
		b = other.b;
		i = other.i;
		xia = other.xia;
		zhong = other.zhong;
	}

	public LylStyle() {
		color = 0xFF555555;
		b = false;
		i = false;
		xia = false;
		zhong = false;
	}

	/**
	 * Tags only ever turn flags on, so a style copied from a parent keeps the parent's settings.
	 * An a tag sets xia and a link color.
	 */
	public void change(String tag, Attributes attributes) {
		if (tag.equals("b") || tag.equals("strong")) {
			b = true;
		}
		if (tag.equals("i")) {
			i = true;
		}
		if (tag.equals("a")) {
			xia = true;
			color = 0xFF337AB7;
		}
		if (tag.equals("strike") || tag.equals("s")) {
			zhong = true;
		}
		String styleValue = HtmlParser.getValue(attributes, "style");
		if (styleValue != null) {
			// Example: color: #f00 is cut to f00 at the first non-hex char, doubled to ff0000, and
			// gives color 0xFFFF0000.
			int fcIndex = styleValue.indexOf("color: #");
			// background-color and border-color are no text color
			while (fcIndex > 0 && styleValue.charAt(fcIndex - 1) == '-') {
				fcIndex = styleValue.indexOf("color: #", fcIndex + 1);
			}
			if (fcIndex >= 0) {
				// #rgb stands for #rrggbb; a shorter or broken value leaves the color as it is
				String hex = styleValue.substring(fcIndex + 8).replaceAll("[^0-9a-fA-F].*", "");
				if (hex.length() == 3) hex = hex.replaceAll("(.)", "$1$1");
				if (hex.length() >= 6) {
					color = 0xff000000
							+ Integer.valueOf(
									hex.substring(0, 6), 16);
				}
			}
		}

	}

	public int toTypeface() {
		return (b & i) ? Typeface.BOLD_ITALIC : b ? Typeface.BOLD
				: i ? Typeface.ITALIC : Typeface.NORMAL;
	}

	public int toFlags() {
		int flag = 0;
		if (xia)
			flag |= Paint.UNDERLINE_TEXT_FLAG;
		if (zhong)
			flag |= Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;

		return flag;
	}
}
