/*
 * Marker interface with no members, used for frame images handed to a RenderSystem.
 */
package com.zalvevik.gba;

public interface RenderImage {
}
