package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class TiltShiftRenderer {
    /**
     * The sharp part's half height (LINEAR) or radius (RADIAL), as a share of the image's shorter
     * side. The blur fades in over as much again beyond it.
     */
    static final float FOCUS_SIZE = 0.15f;

    /**
     * Draws blurred, stretched to width x height, over the canvas everywhere but the focus of
     * curve, so the sharp image already on the canvas shows there.
     */
    public static void draw(Canvas canvas, Bitmap blurred, int width, int height, CurveData curve) {
        final BitmapShader image = new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Matrix matrix = new Matrix();
        matrix.setScale(width / (float) blurred.getWidth(), height / (float) blurred.getHeight());
        image.setLocalMatrix(matrix);
        final float x = curve.getPoints().x * width;
        final float y = curve.getPoints().y * height;
        final float outer = 2 * FOCUS_SIZE * Math.min(width, height);
        final Shader mask;
        if (curve.mode == CurveData.CurveMode.RADIAL) {
            mask = new RadialGradient(x, y, outer, new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                    new float[] {0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        } else {
            mask = new LinearGradient(0.0f, y - outer, 0.0f, y + outer,
                    new int[] {Color.BLACK, Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                    new float[] {0.0f, 0.25f, 0.75f, 1.0f}, Shader.TileMode.CLAMP);
        }
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The mask's alpha decides how much of the blurred image covers each pixel.
        paint.setShader(new ComposeShader(mask, image, PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
    }
}
