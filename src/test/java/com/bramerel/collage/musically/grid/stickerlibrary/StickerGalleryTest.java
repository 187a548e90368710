/*
 * Robolectric tests drive the sticker gallery from the main screen: a drawer lists the sticker
 * groups, a grid shows one group, and a header counts the picks against a limit of 12. slide()
 * advances the main looper and draws the window each frame, because the drawer only moves while it
 * is drawn. showGroup() opens the drawer when it is shut and picks a group, pick() spreads picks
 * over the groups, and tap() returns a cell's selection mark, whose visibility tells whether that
 * cell is picked.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.canvas.StickerView;

import emoji.background.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryTest {
    MainActivity activity;
    StickerGalleryFragment gallery;

    void openGallery() throws Exception {
        // Each call starts a new activity, so no picks or stickers carry over from another test.
        activity = AppTestSupport.start(AppTestSupport.writePhoto(60, 40, Color.RED, Color.BLUE));
        reopen();
    }

    /** Opens the gallery from the main screen and waits for its drawer to open by itself. */
    void reopen() {
        activity.findViewById(R.id.button_main_stickers).performClick();
        // The 600 ms covers the wait before the drawer opens by itself, and the frames after it
        // let the slide finish.
        slide(Duration.ofMillis(600));
        gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("stickers");
        assertTrue(gallery.drawer.isDrawerOpen(nav()));
    }

    ListView nav() {
        return (ListView) activity.findViewById(R.id.sticker_nav_drawer);
    }

    /** Chooses a group in the drawer, opening it by the menu button when it is closed. */
    void showGroup(int group) {
        if (!gallery.drawer.isDrawerOpen(nav())) {
            activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
            slide(Duration.ZERO);
        }
        // Drawer positions run one ahead of the group numbers, so group 0 is item 1.
        nav().performItemClick(null, group + 1, 0);
        slide(Duration.ZERO);
        // Choosing a group shuts the drawer, and the list is then invisible.
        assertEquals(View.INVISIBLE, nav().getVisibility());
    }

    /**
     * Waits for the given delay, then for the drawer to slide open or shut: the window is drawn
     * each frame, as a display would, since the slide moves as it draws.
     */
    void slide(Duration delay) {
        shadowOf(Looper.getMainLooper()).idleFor(delay);
        View window = activity.getWindow().getDecorView();
        // The bitmap only gives draw() a target the size of the window, and its pixels are never
        // read.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is about 960 ms of animation.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(frame);
        }
    }

    /** Picks the first count stickers, four from each group in turn. */
    void pick(int count) {
        for (int i = 0; i < count; i++) {
            // Picks 0 to 3 come from group 0, 4 to 7 from group 1 and so on, so pick(12) fills
            // groups 0 to 2 and stops with group 2 shown.
            if (i % 4 == 0) {
                showGroup(i / 4);
            }
            tap(i % 4);
        }
    }

    View tap(int cell) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        View view = grid.getChildAt(cell);
        // The cell is passed as both the position and the id.
        grid.performItemClick(view, cell, cell);
        return view.findViewById(R.id.image_view_item_selected);
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    @Test
    public void picksFromTwoGroupsGoOnThePhoto() throws Exception {
        openGallery();
        assertEquals("0/12 selected", header());
        showGroup(1);
        assertEquals(StickerPresets.presets[1][0], gallery.gridAdapter.data[0].drawable);
        tap(0);
        // Two picks in group 1 and one in group 3 give the 3 counted below.
        assertEquals(View.VISIBLE, tap(2).getVisibility());
        showGroup(3);
        tap(1);
        assertEquals("3/12 selected", header());

        // OK adds one StickerView for each pick to the sticker layer, removes the fragment and
        // hides screen_container.
        activity.findViewById(R.id.sticker_gallery_ok).performClick();
        AppTestSupport.idle();
        ViewGroup layer = (ViewGroup) activity.findViewById(R.id.sticker_layer);
        assertEquals(3, layer.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(layer.getChildAt(i) instanceof StickerView);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("stickers"));
        assertEquals(View.GONE, activity.findViewById(R.id.screen_container).getVisibility());

        // The next visit counts the 3 stickers on the photo, also against the limit.
        reopen();
        assertEquals("3/12 selected", header());
        // 3 on the photo plus 9 picks reach 12, and pick(9) ends in group 2, so tap(1) is a
        // thirteenth pick: it stays unmarked, a dialog shows and the count stays at 12.
        pick(9);
        assertEquals(View.INVISIBLE, tap(1).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("12/12 selected", header());
    }

    @Test
    public void aThirteenthPickIsRefusedButAPickCanBeDroppedAtTheLimit() throws Exception {
        openGallery();
        pick(12);
        // Cell 0 of group 3 would be the thirteenth pick, so it is refused.
        showGroup(3);
        assertEquals(View.INVISIBLE, tap(0).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You can choose up to 12 stickers.", shadowOf(dialog).getMessage().toString());
        assertEquals("12/12 selected", header());

        // Tapping a picked cell in group 2 drops it at the limit, which frees room for group 3's
        // cell 0.
        showGroup(2);
        assertEquals(View.INVISIBLE, tap(3).getVisibility());
        assertEquals("11/12 selected", header());
        showGroup(3);
        assertEquals(View.VISIBLE, tap(0).getVisibility());
        assertEquals(12, gallery.selectedStickers.size());

        // The menu button opens the drawer, and with the drawer open it clears the picks.
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        slide(Duration.ZERO);
        // With the drawer now open, this second click clears all picks instead of opening it.
        activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
        showGroup(3);
        assertEquals("0/12 selected", header());
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.image_view_item_selected).getVisibility());
    }
}
