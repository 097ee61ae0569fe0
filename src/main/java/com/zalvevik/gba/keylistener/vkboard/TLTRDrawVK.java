/*
 * A control that reports its fixed code wherever it is touched, as used for both triggers.
 */
package com.zalvevik.gba.keylistener.vkboard;

class TLTRDrawVK extends DrawVK
{
	private int code;

	public TLTRDrawVK(int code)
	{
		this.code = code;
	}

	@Override
	protected int getCode(float paramFloat1, float paramFloat2, float paramFloat3) {
		return this.code;
	}
}
