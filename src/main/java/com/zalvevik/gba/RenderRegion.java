/*
 * Marker interface with no members, used for draw regions handed to a RenderSystem.
 */
package com.zalvevik.gba;

public interface RenderRegion {
}
