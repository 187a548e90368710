/*
 * Drives MainActivity under Robolectric on a written 40x30 red-and-blue photo. The test checks
 * that the photo is shown at full width with both halves intact. It then checks that each main
 * button opens its tagged screen in a visible container and that back removes it. Finally, after
 * all four screens have been opened and closed, the bitmap must be the same object that was first
 * shown.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensThePhotoAndEachScreen() throws Exception {
        MainActivity activity = AppTestSupport.start(AppTestSupport.writePhoto(40, 30, 0xFFFF0000, 0xFF0000FF));
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // x=5 is in the left half and x=35 in the right, both well away from the colour change at
        // column 20.
        assertEquals(0xFFFF0000, shown.getPixel(5, 15));
        assertEquals(0xFF0000FF, shown.getPixel(35, 15));

        int[] buttons = {R.id.button_main_crop, R.id.button_main_effects, R.id.button_main_stickers, R.id.button_main_text};
        String[] tags = {"crop", "effects", "stickers", "text"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            AppTestSupport.idle();
            // The fragment must exist and have a view; a missing tag fails with a
            // NullPointerException rather than an assertion message.
            assertNotNull(tags[i], activity.getSupportFragmentManager().findFragmentByTag(tags[i]).getView());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_container).getVisibility());
            activity.onBackPressed();
            AppTestSupport.idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }
        // Identity, not equality: opening screens and backing out must not replace the bitmap.
        assertTrue(activity.getPhoto() == shown);
    }
}
