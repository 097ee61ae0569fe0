package com.midatec.app.util;

/**
 * Request codes of the image picks; MainActivity.onActivityResult tells by them whether the picked
 * image goes to a post or message (ImageResult) or becomes the user's head picture
 * (ImageResultUser).
 */
public final class ImageWorkUtils {
    public static final int ImageResult = 1;
    public static final int ImageResultUser = 2;

    private ImageWorkUtils() {
    }
}
