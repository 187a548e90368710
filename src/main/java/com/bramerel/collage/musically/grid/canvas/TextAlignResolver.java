package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Paint;

/** The text screen's alignment index of a paint: 0 left, 1 centre, 2 right. */
public class TextAlignResolver {
    public static int resolve(Paint paint) {
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            return 1;
        }
        if (paint.getTextAlign() == Paint.Align.RIGHT) {
            return 2;
        }
        return 0;
    }
}
