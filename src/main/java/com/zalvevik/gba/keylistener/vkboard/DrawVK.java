/*
 * Base for an on-screen control. bounds is its placed rectangle, area is its source rectangle when
 * visible, and scale weights the distance. touchCode maps a touch to -1..1 on both axes, with y
 * pointing up, and the subclass turns that into button bits.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.graphics.Rect;
import android.graphics.RectF;

import com.zalvevik.gba.RenderImage;
import com.zalvevik.gba.RenderRegion;
import com.zalvevik.gba.RenderSystem;

abstract class DrawVK
{
	public RectF bounds;
	public Rect area;
	public int scale;
	private RenderRegion region;

	protected abstract int getCode(float x,float y,float size);

	/**
	 * Maps min to -1 and max to 1; for bounds 0..100, x = 75 gives 0.5.
	 */
	private static float normalize(float value ,float min ,float max)
	{
		return (value-min)/(max-min)*2.0F-1.0F;
	}

	public final int touchCode(float x,float y,float size)
	{
		return getCode(normalize(x,bounds.left,bounds.right),-normalize(y,bounds.top,bounds.bottom),size);
	}
	public final int scaledDistance(float x,float y)
	{
		float l = 0.0F;
		float r = 0.0F;

		if(x<bounds.left)
		{
			l=bounds.left-x;
		}
		else if (x > bounds.right) {
			l = x - bounds.right;
		}
		if(y<bounds.top)
		{
			r=bounds.top-y;
		}
		else if (y > bounds.bottom) {
			r = y - bounds.bottom;
		}
		// The sum of how far the point lies outside bounds on each axis, 0 inside. It is truncated
		// before scaling, so 10 to the left and 5.7 below with scale 10 give 150.
		return (int)(l + r) * this.scale;
	}
	public void release()
	{
	}
	public final void prepareBitmap(RenderSystem rs,RenderImage image)
	{
		if(this.area!=null)
		this.region=rs.makeRegion(this.region,this.bounds,this.area,image);
	}
	public final void drawBitB(RenderSystem s)
	{
		RenderRegion bb=this.region;
		if(bb!=null)
		s.doDrawBitmap(bb);
	}
}
