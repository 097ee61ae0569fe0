/*
 * The d-pad: a touch away from the small centre dead zone gives the direction codes for left,
 * right, up and down. In 4-way mode only the stronger axis counts; in 8-way mode a touch within
 * 22.5 degrees of a diagonal gives both of its codes.
 */
package com.zalvevik.gba.keylistener.vkboard;

class WayDrawVK extends DrawVK
{
	private static final float DEAD_ZONE = 0.2F;
	// tan(67.5 degrees): an axis counts while the touch lies within 67.5 degrees of it
	private static final float DIAGONAL = 2.4142F;
	private final int leftCode;
	private final int rightCode;
	private final int upCode;
	private final int downCode;
	private boolean fourWay;

	public WayDrawVK(int left,int right,int up,int down)
	{
		this.leftCode = left;
		this.rightCode = right;
		this.upCode = up;
		this.downCode = down;
	}

	public void setFourWay(boolean fourWay)
	{
		this.fourWay = fourWay;
	}

	@Override
	protected int getCode(float x,float y,float size)
	{
		float ax = Math.abs(x);
		float ay = Math.abs(y);
		if (x * x + y * y < DEAD_ZONE * DEAD_ZONE) {
			return 0;
		}
		if (fourWay) {
			if (ax > ay) {
				return x < 0.0F ? leftCode : rightCode;
			}
			return y > 0.0F ? upCode : downCode;
		}
		int kc = 0;
		if (ay < DIAGONAL * ax) {
			kc |= x < 0.0F ? leftCode : rightCode;
		}
		if (ax < DIAGONAL * ay) {
			kc |= y > 0.0F ? upCode : downCode;
		}
		return kc;
	}
}
