/*
 * Robolectric tests cover StickerItem, which carries a sticker's matrix, an inverted matrix and a
 * drawable code or file path through a Parcel, and CustomStickerFrameLayout, which must route a
 * drag to the sticker under the finger and leave the others alone.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcel;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.canvas.StickerView;
import com.bramerel.collage.musically.grid.canvas.TransformMatrix;

import emoji.background.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerLayerTest {

    @Test
    public void stickerItemKeepsItsMatricesThroughAParcel() {
        StickerItem item = new StickerItem(R.drawable.sticker_emoji_1);
        item.posX = 7;
        // With the item at scale 6 and offset (10, 20), undoing a scale of 2 gives scale 3 and
        // offset (5, 10), which is the expected matrix.
        item.matrix.setScale(6, 6);
        item.matrix.postTranslate(10, 20);
        Matrix before = new Matrix();
        before.setScale(2, 2);
        item.updateInvertedMatrix(before);
        Matrix expected = new Matrix();
        expected.setScale(3, 3);
        expected.postTranslate(5, 10);
        assertEquals(expected, item.getInvertedMatrix());
        TransformMatrix inverted = item.getInvertedMatrix();
        // A null matrix keeps the current inverted matrix object instead of replacing it.
        item.updateInvertedMatrix(null);
        assertSame(inverted, item.getInvertedMatrix());

        StickerItem copy = pass(item);
        assertEquals(item.matrix, copy.matrix);
        assertEquals(expected, copy.getInvertedMatrix());
        assertEquals(7, copy.posX, 0);
        assertEquals(R.drawable.sticker_emoji_1, copy.getCode());
        // An item that never got an inverted matrix comes back from the parcel with none.
        assertNull(pass(new StickerItem("/a.png")).getInvertedMatrix());

        // copyFrom takes the path of an item built from a file and sets the code back to 0.
        copy.copyFrom(new StickerItem("/a.png"));
        assertEquals("/a.png", copy.getPath());
        assertEquals(0, copy.getCode());
    }

    StickerItem pass(StickerItem item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel so that the read starts at the first value written.
        parcel.setDataPosition(0);
        return (StickerItem) StickerItem.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void theLayerMovesTheStickerUnderTheFinger() throws Exception {
        MainActivity activity = AppTestSupport.start(AppTestSupport.writePhoto(60, 40, Color.RED, Color.BLUE));
        CustomStickerFrameLayout layer = (CustomStickerFrameLayout) activity.findViewById(R.id.sticker_layer);
        StickerItem left = new StickerItem(R.drawable.sticker_emoji_1);
        StickerItem right = new StickerItem(R.drawable.sticker_monster_2);
        layer.addView(new StickerView(activity, left));
        layer.addView(new StickerView(activity, right));
        AppTestSupport.idle();
        // Both start centred; the right one overlaps the left one's right part.
        right.matrix.postTranslate(40, 0);
        Matrix leftBefore = new Matrix(left.matrix);
        Matrix rightAfter = new Matrix(right.matrix);
        rightAfter.postTranslate(10, 20);
        float x = layer.getWidth() / 2f + 40;
        float y = layer.getHeight() / 2f;

        // Moves of (4, 5) and then (10, 20) from the down point must add up to a single (10, 20)
        // shift of the right sticker only.
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        touch(layer, MotionEvent.ACTION_MOVE, x + 4, y + 5);
        touch(layer, MotionEvent.ACTION_MOVE, x + 10, y + 20);
        touch(layer, MotionEvent.ACTION_UP, x + 10, y + 20);
        assertEquals(rightAfter, right.matrix);
        assertEquals(leftBefore, left.matrix);
        // A touch at (1, 1) lands on no sticker, so the layer does not consume it.
        assertFalse(touch(layer, MotionEvent.ACTION_DOWN, 1, 1));
    }

    boolean touch(CustomStickerFrameLayout layer, int action, float x, float y) {
        return layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
