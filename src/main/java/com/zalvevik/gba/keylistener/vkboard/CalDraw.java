/*
 * Builds each on-screen control from a fixed source rectangle and the stored preferences.
 * calPosition sets the control's distance scale and sizes its bounds to the rectangle times the
 * horizontal and vertical factors, with the corner at the origin. It sets area only when the
 * control's entry is in the visibility set. Placement on screen is left to DrawPosition, and the
 * d-pad gets 32, 16, 64 and 128, the same values AxisControl uses.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.zalvevik.gba.settings.MultiSelectListPreference;

import java.util.Set;

class CalDraw implements CALDrawInterface
{

	private static final Rect dpadRect=new Rect(0,0,120,120);
	private static final Rect abRect=new Rect(144,0,256,48);
	private static final Rect selectStartRect=new Rect(166,96,256,128);
	private static final Rect leftTriggerTopRect = new Rect(0, 176, 80, 216);
	private static final Rect rightTriggerTopRect = new Rect(80, 176, 160, 216);
	private static final Rect leftTriggerBottomRect = new Rect(0, 216, 80, 256);
	private static final Rect rightTriggerBottomRect = new Rect(80, 216, 160, 256);

	private final SharedPreferences sharedp;

	private final String[] controls_visibility_entryvalues={"dpad","a_b","tl_tr","select_start"};
	private final float hengBi;
	private final float verticalScale;
	private final Set<String> visibleControls;

	public CalDraw(Context context,float for1f,float vertical)
	{
		this.sharedp=PreferenceManager.getDefaultSharedPreferences(context);
		this.hengBi=for1f;
		this.verticalScale=vertical;
		// The set is read once here, so a later visibility change affects only a newly built
		// CalDraw.
		this.visibleControls=MultiSelectListPreference.parse(sharedp.getString("controlsVisibility","all"),controls_visibility_entryvalues);
	}

	private DrawVK calPosition(DrawVK drawVK,Rect area,int scalemap,String entry)
	{
		drawVK.scale=scalemap;
		// For example, dpadRect of 120 by 120 with factors 2 and 1.5 gives bounds of 0, 0, 240,
		// 180.
		drawVK.bounds=new RectF(0,0,(float)area.width()*hengBi,(float)area.height()*verticalScale);
		// Hidden controls keep their bounds and scale but leave area null, so prepareBitmap makes
		// no bitmap for them.
		if(visibleControls.contains(entry))
		{
			drawVK.area=area;
		}
		return drawVK;
	}
	public DrawVK wayDrawVK()
	{
		WayDrawVK way=new WayDrawVK(32,16,64,128);
		way.setFourWay(sharedp.getBoolean("dpad4Way",false));
		return calPosition(way,dpadRect,10,"dpad");
	}

	public DrawVK lrDrawVK(boolean bool)
	{
		TLTRDrawVK dk=new TLTRDrawVK(512);
		// True selects the upper trigger rectangle; the left trigger always carries code 512 and
		// the right one 256.
		return calPosition(dk,bool?leftTriggerTopRect:leftTriggerBottomRect,15,"tl_tr");
	}
	public DrawVK abDrawVK()
	{
		ABDrawVK way=new ABDrawVK(2,1);
		way.setPressMode(sharedp.getBoolean("abButtonPress",false));
		return calPosition(way,abRect,10,"a_b");
	}

	@Override
	public DrawVK lrDraw2(boolean bool)
	{
		TLTRDrawVK dk=new TLTRDrawVK(256);
		return calPosition(dk,bool?rightTriggerTopRect:rightTriggerBottomRect,15,"tl_tr");
	}

	@Override
	public DrawVK selectstartDrawVK()
	{
		ABDrawVK way=new ABDrawVK(4,8);
		// A scale of 100 weights scaledDistance far more than the 10 and 15 given to the other
		// controls.
		return calPosition(way,selectStartRect,100,"select_start");
	}

	
}
