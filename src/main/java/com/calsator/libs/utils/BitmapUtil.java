/*
 * Resizes a bitmap to a target width and height through a scaling Matrix.
 */
package com.calsator.libs.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * 把srcW*srcH的图缩放到dstW*dstH；dstH不是正数(WRAP_CONTENT/MATCH_PARENT)时按宽等比缩放
     */
    public static Bitmap scaleBitmap(Bitmap src, int srcW, int srcH, int dstW, int dstH) {
        // Missing bitmap or non-positive sizes return the input unchanged.
        if (src == null || srcW <= 0 || srcH <= 0 || dstW <= 0) {
            return src;
        }
        float scaleX = (float) dstW / srcW;
        // Example: 200x100 to dstW 400 with dstH -2 scales both axes by 2.0, giving 400x200.
        float scaleY = dstH > 0 ? (float) dstH / srcH : scaleX;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The crop is clamped to the real bitmap size, since createBitmap throws when the region
        // is larger than the bitmap.
        return Bitmap.createBitmap(src, 0, 0, Math.min(srcW, src.getWidth()), Math.min(srcH, src.getHeight()), matrix, true);
    }
}
