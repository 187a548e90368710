/*
 * Holds the built-in sticker drawables as eleven rows of four resource ids each, read as
 * presets[group][sticker]. The row order is the order of the fixed navigation entries, so adding,
 * removing or moving a row must be matched there. Nothing here builds StickerData or tracks
 * selection; callers turn the ids into grid items.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import emoji.background.photo.editor.R;

/**
 * The stickers that ship, one group for each fixed navigation entry, in the same order.
 */
public class StickerPresets {
  /**
   * static final fixes only the outer reference: the rows are plain arrays that any caller can
   * overwrite, which changes the stickers for every later reader. Use presets.length and
   * presets[g].length rather than the counts 11 and 4.
   */
  public static final int[][] presets = {
      {R.drawable.sticker_accessory_1, R.drawable.sticker_accessory_2,
          R.drawable.sticker_accessory_3, R.drawable.sticker_accessory_4},
      {R.drawable.sticker_cat_face_1, R.drawable.sticker_cat_face_2,
          R.drawable.sticker_cat_face_3, R.drawable.sticker_cat_face_4},
      {R.drawable.sticker_dog_face_1, R.drawable.sticker_dog_face_2,
          R.drawable.sticker_dog_face_3, R.drawable.sticker_dog_face_4},
      {R.drawable.sticker_emoji_1, R.drawable.sticker_emoji_2,
          R.drawable.sticker_emoji_3, R.drawable.sticker_emoji_4},
      {R.drawable.sticker_monster_1, R.drawable.sticker_monster_2,
          R.drawable.sticker_monster_3, R.drawable.sticker_monster_4},
      {R.drawable.sticker_glasses_1, R.drawable.sticker_glasses_2,
          R.drawable.sticker_glasses_3, R.drawable.sticker_glasses_4},
      {R.drawable.sticker_hat_1, R.drawable.sticker_hat_2,
          R.drawable.sticker_hat_3, R.drawable.sticker_hat_4},
      {R.drawable.sticker_flower_crown_1, R.drawable.sticker_flower_crown_2,
          R.drawable.sticker_flower_crown_3, R.drawable.sticker_flower_crown_4},
      {R.drawable.sticker_rainbow_1, R.drawable.sticker_rainbow_2,
          R.drawable.sticker_rainbow_3, R.drawable.sticker_rainbow_4},
      {R.drawable.sticker_text_1, R.drawable.sticker_text_2,
          R.drawable.sticker_text_3, R.drawable.sticker_text_4},
      {R.drawable.sticker_others_1, R.drawable.sticker_others_2,
          R.drawable.sticker_others_3, R.drawable.sticker_others_4}
  };
}
