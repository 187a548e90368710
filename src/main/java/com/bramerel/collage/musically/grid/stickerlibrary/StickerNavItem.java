package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One entry of the sticker navigation list: a group's title and icon, and whether it is marked new.
 * The id (101 and up for the fixed entries) names the entry; nothing reads it back.
 */
public class StickerNavItem {
  public String title;
  public int iconRes;
  public boolean isNew;

  public StickerNavItem(String title, int iconRes, int id) {
    this.title = title;
    this.iconRes = iconRes;
  }
}
