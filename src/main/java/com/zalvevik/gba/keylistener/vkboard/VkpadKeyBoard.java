/*
 * The on-screen pad over the game's SurfaceView. vkchange uploads the pad image to the renderer,
 * vkstart builds the five controls through DrawPosition and CalDraw for the surface size and the
 * stored layout, drawOverlay draws them after each frame and vkend drops them with the surface.
 * Touches go through VKTouchListener, which binds pointers to the control found here and reports
 * the combined button bits through setControl.
 */
package com.zalvevik.gba.keylistener.vkboard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.midatec.app.R;
import com.zalvevik.gba.RenderImage;
import com.zalvevik.gba.RenderSystem;
import com.zalvevik.gba.keylistener.InputSource;
import com.zalvevik.gba.keylistener.KeysChangedListener;

public class VkpadKeyBoard implements InputSource
{
	// a touch farther than this scaled distance from every control presses nothing
	private static final int MAX_DISTANCE = 300;
	private final View view;
	private final VKTouchListener touchListener;
	private final SparseArray<DrawVK> activePointers = new SparseArray<DrawVK>();
	private KeysChangedListener controlListener;
	private int control;
	private int layoutType;
	private float sizeScale = 1.0F;
	private DrawVK[] controls;
	private RenderImage atlas;

	public VkpadKeyBoard(View v)
	{
		this.view = v;
		this.touchListener = new VKTouchListener(this);
	}

	@Override
	public int getKeys()
	{
		return control;
	}

	/**
	 * Reads the pad's layout bits (1 swaps the d-pad and L, 2 swaps A/B and R) and its size in
	 * percent; they take effect when the surface next lays the pad out.
	 */
	@Override
	public void updateKeyMap(SharedPreferences sp)
	{
		layoutType = sp.getInt("vkeypadLayout", 0);
		sizeScale = sp.getInt("vkeypadSize", 100) / 100.0F;
	}

	@Override
	public void releaseKeys()
	{
		activePointers.clear();
		if (controlListener != null) {
			setControl(this, 0);
		}
	}

	@Override
	public void setKeysChangedListener(KeysChangedListener k)
	{
		controlListener = k;
		view.setOnTouchListener(k != null ? touchListener : null);
	}

	static KeysChangedListener getControlListener(VkpadKeyBoard vk)
	{
		return vk.controlListener;
	}

	static DrawVK findDrawVK(VkpadKeyBoard vk, float x, float y)
	{
		DrawVK found = null;
		int best = MAX_DISTANCE + 1;
		if (vk.controls != null) {
			for (DrawVK d : vk.controls) {
				if (d.area == null) {
					continue;
				}
				int distance = d.scaledDistance(x, y);
				if (distance < best) {
					best = distance;
					found = d;
				}
			}
		}
		return found;
	}

	static SparseArray<DrawVK> getActivePointers(VkpadKeyBoard vk)
	{
		return vk.activePointers;
	}

	static void setControl(VkpadKeyBoard vk, int mask)
	{
		if (vk.control != mask) {
			vk.control = mask;
			vk.controlListener.onKeysChanged();
		}
	}

	public void vkchange(RenderSystem rs)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.gba_vkeypad);
		atlas = rs.createImage(bitmap, true);
	}

	public void vkstart(RenderSystem rs, int width, int height)
	{
		if (atlas == null) {
			vkchange(rs);
		}
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		float scale = dm.density * sizeScale;
		DrawPosition position = new DrawPosition();
		controls = position.makeAllDraw(new CalDraw(view.getContext(), scale, scale), layoutType);
		position.adjustPo(new RectF(0, 0, width, height), dm);
		for (DrawVK d : controls) {
			d.prepareBitmap(rs, atlas);
		}
	}

	public void drawOverlay(RenderSystem rs)
	{
		if (controls == null) {
			return;
		}
		rs.setBitmap(atlas);
		for (DrawVK d : controls) {
			d.drawBitB(rs);
		}
	}

	public void vkend(RenderSystem rs)
	{
		controls = null;
		atlas = null;
		activePointers.clear();
	}
}
