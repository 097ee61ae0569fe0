/*
 * Draws emulator frames onto an Android surface and follows that surface's lifecycle.
 * surfaceCreated takes a render system from the activity and queues a start event on the object
 * from getControlGameBoy. surfaceChanged works out the image rectangle and whether uncovered bars
 * must be cleared. surfaceDestroyed queues an end event and then tears the render system down.
 * drawFrame is the per-frame path: optional clear, game image, optional overlay, then present.
 * renderSystem and clearBars are the state shared between the callbacks and drawFrame.
 */
package com.zalvevik.gba;

import android.graphics.RectF;
import android.view.SurfaceHolder;

final class Drawsurface implements SurfaceHolder.Callback, DrawInterface {
   /**
    * Set by surfaceChanged when the image rectangle leaves part of the surface uncovered; drawFrame
    * then clears before drawing.
    */
   private boolean clearBars;
   private RenderSystem renderSystem;
   EmulatorActivity emuActivity;

   private Drawsurface(EmulatorActivity emulatorActivity) {
      emuActivity = emulatorActivity;
   }

   Drawsurface(EmulatorActivity emulatorActivity, Drawsurface unused) {
      this(emulatorActivity);
   }

   static RenderSystem getRenderSystem(Drawsurface drawsurface) {
      return drawsurface.renderSystem;
   }

   @Override
   public void drawFrame() {
      renderSystem.beginFrame(clearBars);
      EmulatorActivity.getControlGameBoy(emuActivity).drawFrame(renderSystem);
      if(EmulatorActivity.getVkpad(emuActivity) != null) {
         EmulatorActivity.getVkpad(emuActivity).drawOverlay(renderSystem);
      }

      renderSystem.endFrame();
   }

   static EmulatorActivity getEmuActivity(Drawsurface drawsurface) {
      return drawsurface.emuActivity;
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      boolean stretch = false;
      // Stretching is honoured only when width >= height; on a taller surface the 3:2 ratio is
      // always kept.
      if(width >= height) {
         stretch = EmulatorActivity.getSharePreference(emuActivity).getBoolean("stretchToFit", false);
      }

      RectF rect = new RectF();
      rect.left = 0.0F;
      rect.top = 0.0F;
      int w = width;
      int h = height;
      if(!stretch) {
         // keep the 3:2 aspect ratio and center horizontally
         int w2 = (int)(height * 1.5F);
         // For 1920x1080, w2 is 1620 and fits, so the image is 1620x1080 with left (1920-1620)/2 =
         // 150. For 1080x1920, w2 is 2880 and too wide, so the image is 1080x720 at left 0, top 0.
         if(w2 > width) {
            h = (int)((float)width / 1.5F);
            w = width;
         } else {
            h = height;
            w = w2;
         }

         rect.left = (float)((width - w) / 2);
      }

      rect.right = rect.left + (float)w;
      rect.bottom = rect.top + (float)h;
      boolean leavesBars = false;
      // Both examples above leave bars and set the flag; a stretched rectangle covers the whole
      // surface, so nothing is cleared.
      if(w < width || h < height) {
         leavesBars = true;
      }

      clearBars = leavesBars;
      EmulatorActivity.getControlGameBoy(emuActivity).queueEvent(new VKSuStartDraw(this, width, height, rect));
   }

   @Override
   public void surfaceCreated(SurfaceHolder surfaceHolder) {
      renderSystem = EmulatorActivity.getRenderSystem(emuActivity, surfaceHolder);
      EmulatorActivity.getControlGameBoy(emuActivity).queueEvent(new VKSuChangeDraw(this));
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      EmulatorActivity.getControlGameBoy(emuActivity).queueEvent(new VKSuEndDraw(this));
      renderSystem.release();
      renderSystem = null;
   }
}
