/*
 * Builds one Volley ImageLoader on first use, backed by an LruCache sized to an eighth of the
 * heap, and hands out loads and listeners that reshape each bitmap that arrives. The listener from
 * getImageListener calls shape(), which picks by type between returning the bitmap as it is,
 * rounding it with rounded(), or rescaling it to a width taken from ViewUtils. The loader is
 * static, so every caller shares the same cache.
 */
package com.midatec.app.tool.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.midatec.app.tool.web.RequestManager;
import com.midatec.app.util.ViewUtils;

/**
 * Loads images through the app's Volley queue into a memory cache, and shapes each bitmap by the
 * type its caller gives: 0 and 1 plain, 2 a circle (avatars), 3 rounded corners (game icons),
 * 8 and 9 the width of an HTML body less 30 or 85 dip (LylHtmlView.zhu30 / zhu85).
 */
public class ImageCacheManager {
    private static ImageLoader mImageLoader;

    private ImageCacheManager() {
    }

    /**
     * synchronized so two threads asking at the same moment do not build two loaders with two
     * separate caches.
     */
    private static synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The cache size is in bytes, maxMemory / 8, and sizeOf weighs each bitmap as rowBytes
            // × height; e.g. a 100×100 ARGB_8888 bitmap counts as 400 × 100 = 40000.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
            // The adapter keys the LRU by whatever cache key Volley passes for a request.
            mImageLoader = new ImageLoader(RequestManager.getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
        // Goes through the shared loader, so a bitmap that is already cached is answered from
        // memory.
        return getImageLoader().get(url, listener);
    }

    public static ImageLoader.ImageListener getImageListener(final ImageView view, final Drawable defaultImageDrawable,
                                                             final Drawable errorImageDrawable, final int type) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can answer first with a null bitmap while the request is still running,
                // so the default drawable is shown until the real one arrives.
                Bitmap bitmap = response.getBitmap();
                if (bitmap == null) {
                    view.setImageDrawable(defaultImageDrawable);
                } else {
                    // Shaping runs on every response, so a cached bitmap is shaped again each time
                    // it is shown.
                    view.setImageBitmap(shape(bitmap, type));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageDrawable(errorImageDrawable);
            }
        };
    }

    private static Bitmap shape(Bitmap bitmap, int type) {
        switch (type) {
            case 2:
                // A radius of half the shorter side makes rounded() draw a circle on the centred
                // square; e.g. 200×120 gives a radius of 60 and a 120×120 output.
                return rounded(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
            case 3:
                return rounded(bitmap, ViewUtils.quan * 8);
            case 8:
            case 9:
                // Type 8 takes 30 units of ViewUtils.quan off ViewUtils.width, and type 9 takes
                // 85.
                int width = ViewUtils.width - ViewUtils.quan * (type == 8 ? 30 : 85);
                // The height keeps the source's aspect ratio, using long math to avoid int
                // overflow; e.g. width 690 and a 400×300 bitmap give 690 × 300 / 400 = 517.
                int height = (int) ((long) width * bitmap.getHeight() / bitmap.getWidth());
                // Kept at least 1, so a very wide source never asks for a zero-height bitmap.
                return ViewUtils.createScaledBitmap(bitmap, width, Math.max(height, 1), ViewUtils.FIT);
            default:
                return bitmap;
        }
    }

    // The centred square (for a circle) or the whole bitmap, drawn with the given corner radius.
    private static Bitmap rounded(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // When the corners would meet, the output is cut to a square of the shorter side;
        // otherwise the output keeps the whole bitmap's size.
        if (radius * 2 >= Math.min(width, height)) {
            width = height = Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Translating by half of what was cut off puts the source's centre in the middle of the
        // output; e.g. 200×120 cut to 120 shifts x by -40.
        matrix.setTranslate(-(bitmap.getWidth() - width) / 2f, -(bitmap.getHeight() - height) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }
}
