package com.pelmerio.globallib.util;

public class BitmapUtils {
    /**
     * Fits srcWidth x srcHeight into the bounds, keeping the aspect ratio, and returns {width,
     * height}. A bound of 0 sets no limit on that side, so at least one bound must be above 0. For
     * example, 200x50 in 100x100 gives 100x25, and in 0x20 gives 80x20.
     */
    public static int[] getScaledSize(int srcWidth, int srcHeight, int boundWidth, int boundHeight) {
        float scale = Float.MAX_VALUE;

        if (boundWidth > 0) {
            scale = (float) boundWidth / srcWidth;
        }
        if (boundHeight > 0) {
            scale = Math.min(scale, (float) boundHeight / srcHeight);
        }
        return new int[]{Math.round(srcWidth * scale), Math.round(srcHeight * scale)};
    }
}
