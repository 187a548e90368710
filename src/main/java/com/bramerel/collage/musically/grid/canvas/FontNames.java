package com.bramerel.collage.musically.grid.canvas;

/** The fonts in the assets' fonts folder. */
public class FontNames {
    public static final String[] NAMES = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};
}
