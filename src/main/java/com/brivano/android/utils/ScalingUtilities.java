package com.brivano.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales bitmaps to a target box, either fitting the whole picture inside it or cropping the
 * centre of the picture to fill it.
 */
public class ScalingUtilities {

    /**
     * FIT keeps the whole picture and its proportions inside the box, so one side may come out
     * shorter. CROP fills the box exactly and cuts off the overhanging sides around the centre.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();
        float srcAspect = (float) srcWidth / srcHeight;
        float dstAspect = (float) dstWidth / dstHeight;

        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        if (scalingLogic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int cropWidth = (int) (srcHeight * dstAspect);
                int left = (srcWidth - cropWidth) / 2;
                srcRect.set(left, 0, left + cropWidth, srcHeight);
            } else {
                int cropHeight = (int) (srcWidth / dstAspect);
                int top = (srcHeight - cropHeight) / 2;
                srcRect.set(0, top, srcWidth, top + cropHeight);
            }
        } else if (srcAspect > dstAspect) {
            dstRect.set(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
        } else {
            dstRect.set(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
        }

        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
