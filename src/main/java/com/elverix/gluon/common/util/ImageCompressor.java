/*
 * Shrinks an image file for saving. compressImageFile picks JPEG, PNG or GIF from the decoded MIME
 * type and reads the EXIF rotation. saveCompressed then decodes a downsampled, rotated bitmap with
 * decodeSampledBitmap, scales it to the size computeTargetSize derives from screen-based bounds,
 * and writes it to saveTo. GIFs, an empty saveTo and any failure return the original path, and an
 * existing saveTo file is returned without rewriting. The three static fields are read from the
 * system display metrics when the class loads.
 */
package com.elverix.gluon.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {
    private static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Screen height less 32dp, in pixels; for example, 2340 px at density 3 gives 2244.
     */
    private static final int usableScreenHeight =
        (int) (Resources.getSystem().getDisplayMetrics().heightPixels - 32 * Resources.getSystem().getDisplayMetrics().density);
    /**
     * 60dp in pixels, which is 180 at density 3.
     */
    private static final int minDimension = (int) (60 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * Returns null when the file is missing or unreadable, its bounds cannot be decoded, or no
     * sample size up to max(th, 20) yields a bitmap at most 1280 on its larger side and 960 in
     * height. The result is a rotated copy when degree is nonzero and rotation succeeds.
     */
    private static Bitmap decodeSampledBitmap(String filePath, int width, int height, int degree) {
        if (null == filePath) {
            return null;
        }

        int reqMinDimension = Math.min(width, height);
        int reqDimension = width * height;

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fIn = null;
        FileDescriptor fd;
        try {
            fIn = new FileInputStream(file);
            fd = fIn.getFD();
        } catch (final Exception ignored) {
            ignored.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The first pass reads only outWidth and outHeight; -1 there means the data could not be
        // decoded.
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (final Exception e) {
            e.printStackTrace();
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (final IOException ignored) {
                    ignored.printStackTrace();
                }
            }

            return null;
        } catch (final Throwable err) {
            err.printStackTrace();
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (final IOException ignored) {
                    ignored.printStackTrace();
                }
            }

            return null;
        }

        if (options.mCancel || options.outWidth == -1
            || options.outHeight == -1) {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (final IOException ignored) {
                    ignored.printStackTrace();
                }
            }

            return null;
        }

        // For example, a 4000x3000 image on a 1080x2244 screen gives 4, which decodes to 1000x750
        // and is accepted on the first try.
        int th = computeSampleSize(options, reqMinDimension, reqDimension);
        int th1 = Math.max(th, 20);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // Try growing sample sizes until the decoded bitmap fits the size limits.
        while (th <= th1) {
            try {
                options.inSampleSize = th;
                Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, options);

                if (null != bm) {
                    int bitWidth = bm.getWidth();
                    int bitHeight = bm.getHeight();

                    int largeSide = bitWidth > bitHeight ? bitWidth : bitHeight;

                    if (largeSide <= 1280 && bitHeight <= 960) {
                        fIn.close();

                        if (null == bm) {
                            return null;
                        }

                        Bitmap bitmap = rotateBitmap(bm, degree);
                        if (bitmap != null) {
                            // rotateBitmap returns null for zero degrees or on failure, and then
                            // bm itself is returned; bm is recycled only when a separate rotated
                            // copy replaces it.
                            if (bm != bitmap) {
                                bm.recycle();
                            }
                            return bitmap;
                        }

                        return bm;
                    }

                    bm.recycle();
                }
            } catch (final OutOfMemoryError e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            } catch (final Throwable err) {
                err.printStackTrace();
            }

            ++th;
        }

        if (fIn != null) {
            try {
                fIn.close();
            } catch (final IOException ignored) {
                ignored.printStackTrace();
            }
        }

        return null;
    }

    /**
     * lowerBound keeps width*height/th² within maxC pixels, and upperBound keeps the shorter
     * decoded side at least minTh. When the two conflict, the pixel limit wins. For example,
     * 4000x3000 with minTh 1080 and maxC 2423520 gives lower = ceil(sqrt(4.95)) = 3 and upper =
     * min(3, 2) = 2, so th = 3, which rounds to 4.
     */
    private static int computeSampleSize(BitmapFactory.Options params, int minTh, int maxC) {
        double width = params.outWidth;
        double height = params.outHeight;

        int lowerBound = (-1 == maxC) ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxC));
        int upperBound = -1 == minTh ? 128 : (int) Math.min(Math.floor(width / minTh), Math.floor(height / minTh));

        int th;
        if (upperBound < lowerBound) {
            th = lowerBound;
        } else if (-1 == maxC && -1 == minTh) {
            th = 1;
        } else if (-1 == minTh) {
            th = lowerBound;
        } else {
            th = upperBound;
        }

        // Round up to a power of two for small sizes, to a multiple of 8 otherwise.
        int roundedSize;
        if (th <= 8) {
            for (roundedSize = 1; roundedSize < th; roundedSize <<= 1);
        } else {
            // For example, 11 becomes 16, while 5 becomes 8 in the power-of-two branch.
            roundedSize = (th + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Returns null rather than b when there is nothing to rotate or createBitmap throws, so
     * callers can tell whether a new bitmap exists.
     */
    private static Bitmap rotateBitmap(Bitmap b, int degrees) {
        if (0 != degrees && null != b) {
            Matrix m = new Matrix();
            m.setRotate(degrees, b.getWidth() / 2, b.getHeight() / 2);

            try {
                Bitmap b2 = Bitmap.createBitmap(
                    b, 0, 0,
                    b.getWidth(), b.getHeight(),
                    m, true);

                return b2;
            } catch (final Throwable e) {

            }
        }

        return null;
    }

    /**
     * Returns {width, height} clamped between minW and maxW/maxH, keeping the aspect ratio where
     * possible. On a 1080x2244 usable screen at density 3, minW is 180, maxW 540 and maxH 1122.
     * Ratios between 1/3 and about 6.23 scale proportionally; beyond that the result is fixed at
     * 180x1122 or 540x180.
     */
    private static int[] computeTargetSize(int width, int height) {
        // The minimum side should be at least 60.
        int minW = Math.max(minDimension, 60);

        // MaxWidth and MaxHeight should be at least the minimum side
        int maxW = Math.max(minW, Math.min(screenWidth / 2, 4096));
        int maxH = Math.max(maxW, Math.max(minW, Math.min(usableScreenHeight / 2, 4096)));

        int[] targetSize = new int[2];

        float ratio = 1.0f * height / width;
        float minRatio = 1.0f * minW / maxW;
        float maxRatio = 1.0f * maxH / minW;

        if (minRatio <= ratio && maxRatio >= ratio) {
            // Aspect ratio is within range: scale to fit the bounds.
            if (height > width) {
                if (width < minW) {
                    targetSize[0] = minW;
                    targetSize[1] = (int) ((1.0f * minW / width) * height);
                } else if (width > maxW) {
                    // Scaled by the tighter bound, so neither side passes its maximum.
                    float scale = Math.min(1.0f * maxW / width, 1.0f * maxH / height);
                    targetSize[0] = (int) (width * scale);
                    targetSize[1] = (int) (height * scale);
                } else if (height > maxH) {
                    targetSize[0] = (int) (width * 1.0f * maxH / height);
                    targetSize[1] = maxH;
                } else {
                    targetSize[0] = width;
                    targetSize[1] = height;
                }
            } else {
                if (height < minW) {
                    targetSize[0] = (int) ((1.0f * minW / height) * width);
                    targetSize[1] = minW;
                } else if (height > maxH) {
                    // For example, 4000x3000 lands here because 3000 exceeds maxH, and becomes
                    // 540x405.
                    targetSize[0] = maxW;
                    targetSize[1] = (int) (height * 1.0f * maxW / width);
                } else if (width > maxW) {
                    targetSize[0] = maxW;
                    targetSize[1] = (int) (height * 1.0f * maxW / width);
                } else {
                    targetSize[0] = width;
                    targetSize[1] = height;
                }
            }
        } else if (ratio > maxRatio) {
            // Extremely tall image.
            targetSize[0] = minW;
            targetSize[1] = maxH;
        } else {
            // Extremely wide image.
            targetSize[0] = maxW;
            targetSize[1] = minW;
        }

        return targetSize;
    }

    /**
     * options must already hold decoded bounds. outMimeType picks the format, with jpg for an
     * unrecognized or empty type, and outWidth and outHeight feed the target size.
     */
    public static String compressImageFile(String path, String saveTo, BitmapFactory.Options options) {
        String extension = "jpg";
        if (!TextUtils.isEmpty(options.outMimeType)) {
            if (options.outMimeType.contains("gif") || options.outMimeType.contains("GIF")) {
                extension = "gif";
            } else if (options.outMimeType.contains("png") || options.outMimeType.contains("PNG")) {
                extension = "png";
            } else {
                extension = "jpg";
            }
        }

        int angle = ImageUtils.getExifRotation(path);
        return saveCompressed(path, angle, options.outWidth, options.outHeight, extension, saveTo);
    }

    private static String saveCompressed(String path, int rotation, int width, int height, String extension, String saveTo) {
        if (TextUtils.equals(extension, "gif")) {
            return path;
        }

        if (TextUtils.isEmpty(saveTo)) {
            return path;
        }

        File targetFile = new File(saveTo);
        if (targetFile.exists()) {
            return saveTo;
        }

        FileOutputStream out = null;
        try {
            Bitmap bitmap = decodeSampledBitmap(path, screenWidth, usableScreenHeight, rotation);

            int[] targetSize;
            // The bounds describe the unrotated file, so for 90 or 270 degrees width and height
            // are swapped to match the rotated bitmap.
            if (90 != rotation && 270 != rotation) {
                targetSize = computeTargetSize(width, height);
            } else {
                targetSize = computeTargetSize(height, width);
            }

            Bitmap newBitmap = ImageUtils.scaleBitmap(bitmap, targetSize[0], targetSize[1]);
            if (newBitmap != null && newBitmap != bitmap) {
                bitmap.recycle();
            }

            if (newBitmap == null) {
                return path;
            }

            out = new FileOutputStream(saveTo);
            if (TextUtils.equals(extension, "jpg")) {
                // Quality 100 for JPEG; PNG is lossless and ignores the quality value.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if (TextUtils.equals(extension, "png")) {
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            newBitmap.recycle();
        } catch (FileNotFoundException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException ignored) {
                }
            }

            return path;
        } catch (Throwable throwable) {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException ignored) {
                }
            }

            return path;
        }

        // Reached only after a successful write, when out has been opened.
        try {
            out.close();
        } catch (final IOException ignored) {
        }

        return saveTo;
    }
}
