/*
 * Callback the emulation loop invokes after each rendered frame.
 */
package com.zalvevik.gba;

public interface DrawInterface {
	void drawFrame();
}
