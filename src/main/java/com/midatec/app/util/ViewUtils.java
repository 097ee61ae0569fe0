/*
 * Collects static view helpers: dip-to-pixel conversion, screen size, colour parsing, per-activity
 * theme selection and aspect-aware bitmap scaling. The static fields are initialised when the
 * class loads and call App.getContext(), so the class must not be touched before the application
 * context is available. onActivityCreateSetTheme applies one of twelve styles to an activity and
 * caches that palette in m500, m200 and m700 for code that colours views by hand.
 * createScaledBitmap asks calculateSrcRect which part of the source to read and calculateDstRect
 * how large the output is, then draws one into the other with filtering.
 */
package com.midatec.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.midatec.app.App;
import com.midatec.app.R;

public class ViewUtils {
    public static Drawable mDefaultImageDrawable = new ColorDrawable(Color.argb(255, 201, 201, 201));
    /**
     * The first drawable is fully opaque; this one uses alpha 34 of 255, about 13% opacity, so it
     * only faintly darkens what lies behind it.
     */
    public static Drawable mDefaultDividerImageDrawable = new ColorDrawable(Color.argb(34, 34, 34, 34));
    private static LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Scale modes for createScaledBitmap. The helpers test only for CROP and FIT, so NONE and any
     * other value read the whole source and stretch it to the full requested size.
     */
    public final static int NONE = 0;
    public final static int FIT = 1;
    public final static int CROP = 2;


    //px和dip转化

    /**
     * Converts dipValue dip to whole pixels at the screen's density, dropping the fraction.
     */
    public static int dipTopx(Context context, float dipValue) {
        // For example, at a density of 2.625, 10 dip is 26.25 pixels and returns 26; at density 1
        // the value passes through unchanged.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * quan and quan2 are each one dip in whole pixels.
     */
    public static int quan = dipTopx(App.getContext(), 1f);
    public static int quan2 = dipTopx(App.getContext(), 1f);

    /**
     * Read once at class load, so width and height keep the display size of that moment and do not
     * follow a later rotation.
     */
    static WindowManager wm = (WindowManager) App.getContext()
            .getSystemService(Context.WINDOW_SERVICE);
    public static int width = wm.getDefaultDisplay().getWidth();
    public static int height = wm.getDefaultDisplay().getHeight();

    //主题
    public static int theme;

    public static int mblack;
    public static int mwhite;

    /**
     * These stay 0 until onActivityCreateSetTheme has run with a theme from 1 to 12.
     */
    public static int m500;
    public static int m200;
    public static int m700;

    /**
     * setTheme only affects views inflated afterwards, so call this before the activity sets its
     * layout. A theme outside 1 to 12, including the default 0, leaves the activity's style alone
     * and keeps whatever m500, m200 and m700 held before.
     */
    public static void onActivityCreateSetTheme(Context activity) {
        switch (theme) {
            case 1:
                activity.setTheme(R.style.AppTheme_SAND);
                m500 = App.getContext().getResources().getColor(R.color.sand_primary);
                m200 = App.getContext().getResources().getColor(R.color.sand_light);
                m700 = App.getContext().getResources().getColor(R.color.sand_dark);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_ORANGE);
                m500 = App.getContext().getResources().getColor(R.color.orange_primary);
                m200 = App.getContext().getResources().getColor(R.color.orange_light);
                m700 = App.getContext().getResources().getColor(R.color.orange_dark);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_CANDY);
                m500 = App.getContext().getResources().getColor(R.color.candy_primary);
                m200 = App.getContext().getResources().getColor(R.color.candy_light);
                m700 = App.getContext().getResources().getColor(R.color.candy_dark);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_BLOSSOM);
                m500 = App.getContext().getResources().getColor(R.color.blossom_primary);
                m200 = App.getContext().getResources().getColor(R.color.blossom_light);
                m700 = App.getContext().getResources().getColor(R.color.blossom_dark);
                break;
            case 5:
                activity.setTheme(R.style.AppTheme_GRAPE);
                m500 = App.getContext().getResources().getColor(R.color.grape_primary);
                m200 = App.getContext().getResources().getColor(R.color.grape_light);
                m700 = App.getContext().getResources().getColor(R.color.grape_dark);
                break;
            case 6:
                activity.setTheme(R.style.AppTheme_DEEP);
                m500 = App.getContext().getResources().getColor(R.color.deep_primary);
                m200 = App.getContext().getResources().getColor(R.color.deep_light);
                m700 = App.getContext().getResources().getColor(R.color.deep_dark);
                break;
            case 7:
                activity.setTheme(R.style.AppTheme_SKY);
                m500 = App.getContext().getResources().getColor(R.color.sky_primary);
                m200 = App.getContext().getResources().getColor(R.color.sky_light);
                m700 = App.getContext().getResources().getColor(R.color.sky_dark);
                break;
            case 8:
                activity.setTheme(R.style.AppTheme_GRASS);
                m500 = App.getContext().getResources().getColor(R.color.grass_primary);
                m200 = App.getContext().getResources().getColor(R.color.grass_light);
                m700 = App.getContext().getResources().getColor(R.color.grass_dark);
                break;
            case 9:
                activity.setTheme(R.style.AppTheme_DARK);
                m500 = App.getContext().getResources().getColor(R.color.dark_primary);
                m200 = App.getContext().getResources().getColor(R.color.dark_light);
                m700 = App.getContext().getResources().getColor(R.color.dark_dark);
                break;
            case 10:
                activity.setTheme(R.style.AppTheme_SNOW);
                m500 = App.getContext().getResources().getColor(R.color.snow_primary);
                m200 = App.getContext().getResources().getColor(R.color.snow_light);
                m700 = App.getContext().getResources().getColor(R.color.snow_dark);
                break;
            case 11:
                activity.setTheme(R.style.AppTheme_SEA);
                m500 = App.getContext().getResources().getColor(R.color.sea_primary);
                m200 = App.getContext().getResources().getColor(R.color.sea_light);
                m700 = App.getContext().getResources().getColor(R.color.sea_dark);
                break;
            case 12:
                activity.setTheme(R.style.AppTheme_BLOOD);
                m500 = App.getContext().getResources().getColor(R.color.blood_primary);
                m200 = App.getContext().getResources().getColor(R.color.blood_light);
                m700 = App.getContext().getResources().getColor(R.color.blood_dark);
                break;
        }
        // Set after the switch so they are filled on every call, whichever theme is chosen.
        mblack = App.getContext().getResources().getColor(R.color.dark_primary);
        mwhite = App.getContext().getResources().getColor(R.color.snow_light);
    }

    /**
     * Parses "#RRGGBB" as an opaque colour and "#AARRGGBB" with its own alpha. For example,
     * "#ff0000" gives 0xFFFF0000.
     */
    public static int getColor(String jsonColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed value propagates to the caller.
        return Color.parseColor(jsonColor);
    }


    //图片压缩
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                             int scaleMode) {
        // The output bitmap takes dstRect's size, which is not always the requested one. FIT of a
        // 400x200 source into 100x100 gives a 100x50 bitmap, while NONE of the same source gives
        // 100x100 with the image stretched.
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scaleMode);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                dstWidth, dstHeight, scaleMode);

        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG smooths pixels when drawBitmap scales between the two rectangles,
        // instead of picking the nearest source pixel.
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, paint);
        return scaledBitmap;
    }

    /**
     * For CROP, cuts a centred region of the source with the destination's aspect ratio, so the
     * image fills the output without stretching. Example: 400x200 into 100x100 gives aspects 2 and
     * 1, a region width of 200*1 = 200 and left (400-200)/2 = 100, so Rect(100, 0, 300, 200).
     */
    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         int scaleMode) {
        if (scaleMode == ViewUtils.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            // A source wider than the target is trimmed at left and right; otherwise, including
            // equal aspects, it is trimmed at top and bottom. For 200x400 into 100x100 the height
            // is 200/1 = 200 and top is (400-200)/2 = 100. With equal aspects the region is about
            // the whole source.
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int scrRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * For FIT, keeps the source aspect and lets the relatively wider side meet the requested size.
     * For 400x200 into 100x100, source aspect 2 exceeds 1, so the output is 100 by 100/2 = 50;
     * 200x400 gives 100*0.5 = 50 by 100. The int cast drops fractions, so a side can come out one
     * pixel short.
     */
    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         int scaleMode) {
        if (scaleMode == ViewUtils.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
            }
        } else {
            return new Rect(0, 0, dstWidth, dstHeight);
        }
    }
}
