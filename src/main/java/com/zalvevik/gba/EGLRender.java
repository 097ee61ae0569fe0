/*
 * Implements the render system with one OpenGL ES 1.1 context on a window surface. The constructor
 * picks a config and creates the context and surface but does not bind them; bindContext binds
 * them and sets up texturing state, and unbindContext releases them, so GL work belongs between the
 * two. Textures are padded to power-of-two sizes and track their used width and height. Each drawn
 * rectangle is a 64-byte vertex buffer filled by makeRegion and drawn by doDrawBitmap with the
 * texture chosen by setBitmap. endFrame presents the frame, and release destroys every EGL
 * object.
 */
package com.zalvevik.gba;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLRender implements RenderSystem {
    /**
     * One-element array reused to receive ids from glGenTextures and glGenBuffers.
     */
    private final int[] scratchInts;
    /**
     * Set by setBitmap; toBitmapFromBuffer uploads into this texture.
     */
    private BitmapEGLSmple currentTexture;
    private EGL10 egl;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;

    public EGLRender(SurfaceHolder holder) {
        this.scratchInts = new int[1];
        this.egl = (EGL10)EGLContext.getEGL();
        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        this.egl.eglInitialize(this.eglDisplay, new int[2]);
        EGLConfig config = this.chooseConfig(this.egl, this.eglDisplay);
        this.eglContext = this.egl.eglCreateContext(this.eglDisplay, config, EGL10.EGL_NO_CONTEXT, null);
        // The surface is tied to the holder passed in, so a new holder needs a new EGLRender.
        this.eglSurface = this.egl.eglCreateWindowSurface(this.eglDisplay, config, holder, null);
    }

    private EGLConfig chooseConfig(EGL10 egl10, EGLDisplay display) {
        int[] configSpec = new int[]{EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE};
        int[] numConfig = new int[1];
        // The first call passes no array only to learn how many configs match; the second fetches
        // them into an array of that size.
        egl10.eglChooseConfig(display, configSpec, null, 0, numConfig);
        int count = numConfig[0];
        if(count <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        } else {
            EGLConfig[] configs = new EGLConfig[count];
            egl10.eglChooseConfig(display, configSpec, configs, count, numConfig);
            return this.selectBestConfig(egl10, display, configs);
        }
    }

    private int getConfigAttrib(EGL10 egl10, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int[] value = new int[1];
        // Returns defaultValue when the query fails, so a failed attribute counts as 0 when
        // scored.
        return egl10.eglGetConfigAttrib(display, config, attribute, value)?value[0]:defaultValue;
    }

    // picks the config closest to RGB565 without alpha
    private EGLConfig selectBestConfig(EGL10 egl10, EGLDisplay display, EGLConfig[] configs) {
        // The score sums the absolute differences of three attributes from 5, 6 and 5 plus the
        // absolute value of a fourth; lower is better. A config reporting 8 for all four scores
        // 3+2+3+8 = 16, while an exact match scores 0.
        EGLConfig bestConfig = null;
        int bestScore = 1000;
        int length = configs.length;
        int index = 0;

        while(index < length) {
            EGLConfig config = configs[index];
            int depth = this.getConfigAttrib(egl10, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = this.getConfigAttrib(egl10, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            int score;
            if(depth >= 0 && stencil >= 0) {
                int alphaDiff = Math.abs(this.getConfigAttrib(egl10, display, config, EGL10.EGL_ALPHA_SIZE, 0));
                int redGreenDiff = Math.abs(this.getConfigAttrib(egl10, display, config, EGL10.EGL_RED_SIZE, 0) - 5) + Math.abs(this.getConfigAttrib(egl10, display, config, EGL10.EGL_GREEN_SIZE, 0) - 6);
                int blueDiff = Math.abs(this.getConfigAttrib(egl10, display, config, EGL10.EGL_BLUE_SIZE, 0) - 5);
                score = alphaDiff + (blueDiff + redGreenDiff);
                // Using >= keeps the earlier config on a tie, so the first best match in the array
                // wins.
                if(score >= bestScore) {
                    score = bestScore;
                    config = bestConfig;
                }
            } else {
                score = bestScore;
                config = bestConfig;
            }

            ++index;
            bestScore = score;
            bestConfig = config;
        }

        return bestConfig;
    }

    private BitmapEGLSmple createTexture(int width, int height, boolean smooth) {
        // Each side is rounded up to a power of two by doubling from 1: 240 becomes 256 and 160
        // becomes 256. The real size is kept in width and height for texture coordinates and
        // uploads.
        int textureWidth = 1;

        while(textureWidth < width) {
            textureWidth <<= 1;
        }

        int textureHeight = 1;

        while(textureHeight < height) {
            textureHeight <<= 1;
        }

        GLES11.glGenTextures(1, this.scratchInts, 0);
        int textureId = this.scratchInts[0];
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId);
        int filter;
        if(smooth) {
            filter = GLES11.GL_LINEAR;
        } else {
            filter = GLES11.GL_NEAREST;
        }

        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, filter);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, filter);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        BitmapEGLSmple texture = new BitmapEGLSmple(textureId);
        texture.textureWidth = textureWidth;
        texture.textureHeight = textureHeight;
        texture.width = width;
        texture.height = height;
        return texture;
    }

    private RenderRegion createVertexBuffer() {
        GLES11.glGenBuffers(1, this.scratchInts, 0);
        int bufferId = this.scratchInts[0];
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, bufferId);
        // Allocates 64 bytes, room for 16 floats, with no data yet; makeRegion fills it.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 64, null, GLES11.GL_STATIC_DRAW);
        return new BitmapRectEGLSimple(bufferId);
    }

    @Override
    public RenderImage createImage(int width, int height, boolean smooth) {
        BitmapEGLSmple texture = this.createTexture(width, height, smooth);
        // Allocates padded storage with no pixels, in the same format and type that
        // toBitmapFromBuffer later uploads with.
        GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, texture.textureWidth, texture.textureHeight, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, null);
        return texture;
    }

    @Override
    public RenderImage createImage(Bitmap bitmap, boolean smooth) {
        BitmapEGLSmple texture = this.createTexture(bitmap.getWidth(), bitmap.getHeight(), smooth);
        GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texture.textureWidth, texture.textureHeight, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, null);
        // Storage is allocated at the padded size, then the bitmap is copied into its top-left
        // corner.
        GLUtils.texSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        texture.hasAlpha = bitmap.hasAlpha();
        return texture;
    }

    @Override
    public void endFrame() {
        // Swaps buffers, showing everything drawn since the last swap.
        this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
    }

    @Override
    public void doDrawBitmap(RenderRegion rectBuffer) {
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, ((BitmapRectEGLSimple)rectBuffer).bufferId);
        // Stride 16 and offset 8 match makeRegion's layout of x, y, u, v per vertex: four floats of
        // 4 bytes, with u and v after the first two.
        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 16, 0);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 16, 8);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Binds the context only long enough to read the renderer string, then releases it. Returns
     * true only when that string contains "Android PixelFlinger".
     */
    public final boolean isSoftwareRenderer() {
        this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
        String renderer = GLES11.glGetString(GLES11.GL_RENDERER);
        this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        boolean result;
        if(renderer != null && renderer.indexOf("Android PixelFlinger") >= 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public RenderRegion makeRegion(RenderRegion rectBuffer, RectF dest, Rect src, RenderImage bitmap) {
        float u0 = 0.0F;
        float v0 = 0.0F;
        float texWidth = ((BitmapEGLSmple)bitmap).textureWidth;
        float texHeight = ((BitmapEGLSmple)bitmap).textureHeight;
        float u1;
        float v1;
        if(src == null) {
            // Without src, coordinates stop half a texel short of the used width and height. For
            // width 240 in a 256 texture, u1 is 239.5/256, about 0.936, so the padding past the
            // image is not sampled.
            u1 = ((float)((BitmapEGLSmple)bitmap).width - 0.5F) / texWidth;
            v1 = ((float)((BitmapEGLSmple)bitmap).height - 0.5F) / texHeight;
        } else {
            // With src, its pixel edges are divided by the padded texture size, not by the image
            // size.
            u0 = (float)src.left / texWidth;
            u1 = (float)src.right / texWidth;
            v0 = (float)src.top / texHeight;
            v1 = (float)src.bottom / texHeight;
        }

        float left = dest.left;
        float top = dest.top;
        float right = dest.right;
        float bottom = dest.bottom;
        // Four vertices: top-left, top-right, bottom-left, bottom-right, each as position then
        // texture coordinate.
        float[] vertices = new float[]{left, top, u0, v0, right, top, u1, v0, left, bottom, u0, v1, right, bottom, u1, v1};
        FloatBuffer vertexData = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexData.put(vertices).position(0);
        RenderRegion result;
        // A null rectBuffer creates a new vertex buffer; otherwise the caller's buffer is
        // overwritten and returned, so callers keep the result to reuse it.
        if(rectBuffer == null) {
            result = this.createVertexBuffer();
        } else {
            result = rectBuffer;
        }

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, ((BitmapRectEGLSimple)result).bufferId);
        GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 64, vertexData);
        return result;
    }

    @Override
    public void bindContext() {
        // Binds the context to the calling thread; the GL calls in this class rely on it being
        // current.
        this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void unbindContext() {
        // Releases the context so it is no longer bound to this thread.
        this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    @Override
    public void release() {
        // Destroys the surface and context before terminating the display, then drops every
        // handle, so this object cannot draw again.
        this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
        this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
        this.egl.eglTerminate(this.eglDisplay);
        this.eglSurface = null;
        this.eglContext = null;
        this.eglDisplay = null;
        this.egl = null;
    }

    @Override
    public void setBitmap(RenderImage bitmap) {
        this.currentTexture = (BitmapEGLSmple)bitmap;
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, this.currentTexture.textureId);
        // Turns the same GL capability on or off for each texture according to whether its source
        // bitmap had alpha.
        if(this.currentTexture.hasAlpha) {
            GLES11.glEnable(GLES11.GL_BLEND);
        } else {
            GLES11.glDisable(GLES11.GL_BLEND);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        GLES11.glViewport(0, 0, width, height);
        GLES11.glMatrixMode(GLES11.GL_PROJECTION);
        GLES11.glLoadIdentity();
        // Bottom is height and top is 0, so y grows downward in pixels, matching the RectF from
        // surfaceChanged.
        GLES11.glOrthof(0.0F, (float)width, (float)height, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public void toBitmapFromBuffer(Buffer buffer) {
        // Updates only the used width-by-height area at the origin, in the format createImage
        // allocated; setBitmap must have chosen such a texture first.
        GLES11.glTexSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, this.currentTexture.width, this.currentTexture.height, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, buffer);
    }

    @Override
    public void beginFrame(boolean clear) {
        if(clear) {
            // Clears only when asked, as Drawsurface does when the image leaves bars uncovered.
            GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
        }
    }
}
