package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery: its drawable, whether it is picked (selection 1) or not (0), and
 * whether it is locked.
 */
public class StickerData {
  public int drawable;
  public int selection = 0;
  public boolean locked = false;

  public StickerData(int drawable) {
    this.drawable = drawable;
  }
}
