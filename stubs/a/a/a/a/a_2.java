/*
 * Stand-in for the blur library behind BlurHelper: a box blur over the pixels, done in Java.
 */
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {
    /**
     * Blurs the mutable bitmap in place with the settings' size and radius, and returns it.
     */
    public static Bitmap a(Context context, Bitmap bitmap, b_2 settings) {
        final int[] pixels = new int[settings.a * settings.b];
        final int[] turned = new int[pixels.length];
        bitmap.getPixels(pixels, 0, settings.a, 0, 0, settings.a, settings.b);
        // Each pass blurs the rows and writes them as columns, so two passes blur both ways.
        blurRows(pixels, turned, settings.a, settings.b, settings.c);
        blurRows(turned, pixels, settings.b, settings.a, settings.c);
        bitmap.setPixels(pixels, 0, settings.a, 0, 0, settings.a, settings.b);
        return bitmap;
    }

    /** Averages each pixel of a row with radius neighbours on each side (edges repeat). */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        final int size = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            final int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                final int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                final int add = in[row + Math.min(x + radius + 1, width - 1)];
                final int drop = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }
}
