/*
 * Makes a blurred, downscaled copy of a bitmap and keeps the downscaled bitmap and the last result
 * in fields so they can be reused. blur shrinks the source to about 40% with even dimensions,
 * copies or redraws that into blurred, and then, when a context is given, replaces blurred with
 * what a_2.a returns for the bitmap, its size and the radius. The instance owns both cached
 * bitmaps: a new source recycles the old scaled one, and recycle frees both. cropBitmap and
 * scaleBitmap are static helpers that draw a bitmap into a new ARGB_8888 bitmap.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

public class BlurHelper {
    Bitmap blurred;
    Bitmap scaled;
    Matrix matrix = new Matrix();
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final String TAG = "a";
    int lastRadius = -1;

    public BlurHelper() {

    }


    /**
     * Drawing at (-fromX, -fromY) moves the pixel at (fromX, fromY) to the new bitmap's origin.
     * Any part of the width by height area that the source does not cover keeps the new bitmap's
     * initial pixels.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int fromX, int fromY, int width, int height, boolean filter) {
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint p = new Paint();

        p.setFilterBitmap(filter);


        canvas.drawBitmap(bitmap, -fromX, -fromY, p);
        return ret;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean filter) {
        Matrix matrix = new Matrix();
        // Each axis gets its own factor, so the aspect ratio can change. For example, 200x100
        // scaled to 100x100 uses factors 0.5 and 1.0.
        matrix.setScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());

        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint p = new Paint();

        p.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, matrix, p);
        return ret;
    }


    public Bitmap blur(Context context, Bitmap source, int radius) {
        // isNew is true unless the caller passes back the exact bitmap object held in scaled.
        boolean isNew = scaled != source;
        // Any radius below 2 is raised to 2, so 0 and 1 give the same result as 2.
        if (radius <= 2) radius = 2;
        // The early return needs the same radius, an existing result, and a source that is the
        // same object as scaled.
        if (lastRadius == radius && blurred != null && scaled == source) return blurred;
        if (scaled == null || scaled != source) {
            if (scaled != null) scaled.recycle();
            // downscale to 40% with even dimensions before blurring
            int width = Math.round(source.getWidth() * 0.4f);
            int height = Math.round(source.getHeight() * 0.4f);
            // The rounded size is bumped to even. A 103-pixel side gives round(41.2) = 41, which
            // becomes 42. A 1-pixel side rounds to 0, stays 0 here, and becomes 2 on the next
            // lines.
            if (width % 2 == 1) width += 1;
            if (height % 2 == 1) height += 1;
            if (width <= 0) width = 2;
            if (height <= 0) height = 2;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = true;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                if (source != null && !source.isRecycled()) {
                    scaled = scaleBitmap(source, width, height, false);
                }
            } else {
                if (source != null && !source.isRecycled()) {
                    scaled = Bitmap.createScaledBitmap(source, width, height, false);
                }
            }
        }
        // This is reached with scaled still null when the source was recycled and no earlier
        // scaled bitmap exists.
        if (scaled == null) return null;
        // For the same source with a live result, the scaled pixels are redrawn into the existing
        // blurred bitmap, which reuses its memory instead of allocating a new copy.
        if (blurred == null || blurred.isRecycled() || isNew) {
            blurred = scaled.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            new Canvas(blurred).drawBitmap(scaled, 0, 0, paint);
        }
        // Without a context, the unblurred downscaled copy is returned and cached with this
        // radius.
        if (context != null) {
            a.a.a.a.b_2 params = new a.a.a.a.b_2();
            params.a = blurred.getWidth();
            params.b = blurred.getHeight();
            params.c = radius;
            blurred = a.a.a.a.a_2.a(context, blurred, params);
        }
        lastRadius = radius;
        return blurred;
    }


    /**
     * Afterwards scaled is null, so the next blur rebuilds both bitmaps from its source.
     */
    public void recycle() {
        if (blurred != null) blurred.recycle();
        blurred = null;
        if (scaled != null) scaled.recycle();
        scaled = null;
    }

    public int getLastRadius() {
        return lastRadius;
    }

}
