/*
 * Operations AllListener offers: reading the combined button mask, reloading the key map and
 * attaching the change callback.
 */
package com.zalvevik.gba.keylistener;

import android.content.SharedPreferences;

public interface AllchangebackInterface
{
	public int allcontrol();

	public void kmmapchange(SharedPreferences p1);

	public void lylnop();

	public void setControlChuan(KConTrolChuanInterface p1);
}
