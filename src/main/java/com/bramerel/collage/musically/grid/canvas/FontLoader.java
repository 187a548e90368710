package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Typeface;

/** Loads a font from the assets' fonts folder. */
public class FontLoader {
    /** Returns null when the font can't be loaded. */
    public static Typeface load(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
