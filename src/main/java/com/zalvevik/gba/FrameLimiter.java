/*
 * Paces emulation to a target frame rate using wall-clock time, choosing per call whether output
 * is skipped and sleeping when ahead. reset() must run before shouldSkipFrame so that startTime is
 * set.
 */
package com.zalvevik.gba;

public final class FrameLimiter {
    private int fps = 60;
    private int maxFrameSkip = 2;
    private int skipCount;
    private long startTime;
    private long frameCounter;
    public void setMaxFrameSkip(int maxFrameSkip) {
        this.maxFrameSkip = maxFrameSkip;
    }
    public void reset() {
        this.frameCounter = 0;
        this.skipCount = 0;
        this.startTime = System.currentTimeMillis();
    }
    public void setFps(int fps) {
        this.fps = fps;
    }
    /**
     * Returns true when the caller should skip drawing. elapsed counts the frames due since reset:
     * at 60 fps, 100 ms gives 6, so a call that raises frameCounter to 4 is behind.
     */
    public boolean shouldSkipFrame() {
        long now = System.currentTimeMillis();
        long elapsed = (now - startTime) * fps / 1000;
        this.frameCounter++;
        if (elapsed >= frameCounter) {
            if (elapsed > frameCounter) {
                if (skipCount < maxFrameSkip) {
                    skipCount++;
                    return skipCount > 0;
                }
            }
            // Once the skip budget is used up, or timing is exact, the counter jumps to the due
            // count, dropping the backlog.
            frameCounter = elapsed;
            skipCount = 0;
            return skipCount > 0;
        } else {
            // Converts the lead back to milliseconds: a counter of 10 against 7 due at 60 fps
            // gives 50 ms. Leads under 20 ms are not slept.
            elapsed = (frameCounter - elapsed) * 1000 / fps;
            if (elapsed >= 20) {
                try {
                    Thread.sleep(elapsed);
                } catch (InterruptedException e) {
                }
            }
            return skipCount > 0;
        }
    }
}
