/*
 * A two-button control that returns lowCode on the left of its normalised x and highCode on the
 * right, with x = 0 giving highCode.
 */
package com.zalvevik.gba.keylistener.vkboard;

class ABDrawVK extends DrawVK
{
	private final int lowCode;
	private final int highCode;
	private boolean pressMode;

	public ABDrawVK(int a,int b)
	{
		this.lowCode = a;
		this.highCode = b;
	}

	@Override
	protected int getCode(float x,float y,float size)
	{
		int kc;
		// In press mode the band -0.2 < x < 0.2 yields both codes: x = 0.1 gives lowCode |
		// highCode, while x = -0.2 gives lowCode only.
		if (pressMode)
		{
			kc = 0;
			if (x < 0.2F){
				kc |= this.lowCode;
			}
			if (!(x <= -0.2F)) {
				kc |= this.highCode;
			}
		}
		else if (x < 0.0F) {
			kc = this.lowCode;
		} else {
			kc = this.highCode;
		}
		return kc;
	}

	public void setPressMode(boolean paramBoolean)
	{
		this.pressMode = paramBoolean;
	}
}
