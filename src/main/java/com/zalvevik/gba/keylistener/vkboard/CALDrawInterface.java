/*
 * Factory for the five on-screen controls, each returned sized and with its code set; the boolean
 * picks the top or bottom trigger area.
 */
package com.zalvevik.gba.keylistener.vkboard;

interface CALDrawInterface
{
	public DrawVK wayDrawVK();

	public DrawVK lrDrawVK(boolean paramBoolean);

	public DrawVK abDrawVK();

	public DrawVK lrDraw2(boolean paramBoolean);

	public DrawVK selectstartDrawVK();
}
