package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes photos from files, sampled down by powers of two until they fit the display.
 */
public class BitmapLoader {

    /**
     * The longer side of the display in pixels.
     */
    public static int getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns null when the file can't be decoded. sampleOut[0] gets the sample size used and
     * heightOut[0] the decoded height.
     */
    public static Bitmap decodeBitmap(String path, int displaySize, int[] sampleOut, int[] heightOut) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > displaySize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        sampleOut[0] = sampleSize;
        heightOut[0] = bitmap.getHeight();
        return bitmap;
    }
}
