package com.bramerel.collage.musically.grid.catalog;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerNavItem;

/**
 * Sticker packs beyond the presets. None ship, so both lists are null.
 */
public class StickerCatalog {

  /** The drawables of each extra group, or null when there are none. */
  public static int[][] getGroupIds() {
    return null;
  }

  /** The navigation entries of the extra groups, or null when there are none. */
  public static StickerNavItem[] getNavItems(Context context) {
    return null;
  }
}
