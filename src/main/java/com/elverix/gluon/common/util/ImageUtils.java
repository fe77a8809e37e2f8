/*
 * Two image helpers: one reads a file's EXIF orientation and turns it into a rotation in degrees,
 * the other resizes a Bitmap with filtering.
 */
package com.elverix.gluon.common.util;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

public final class ImageUtils {
    public static int getExifRotation(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return 0;

        // If the file cannot be read, the IOException is printed and orientation stays UNDEFINED,
        // which the default branch turns into 0.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            final ExifInterface exif = new ExifInterface(imagePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int degree;
        // Only the three pure rotations map to nonzero degrees; flipped or transposed orientations
        // fall through to 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Returns source itself when the size already matches, so the result may be the same object as
     * the input; a zero dimension or any exception yields null.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        if (source == null || width == 0 || height == 0) return null;

        try {
            int sourceH = source.getHeight();
            int sourceW = source.getWidth();
            if (sourceH == height && sourceW == width) {
                return source;
            }
            return Bitmap.createScaledBitmap(source, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }
}
