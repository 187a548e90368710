package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The light filters that follow the 34 colour filters (filterIndex 34 is light filter 0). Each
 * one is drawn over the mutable bitmap in place.
 */
public class LightFilterHelper {

    /**
     * The lights are drawn, not loaded, so nothing is kept from the context.
     */
    public LightFilterHelper(final Context context) {
    }

    /**
     * 0 is a warm glow spreading from the upper left, 1 (the last one EffectConstants lists) a
     * soft white haze falling from the top.
     */
    public void applyFilter(final Bitmap bitmap, final int index) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        if (index == 0) {
            paint.setShader(new RadialGradient(width * 0.25f, height * 0.25f, Math.max(width, height),
                    0xFFFF9A30, 0x00FF9A30, Shader.TileMode.CLAMP));
        }
        else {
            paint.setShader(new LinearGradient(0, 0, 0, height, 0xB0FFFFFF, 0x30E0F0FF, Shader.TileMode.CLAMP));
        }
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
    }
}
