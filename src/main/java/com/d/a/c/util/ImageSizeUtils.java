package com.d.a.c.util;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

/**
 * Provides calculations with {@linkplain ImageSize sizes}, {@linkplain ViewScaleType scales}, sample sizes
 */
public final class ImageSizeUtils {

    /**
     * Defines target size for image from the view size, its layout size and its max size fields,
     * falling back to the given max size and then to the display size
     *
     * @param targetView     View which will display the image
     * @param maxImageWidth  Fallback width
     * @param maxImageHeight Fallback height
     * @return Target size for image
     */
    public static ImageSize createImageSize(ImageView targetView, int maxImageWidth, int maxImageHeight) {
        DisplayMetrics displayMetrics = targetView.getContext().getResources().getDisplayMetrics();

        int width;
        int height;
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        // With WRAP_CONTENT the view's current width is skipped, so the image size is not held to
        // whatever the view happens to measure now.
        if (params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = 0;
        } else {
            width = targetView.getWidth();
        }
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so they fall through. The
        // chain ends at the screen width, so only a positive value from one of the steps is kept.
        if (width <= 0 && params != null) width = params.width;
        if (width <= 0) width = getImageViewFieldValue(targetView, "mMaxWidth");
        if (width <= 0) width = maxImageWidth;
        if (width <= 0) width = displayMetrics.widthPixels;

        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = 0;
        } else {
            height = targetView.getHeight();
        }
        if (height <= 0 && params != null) height = params.height;
        if (height <= 0) height = getImageViewFieldValue(targetView, "mMaxHeight");
        if (height <= 0) height = maxImageHeight;
        if (height <= 0) height = displayMetrics.heightPixels;
        return new ImageSize(width, height);
    }

    /**
     * Get any value of {@link ImageView ImageView} by reflection
     *
     * @param imageView Object to read the field from
     * @param fieldName Name of an int field declared in {@link ImageView}
     * @return Field value if it is positive and less than {@link Integer#MAX_VALUE}, 0 otherwise
     */
    private static int getImageViewFieldValue(Object imageView, String fieldName) {
        int value = 0;
        try {
            // Any reflection failure, such as a missing field or denied access, is logged and
            // gives 0, so the caller moves on to the next fallback.
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(imageView);
            // Integer.MAX_VALUE is treated the same as unset, so it never becomes a target size.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return value;
    }

    /**
     * Computes approximately most suitable size of reduced image
     *
     * @param imageSize Original image size
     * @param maxSize Maximum size of reduced image
     * @param scaleType Type of image scaling
     * @param powerOf2Scale Whether the sample size must be a power of 2
     * @return Sample size
     */
    public static int computeSampleSize(ImageSize imageSize, ImageSize maxSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        final int srcWidth = imageSize.getWidth();
        final int srcHeight = imageSize.getHeight();
        final int targetWidth = maxSize.getWidth();
        final int targetHeight = maxSize.getHeight();

        // Integer division, so a zero target dimension throws ArithmeticException. For a 1000x600
        // source and a 300x300 target, widthScale is 3 and heightScale is 2.
        final int widthScale = srcWidth / targetWidth;
        final int heightScale = srcHeight / targetHeight;

        int scale = 1;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    // Keeps doubling while either halved side still reaches the target. For
                    // 1000x600 to 300x300, 500x300 passes and 250x150 stops, so the scale is 2.
                    for (int width = srcWidth / 2, height = srcHeight / 2; (width >= targetWidth
                            || height >= targetHeight); width /= 2, height /= 2) {
                        scale *= 2;
                    }
                } else {
                    // Uses the larger ratio so both sides fit: max(3, 2) = 3.
                    scale = Math.max(widthScale, heightScale);
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    // Both halved sides must still reach the target, so the crop area is never
                    // undersampled.
                    for (int width = srcWidth / 2, height = srcHeight / 2; (width >= targetWidth
                            && height >= targetHeight); width /= 2, height /= 2) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(widthScale, heightScale);
                }
                break;
        }
        // A source smaller than the target gives 0 from integer division. Here it is raised to 1,
        // the smallest valid sample size.
        if (scale < 1) scale = 1;
        return scale;
    }

    /**
     * Computes scale of image relative it's size
     *
     * @param imageSize Original image size
     * @param maxSize Maximum size of reduced image
     * @param scaleType Type of image scaling
     * @param powerOf2Scale Whether the image is scaled by powers of 2
     * @return Scale. If scale is less than 1 then image is scaling down, otherwise it is left as is.
     */
    public static float computeScaleRatio(ImageSize imageSize, ImageSize maxSize, ViewScaleType scaleType,
            boolean powerOf2Scale) {
        final int srcWidth = imageSize.getWidth();
        final int srcHeight = imageSize.getHeight();
        final int targetWidth = maxSize.getWidth();
        final int targetHeight = maxSize.getHeight();

        // For a 1000x600 source, a 300x300 target and FIT_INSIDE: ratioWidth is about 3.33 and
        // ratioHeight is 2. Width governs, so destHeight is about 180 and the method returns
        // 300/1000 = 0.3.
        final float ratioWidth = (float) srcWidth / targetWidth;
        final float ratioHeight = (float) srcHeight / targetHeight;

        int destWidth = targetWidth;
        int destHeight = targetHeight;
        if ((scaleType == ViewScaleType.FIT_INSIDE && ratioWidth >= ratioHeight)
                || (scaleType == ViewScaleType.CROP && ratioWidth < ratioHeight)) {
            destHeight = (int) (srcHeight / ratioWidth);
        } else {
            destWidth = (int) (srcWidth / ratioHeight);
        }

        // Without powerOf2Scale, a ratio is returned only when both sides shrink. With it, any
        // change to both sides is returned, which can give a ratio above 1.
        if ((!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight)
                || (powerOf2Scale && destWidth != srcWidth && destHeight != srcHeight)) {
            return (float) destWidth / srcWidth;
        }
        return 1;
    }
}
