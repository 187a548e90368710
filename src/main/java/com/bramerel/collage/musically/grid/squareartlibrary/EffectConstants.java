package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;

import emoji.background.photo.editor.R;

/**
 * The art of the effects screen. Index 0 of every array is "none". Filter 1 is grayscale, 2
 * sepia, 3 to 33 the other filters and 34 on the light filters.
 */
public class EffectConstants {
    public static final int BLEND_MULTIPLY = 1;
    public static final int BLEND_OVERLAY = 2;

    public static int[] filterThumbs = {R.drawable.effect_none, R.drawable.filter_1, R.drawable.filter_2,
            R.drawable.filter_3, R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6,
            R.drawable.filter_7, R.drawable.filter_8, R.drawable.filter_9, R.drawable.filter_10,
            R.drawable.filter_11, R.drawable.filter_12, R.drawable.filter_13, R.drawable.filter_14,
            R.drawable.filter_15, R.drawable.filter_16, R.drawable.filter_17, R.drawable.filter_18,
            R.drawable.filter_19, R.drawable.filter_20, R.drawable.filter_21, R.drawable.filter_22,
            R.drawable.filter_23, R.drawable.filter_24, R.drawable.filter_25, R.drawable.filter_26,
            R.drawable.filter_27, R.drawable.filter_28, R.drawable.filter_29, R.drawable.filter_30,
            R.drawable.filter_31, R.drawable.filter_32, R.drawable.filter_33, R.drawable.filter_34,
            R.drawable.filter_35};
    public static int[] borders = {R.drawable.effect_none, R.drawable.border_1, R.drawable.border_2, R.drawable.border_3};
    public static int[] borderThumbs = {R.drawable.effect_none, R.drawable.border_thumb_1, R.drawable.border_thumb_2, R.drawable.border_thumb_3};
    public static int[] overlays = {R.drawable.effect_none, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3};
    public static int[] overlayThumbs = {R.drawable.effect_none, R.drawable.overlay_thumb_1, R.drawable.overlay_thumb_2, R.drawable.overlay_thumb_3};
    public static int[] textures = {R.drawable.effect_none, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    public static int[] textureThumbs = textures;
    /** One blend mode per texture; 0 is screen. */
    public static int[] textureModes = {0, BLEND_MULTIPLY, BLEND_OVERLAY, 0};

    /** Whether the locked items are bought. */
    public static boolean unlocked = false;

    public static long getMemorySize() {
        return Runtime.getRuntime().maxMemory();
    }

    /** Nothing of the effects is kept between screens, so there is nothing to release. */
    public static void releaseResources(Context context) {
    }

    public interface SaveListener {
        void onReady();
    }

    public interface ModeListener {
        void onReady();
    }

    public interface PurchaseListener {
        void onBuyRequested();
    }
}
