/*
 * Contract for drawing a source surface onto a destination through a transform, composite and
 * clip.
 */
package blit;

import geom.Transform;

import graphics.Composite;

import render.ClipRegion;
import render.Surface;

public abstract interface Blitter {

   public abstract void blit(Surface src, Surface dst, int width, int height, Transform transform, Composite composite, ClipRegion clip);
}
