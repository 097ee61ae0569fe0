/*
 * Creates the five controls through a CALDrawInterface and then places them inside a screen
 * rectangle. makeAllDraw must run before adjustPo, which reads the controls it stored. Layout bit
 * 1 swaps the d-pad with the left trigger, and bit 2 swaps A/B with the right trigger.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.graphics.RectF;
import android.util.DisplayMetrics;

class DrawPosition implements VRDrawInterface
{

	private DrawVK[] vkAs;
	private int vKlayout;
	private DrawVK wayVk;
	private DrawVK abVk;
	private DrawVK lVk;
	private DrawVK rVk;
	private DrawVK selecttarVk;

	/**
	 * Only bounds are compared, so hidden controls also count as obstacles.
	 */
	private boolean overlaps(DrawVK drawVK)
	{
		boolean bool=false;
		for(int i=0;i<vkAs.length;i++)
		{
			if((drawVK!=vkAs[i])&&RectF.intersects(drawVK.bounds,vkAs[i].bounds))
			{
				bool=true;
				break;
			}
		}
		return bool;
	}

	public void adjustPo(RectF r,DisplayMetrics d)
	{
		// flags for calOnlayout: 1 left, 2 right, 8 top, 16 bottom, otherwise centred
		DrawVKUtil.calOnlayout(r,(vKlayout&1)==0?wayVk:lVk,17);
		// With bit 1 clear the d-pad goes bottom-left (17) and the left trigger top-left (9),
		// matching the top trigger rectangle chosen in makeAllDraw.
		DrawVKUtil.calOnlayout(r,(vKlayout&1)!=0?wayVk:lVk,9);

		DrawVKUtil.calOnlayout(r,(vKlayout&2)==0?abVk:rVk,18);
		DrawVKUtil.calOnlayout(r,(vKlayout&2)!=0?abVk:rVk,10);

		// 20 carries no horizontal flag, so select/start is centred at the bottom; if it then hits
		// another control, 34 moves it to the right edge, vertically centred.
		DrawVKUtil.calOnlayout(r,selecttarVk,20);
		if(overlaps(selecttarVk))
		{
			DrawVKUtil.calOnlayout(r,selecttarVk,34);
		}
		else
		{
			// Otherwise it is pushed right so its left edge sits 2 * densityDpi from r.right: with
			// r.right 1000, left 400 and densityDpi 160, rightp is 280 and the new left is 680.
			final float rightp= r.right-selecttarVk.bounds.left-2.0f*d.densityDpi;
			if(rightp>0.0f)
			{
				selecttarVk.bounds.offset(rightp,0.0F);
			
			}
		}
	}

	public DrawVK[] makeAllDraw(CALDrawInterface cd,int layoutType)
	{
		vKlayout=layoutType;
		wayVk=cd.wayDrawVK();
		selecttarVk=cd.selectstartDrawVK();
		abVk=cd.abDrawVK();
		lVk=cd.lrDrawVK((layoutType&1)==0);
		rVk=cd.lrDraw2((layoutType&2)==0);
		vkAs= new DrawVK[]{wayVk,abVk,lVk,rVk,selecttarVk};
		return vkAs;	
	}

	
}
