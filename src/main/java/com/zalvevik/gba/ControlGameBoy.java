/*
 * Drives a native Emulator on its own thread and renders its 240x160 frames. The constructor
 * starts a loop thread that waits for the running state and then emulates until the state changes.
 * Other threads change the state only under this object's monitor and then wait for the loop
 * thread to acknowledge, so pause, start and queueEvent block until the handoff is done.
 * changeDraw and startDraw must come before start can begin emulation.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioTrack;

import com.midatec.app.util.CLog;

import java.nio.ByteBuffer;

public final class ControlGameBoy {
    private static final int BITMAPSIZE = 240 * 160;
    /**
     * Two bytes per RGB_565 pixel, 76,800 bytes in all. The native side writes frames here, and
     * both readers rewind the buffer first.
     */
    private final ByteBuffer bitmapbuffer = ByteBuffer.allocateDirect(BITMAPSIZE * 2);
    private AudioTrack audioTrack; 
    private float fastSpeed = 1.0f;
    /**
     * Written by input threads and read once per frame by the loop thread, hence volatile.
     */
    private volatile int keyState;
    public void setKeys(int keys) {
        keyState = keys;
    }
    public Bitmap getFrameBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.RGB_565);
        bitmapbuffer.position(0);
        bitmap.copyPixelsFromBuffer(bitmapbuffer);
        return bitmap;
    }
    public void setSpeed(float speed) {
        fastSpeed = speed;
    }
    public void setAudio(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
    // 0 idle, 1 running, 2 pause requested, 3 start requested, 4 shutdown
    private volatile int state = 0;
    private DrawInterface drawer;
    private Runnable pendingTask;
    private boolean working;
    private final FrameLimiter frameLimiter = new FrameLimiter();
    private int frameSkip;
    private final short[] audioBuffer = new short[8192];
    private final Thread loopThread = new Thread(new EmulatorLoopRunner(this));
    private RenderImage frameBitmap;
    private RenderRegion rectBitmap;
    private final Emulator emulator;
    private static int scaledFrameSkip(float f, int fs) {
        // Above normal speed, the skip limit is raised to at least 5 before scaling. Speed 2 with
        // fs 2 gives 10, speed 1 keeps 2, and speed 0.5 with fs 3 gives 1.
        if (f > 1) {
            if (fs  < 5) {
                fs  = 5;
            }
        }
        return (int)(fs * f);
    }

    // folds the extra key bits 12-15 into the regular key bits
    private static int translateKeys(int keys, boolean foldTurbo) {
        // With folding on, 0x1004 becomes 0x0005, because bit 12 sets bit 0 and the high bits are
        // cleared. With folding off, the high bits are simply dropped.
        if ((keys & 0xf000) != 0) {
            if (foldTurbo) {
                if ((keys & ((1 << 12)) ) != 0)
                    keys |= 1;
                if ((keys & ((1 << 13)) ) != 0)
                    keys |= 2;
                if ((keys & ((1 << 14)) ) != 0)
                    keys |= 512;
                if ((keys & ((1 << 15)) ) != 0)
                    keys |= 256;
            }
            keys  &= ~0xF000;
        }
        return keys;
    }

    public ControlGameBoy(Emulator emulator) {
        this.emulator = emulator;
        this.loopThread.start();
    }
    static boolean shouldContinue(ControlGameBoy control) {
        return control.waitForRunState();
    }
    static void emulateFrame(ControlGameBoy control) {
        control.runEmulationLoop();
    }
    public void endDraw(RenderSystem render) {
        this.frameBitmap=null;
        this.rectBitmap=null;
        this.drawer=null;
    }
    public void startDraw(RenderSystem render, RectF floatRect) {
        // The previous rect bitmap and the frame bitmap go to the renderer, which returns the
        // replacement.
        this.rectBitmap = render.makeRegion(rectBitmap, floatRect, null, frameBitmap);
    }
    public void changeDraw(RenderSystem render, DrawInterface drawer, boolean smooth) {
        this.drawer = drawer;
        this.frameBitmap = render.createImage(240, 160, smooth);
    }

    /**
     * Blocks the caller until the loop thread has run the task while paused, then tries to resume.
     * Resuming happens only after start() and once a rect bitmap exists.
     */
    public void queueEvent(Runnable task) {
        synchronized (this) {
        	try{
        		pause();
	            this.pendingTask = task;
	            this.notify();
	            while (this.pendingTask != null) {
	                try {
	                    this.wait();
	                } catch (InterruptedException e) {}
	            }
        		resume();
        	}catch(Exception e){
        		CLog.e("queueEvent");
        	}
        }
    }
    public void setFrameSkip(int fs ) {
        this.frameSkip = fs ;
    }
    /**
     * Called by the loop thread between emulation bursts. It acknowledges a pause, sleeps while
     * idle, runs any pending task and acknowledges a start; it returns false only for shutdown.
     */
    private boolean waitForRunState() {
        boolean flag = false;
        synchronized (this) {
        	try{
	            if (this.state == 2) {
	                this.state = 0;
	                this.notify();
	            }
	            while (this.state == 0) {
	                try {
	                    this.wait();
	                } catch (InterruptedException ex) {}
	                if (this.pendingTask != null) {
	                    // A task that fails is logged; the caller is still released and the loop
	                    // goes on.
	                    try {
	                        this.pendingTask.run();
	                    } catch (RuntimeException e) {
	                        CLog.e("queueEvent task " + e);
	                    }
	                    // Clearing pendingTask before notify is what releases the caller waiting
	                    // in queueEvent.
	                    this.pendingTask = null;
	                    this.notify();
	                }
	            }
	            if (this.state == 3) {
	                this.state = 1;
	                this.notify();
	            }
	            flag = this.state != 4;
        	}catch(Exception e){
        		CLog.e("waitForRunState");
        	}
        	return flag;
		}
    }
    public void stop() {
    	pause();
        // Clearing working also blocks later internal resumes, such as the one after
        // queueEvent, until start() is called.
        working = false;
    }
    
    public void pause() {
        synchronized (this) {
        	try{
	            // Only a running loop can be paused. The caller then waits until the loop thread
	            // finishes its current frame and sets the state back to 0.
	            if (this.state != 1) {
	                return;
	            }
	            
	            this.state = 2;
	            while (this.state == 2) {
	                try {
	                    this.wait();
	                } catch (InterruptedException ie) {}
	            }
	            
        	}catch(Exception  e){CLog.e("pause");}
		}
    }
    public void start() {
        this.working = true;
        resume();
    }
    public void drawFrame(RenderSystem render) {
    	render.setBitmap(frameBitmap);
    	// Rewinding is needed because copying from the buffer advances its position.
    	bitmapbuffer.position(0);
        render.toBitmapFromBuffer(bitmapbuffer);
        render.doDrawBitmap(rectBitmap);
    }
    
    
    public void resume() {
    	synchronized (this) {
    		try{
	    		// Resuming needs start(), a rect bitmap and an idle loop. The caller then waits
	    		// until the loop thread switches to running.
	    		if (this.working&&rectBitmap!=null&&this.state == 0) {
	    			this.state = 3;
	    			this.notify();
	    			while (this.state == 3) {
	    				try {
	    					this.wait();
	    				} catch (InterruptedException ex) {}
	    			}
	    		}
    		} catch(Exception e) {
    			CLog.e("resume");
    		}
    	}
    }
    
    public void shutdown() {
        synchronized (this) {
        	try{
	            // Shutdown overrides any state: a running loop exits at its next check, and
	            // waitForRunState then returns false so that join can finish.
	            this.state = 4;
	            this.notify();
        	}catch(Exception e){}
        }

        try {
            this.loopThread.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
    private void runEmulationLoop() {
        FrameLimiter limiter = this.frameLimiter;
        AudioTrack at = this.audioTrack;
        // A 44100 Hz track at speed 2 gives a sample rate of 22050, and the limiter targets 120
        // fps.
        int sampleRate = at == null ? 0 : (int)(at.getSampleRate() / fastSpeed);
        limiter.setFps((int)(60.0f * fastSpeed));
        limiter.setMaxFrameSkip(scaledFrameSkip(fastSpeed, frameSkip));
        // Resetting on every start keeps time spent paused from counting as lag.
        limiter.reset();
        if (at != null) at.play();
        boolean running = false;
        while (this.state == 1) {
            int keys = translateKeys(keyState, !running);
            // A true result runs the frame without a video buffer and skips drawFrame. Otherwise the
            // frame is written to bitmapbuffer and the drawer is told to draw.
            if (limiter.shouldSkipFrame()) {
                emulator.runFrame(null, keys);
            } else {
                emulator.runFrame(bitmapbuffer, keys);
                drawer.drawFrame();
            }
            if (at != null) {
                at.write(audioBuffer, 0, emulator.getAudioSamples(audioBuffer, sampleRate));
            }
        }
        // The track is paused whenever the loop leaves the running state.
        if (at != null) at.pause();
    }
}
