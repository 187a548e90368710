/*
 * Tests the text screen of MainActivity on a 160x240 photo. Two-line text with a new alignment,
 * colour and font must change photo pixels only inside the box given by the fragment's TextItem,
 * and in both lines. OK on empty text must show a toast and change nothing. A styled TextItem must
 * come back intact after a Bundle passes through a Parcel. The align button must cycle through the
 * three alignments. The UI tests call openText first because it sets activity.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.GridView;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class TextLibFragmentTest {
    MainActivity activity;

    /**
     * Opens the screen as a user would, by clicking the main text button and running the looper,
     * then finds the fragment by its tag.
     */
    TextLibFragment openText() throws Exception {
        activity = AppTestSupport.start(AppTestSupport.writePhoto(160, 240, 0xFF202080, 0xFF208020));
        activity.findViewById(R.id.button_main_text).performClick();
        AppTestSupport.idle();
        return (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag("text");
    }

    @Test
    public void typedTextIsDrawnOnThePhoto() throws Exception {
        TextLibFragment text = openText();
        Bitmap before = activity.getPhoto();
        text.textEditor.setText("Hello\nHi");
        // The first click changes the alignment to CENTER, as the last test shows.
        text.alignButton.performClick();
        activity.findViewById(R.id.text_lib_color).performClick();
        ((GridView) activity.findViewById(R.id.gridViewColor)).performItemClick(null, 3, 3);
        activity.findViewById(R.id.text_lib_font).performClick();
        ((GridView) activity.findViewById(R.id.gridview_font)).performItemClick(null, 1, 1);
        activity.findViewById(R.id.text_lib_ok).performClick();
        AppTestSupport.idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text"));
        Bitmap after = activity.getPhoto();
        // The first baseline in the photo, the text's height and line spacing there, and the box
        // that starts at x, as wide as the wider line.
        float scale = after.getWidth() / (float) activity.getResources().getDisplayMetrics().widthPixels;
        // y is mapped by the height ratio instead, so the first baseline lands in photo rows.
        float baseline = text.textItem.y * after.getHeight() / activity.getResources().getDisplayMetrics().heightPixels;
        float size = text.textItem.paint.getTextSize() * scale;
        float spacing = text.textItem.paint.getFontSpacing() * scale;
        float left = text.textItem.x * scale;
        float right = left + text.textItem.paint.measureText("Hello") * scale;
        int[] changed = new int[2];
        for (int y = 0; y < after.getHeight(); y++) {
            for (int x = 0; x < after.getWidth(); x++) {
                if (after.getPixel(x, y) != before.getPixel(x, y)) {
                    // A changed row up to a third of the text size below the first baseline, plus
                    // 2 pixels of slack, counts toward the first line; any lower row counts toward
                    // the second.
                    changed[y < baseline + size / 3 + 2 ? 0 : 1]++;
                    // Changed rows must lie between one text height above the first baseline and
                    // one line spacing plus a third of the size below it, which covers both lines.
                    assertTrue("row " + y, y > baseline - size - 2 && y < baseline + spacing + size / 3 + 2);
                    // Columns must fall within the width of the wider line, Hello, give or take 2
                    // pixels.
                    assertTrue("column " + x, x > left - 2 && x < right + 2);
                }
            }
        }
        // More than 20 changed pixels in each half shows that both lines were drawn.
        assertTrue(changed[0] > 20 && changed[1] > 20);
    }

    @Test
    public void okWithoutTextAsksForTextAndHandsNothingOn() throws Exception {
        TextLibFragment text = openText();
        Bitmap before = activity.getPhoto();
        text.textEditor.setText("x");
        // Typing and then deleting makes the text one that was set once; OK must still treat it as
        // empty.
        text.textEditor.setText("");
        activity.findViewById(R.id.text_lib_ok).performClick();
        AppTestSupport.idle();

        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        // assertSame: the photo must remain the same bitmap object, not merely have the same
        // pixels.
        assertSame(before, activity.getPhoto());
        // The screen stays open so the user can type.
        assertSame(text, activity.getSupportFragmentManager().findFragmentByTag("text"));
    }

    @Test
    public void textItemSurvivesABundle() {
        // 30 is the text size, as the getTextSize assertion below checks.
        TextItem item = new TextItem(30);
        item.resolveTextColor(0xFFF44336);
        item.paint.setAlpha(100);
        item.setBackgroundColor(0xFF2196F3);
        item.setBackgroundOpacity(80);
        item.applyFont(FontNames.NAMES[2], RuntimeEnvironment.getApplication());
        item.paint.setTextAlign(Paint.Align.RIGHT);
        item.x = 12;
        item.y = 34;
        item.text = "Hi";
        Bundle bundle = new Bundle();
        bundle.putSerializable("text_data", item);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back forces real serialisation; a Bundle
        // that is never parcelled can keep handing back the same object.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TextItem copy = (TextItem) parcel.readBundle(TextItem.class.getClassLoader()).getSerializable("text_data");

        // The alpha set on the paint after the colour survives together with the colour's RGB.
        assertEquals(Color.argb(100, 0xF4, 0x43, 0x36), copy.paint.getColor());
        assertEquals(30f, copy.paint.getTextSize(), 0);
        // Background opacity 80 becomes the alpha of the background colour.
        assertEquals(Color.argb(80, 0x21, 0x96, 0xF3), copy.getBackgroundColor());
        assertEquals(FontNames.NAMES[2], copy.getFontName());
        // RIGHT resolves to 2.
        assertEquals(2, TextAlignResolver.resolve(copy.paint));
        assertEquals(12f, copy.x, 0);
        assertEquals(34f, copy.y, 0);
        assertEquals("Hi", copy.text);
    }

    @Test
    public void alignButtonCyclesLeftCentreRight() throws Exception {
        TextLibFragment text = openText();
        // Three clicks lead back to LEFT, so the cycle is three steps long.
        for (Paint.Align align : new Paint.Align[] {Paint.Align.CENTER, Paint.Align.RIGHT, Paint.Align.LEFT}) {
            text.alignButton.performClick();
            assertEquals(align, text.textItem.paint.getTextAlign());
        }
    }
}
