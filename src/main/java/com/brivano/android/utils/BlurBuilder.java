package com.brivano.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Makes a blurred copy of what a laid-out view currently shows, for use as a soft background.
 */
public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.25f;
    private static final int BLUR_RADIUS = 3;

    public static Bitmap blur(View v) {
        int width = Math.max(1, v.getWidth());
        int height = Math.max(1, v.getHeight());
        Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screenshot));

        // The blur runs on a shrunken copy: cheaper, and the view's scaling smooths it further.
        int w = Math.max(1, Math.round(width * BITMAP_SCALE));
        int h = Math.max(1, Math.round(height * BITMAP_SCALE));
        Bitmap small = Bitmap.createScaledBitmap(screenshot, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxBlur(boxBlur(pixels, w, h, w, 1), h, w, 1, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours along one direction: rows when lines
     * start a row apart and neighbours are 1 apart, columns the other way round.
     */
    private static int[] boxBlur(int[] in, int lineLength, int lines, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < lineLength; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(lineLength - 1, i + BLUR_RADIUS); k++) {
                    int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        return out;
    }
}
