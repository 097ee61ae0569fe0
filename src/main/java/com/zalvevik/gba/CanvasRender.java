/*
 * Draws emulator frames with a Canvas locked from a SurfaceHolder. One RGB_565 bitmap, chosen by
 * setBitmap, receives raw pixels through toBitmapFromBuffer. Each frame, beginFrame locks the
 * canvas, doDrawBitmap paints the regions, and endFrame posts the result.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.nio.Buffer;

public class CanvasRender implements RenderSystem {
	private SurfaceHolder surfaceholder;
	private Canvas canvas;
	private Bitmap bitmap;
	
	public CanvasRender(SurfaceHolder holder)
	{
		this.surfaceholder = holder;
	}
	
	@Override
	public RenderImage createImage(int width, int height, boolean isGBC) {
		// isGBC is not used; a buffer copied in later must hold width times height two-byte
		// pixels.
		return new Bitmapsimple(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
	}
	
	@Override
	public RenderImage createImage(Bitmap bit, boolean isGBC) {
		return new Bitmapsimple(bit);
	}
	@Override
	public RenderRegion makeRegion(RenderRegion old, RectF rectf, Rect rect,RenderImage bit){
		if (old==null){
			old=new RectBitmapSample(null);
		}
		RectBitmapSample rs=(RectBitmapSample)old;
		rs.rectf=rectf;
		rs.rect=rect;
		// A region passed again drops its old copy, so it is drawn at its new size and source.
		rs.bitmap=null;
		if (rect!=null){
			// cache a copy of the source region already scaled to the target size
			if (rs.bitmap==null){
				Matrix mat = new Matrix();
				float width=rectf.width();
				float height=rectf.height();
				int xwidth=rect.width();
				int xheight=rect.height();
				mat.postScale(width/xwidth,height/xheight);
				int x=rect.left;
				int y=rect.top;
				rs.bitmap=Bitmap.createBitmap(((Bitmapsimple)bit).bitmap, x, y, xwidth, xheight, mat, true);
			}
		}
		return old;
	}
	
	@Override
	public void release() {
		bitmap=null;
		surfaceholder= null;
	}

	@Override
	public void setSurfaceSize(int width, int height) {
		
	}

	@Override
	public void setBitmap(RenderImage bit) {
		bitmap=((Bitmapsimple)bit).bitmap;
	}

	@Override
	public void doDrawBitmap(RenderRegion region) {
		RectBitmapSample bit=(RectBitmapSample)region;
		if (bit.bitmap==null){
			// With no cached copy, the rect part of the current frame is stretched into rectf; a
			// null rect means the whole bitmap.
			canvas.drawBitmap(bitmap,bit.rect , bit.rectf,null);
		}else{
			canvas.drawBitmap(bit.bitmap,bit.rectf.left , bit.rectf.top ,null);
		}
	}

	@Override
	public void toBitmapFromBuffer(Buffer buf) {
		bitmap.copyPixelsFromBuffer(buf);
	}

	@Override
	public void beginFrame(boolean clear) {
		canvas =surfaceholder.lockCanvas();
		if (clear){
			canvas.drawColor(Color.WHITE);  
		}
	}

	@Override
	public void bindContext() {
		
	}

	@Override
	public void unbindContext() {
		
	}

	@Override
	public void endFrame() {
		surfaceholder.unlockCanvasAndPost(canvas);
        canvas = null;
	}
	
}
