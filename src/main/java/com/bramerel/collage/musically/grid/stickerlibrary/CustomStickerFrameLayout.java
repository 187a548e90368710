/*
 * Routes touches on a frame of sticker children to the child whose hitScore at the touch-down
 * point is highest, then forwards that gesture's move and up events only to that child.
 * activeSticker and selectedIndex hold the chosen child for one gesture: ACTION_DOWN sets them and
 * ACTION_UP clears them, so move and pointer-up events have no target unless a down hit a sticker
 * first. Every child must be a StickerView, because each one is cast without a check.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.StickerView;

public class CustomStickerFrameLayout extends FrameLayout {

  StickerView activeSticker = null;
  int selectedIndex = -1;

  public CustomStickerFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Returns the index of the child with the highest hitScore, or -1 when there are no children or
   * no score is above -1. On a tie the lower index wins because the test is strict; for scores
   * 0.2, 0.5, 0.5 the result is 1.
   */
  private int findStickerAt(float x, float y) {
    int selected = -1;
    if (getChildCount() > 0) {
      float bestScore = -1f;
      for (int i = 0; i < getChildCount(); i++) {
        StickerView v = (StickerView) getChildAt(i);
        float score = v.hitScore(x, y);
        if (score > bestScore) {
          selected = i;
          bestScore = score;
        }
      }
    }
    return selected;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Masking drops the pointer index bits, so ACTION_POINTER_UP matches whichever finger
    // lifted.
    int action = event.getAction() & MotionEvent.ACTION_MASK;

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        float x = event.getX();
        float y = event.getY();
        selectedIndex = findStickerAt(x, y);
        // Stickers other than the hit one are deselected, and the down position is stored before
        // the event is dispatched, so the sticker has its anchor before it handles the down.
        if (selectedIndex >= 0) {
          if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
              if (i != selectedIndex)
                ((StickerView) getChildAt(i)).setDecorateViewSelected(false);
            }
          }
          activeSticker = (StickerView) getChildAt(selectedIndex);
          activeSticker.setDownPosition(x, y);
          activeSticker.dispatchTouchEvent(event);
        }
        Log.e("StickerFrameLayout", "p = " + event.getPointerCount());
        break;

      case MotionEvent.ACTION_UP:
        if (activeSticker != null) {
          activeSticker.dispatchTouchEvent(event);
        }
        activeSticker = null;
        selectedIndex = -1;
        break;

      case MotionEvent.ACTION_POINTER_UP:
        if (activeSticker != null) {
          activeSticker.dispatchTouchEvent(event);
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (activeSticker != null) {
          activeSticker.dispatchTouchEvent(event);
        }
        break;

    }
    // Returns true only while a sticker was hit. A miss on ACTION_DOWN returns false, so Android
    // sends the rest of that gesture elsewhere; after ACTION_UP the index is already reset to -1.
    return selectedIndex >= 0;
  }

}
