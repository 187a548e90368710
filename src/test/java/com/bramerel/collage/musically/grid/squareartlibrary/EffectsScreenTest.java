/*
 * Robolectric tests drive the effects screen of MainActivity over a 60 by 40 photo made from RED
 * and BLUE, then check the photo by its pixels. open() starts the activity once per test and
 * reuses it, so a second open sees the photo applied by the first. pick() clears the host's
 * resultBitmap and waits until a new preview sets it, which is how each test knows a render
 * finished. The other tests call EffectAdapter and EffectParams directly, with no screen.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class EffectsScreenTest {
    /**
     * Opaque ARGB colours, so they compare exactly with the ints that getPixel returns.
     */
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;
    /**
     * JUnit builds a new instance for each test, so this starts null in every test.
     */
    MainActivity activity;

    /**
     * Returns the fragment tagged "effects", which is null when the click did not open the screen.
     */
    EffectHostFragment open() throws Exception {
        activity = activity != null ? activity : AppTestSupport.start(AppTestSupport.writePhoto(60, 40, RED, BLUE));
        click(R.id.button_main_effects);
        return (EffectHostFragment) activity.getSupportFragmentManager().findFragmentByTag("effects");
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /** Picks an item of a panel's list and waits for the preview. */
    void pick(EffectHostFragment host, int list, int position) throws InterruptedException {
        // Without clearing, a preview left from an earlier pick would end the wait below at once.
        host.resultBitmap = null;
        ((ViewGroup) activity.findViewById(list)).getChildAt(position).performClick();
        AppTestSupport.idleUntil(() -> host.resultBitmap != null);
    }

    /**
     * Keeping a frame and applying it gives the activity a new bitmap with a white corner and
     * unchanged colour halves, and a later cancel at the top level closes the screen without
     * touching that photo.
     */
    @Test
    public void framedPhotoIsAppliedAndCancelKeepsThePhoto() throws Exception {
        EffectHostFragment host = open();
        Bitmap original = activity.getPhoto();
        click(R.id.button_frame);
        // Position 1 rather than 0, since the checks below expect a frame on the photo.
        pick(host, R.id.border_RecyclerView, 1);
        click(R.id.button_lib_ok); // keeps the frame panel's change
        assertEquals("Effects", ((TextView) activity.findViewById(R.id.txt_fragment_effect_title)).getText().toString());
        click(R.id.button_apply_filter); // hands the preview to the activity
        Bitmap photo = activity.getPhoto();
        assertNotSame(original, photo);
        assertEquals(0xFFFFFFFF, photo.getPixel(0, 0));
        assertEquals(RED, photo.getPixel(15, 20));
        assertEquals(BLUE, photo.getPixel(45, 20));

        // Reopening on the same activity must preview the applied bitmap object itself.
        host = open();
        assertSame(photo, ((BitmapDrawable) host.imageView.getDrawable()).getBitmap());
        click(R.id.button_lib_cancel);
        assertSame(photo, activity.getPhoto());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("effects"));
    }

    @Test
    public void aRowBoundAgainToAFreeItemLosesTheProBadge() {
        // Binds items 2 and then 0 into one reused holder, so the badge set for item 2 must be
        // cleared for item 0.
        EffectAdapter adapter = new EffectAdapter(EffectConstants.filterThumbs, null, R.color.white, R.color.red_main, 1, true);
        EffectAdapter.EffectViewHolder holder = adapter.createHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 2);
        assertNotNull(holder.proImage.getDrawable());
        adapter.bindViewHolder(holder, 0);
        assertNull(holder.proImage.getDrawable());
    }

    @Test
    public void slidersStoreSignedValues() {
        // The expected values fit (progress − 50) / 50 for sharpen and highlights, so 80 gives 0.6
        // and 10 gives −0.8, and the getters turn them back into the same progress.
        EffectParams params = new EffectParams();
        params.setSharpen(80);
        assertEquals(0.6f, params.sharpness, 1e-6f);
        assertEquals(80, params.getSharpenProgress());
        params.setHighlights(10);
        assertEquals(-0.8f, params.highlights, 1e-6f);
        assertEquals(10, params.getHighlightsProgress());
        // Warmth maps progress 0 to −150 and 100 to 250, and both values come back unchanged.
        params.setWarmth(0);
        assertEquals(-150, params.warmth);
        assertEquals(0, params.getWarmth());
        params.setWarmth(100);
        assertEquals(250, params.warmth);
        assertEquals(100, params.getWarmth());
    }

    @Test
    public void parcelAndCopyKeepTheAddedFields() {
        EffectParams params = new EffectParams();
        params.filterIndex = 5;
        params.borderIndex = 1;
        params.overlayIndex = 2;
        params.layerIndex = 3;
        params.setSharpen(70);
        params.setHighlights(30);
        params.adjustMode = 7;
        // The parcel is rewound before reading so that createFromParcel starts at the first
        // written value.
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Runs the same checks on the parcel copy and on the copy constructor.
        for (EffectParams copy : new EffectParams[] {EffectParams.CREATOR.createFromParcel(parcel), new EffectParams(params)}) {
            assertFalse(copy.isDifferent(params));
            assertEquals(7, copy.adjustMode);
            assertEquals(params.getId(), copy.getId());
        }
        EffectParams copy = new EffectParams(params);
        // isDifferent ignores adjustMode but sees borderIndex, and reset keeps adjustMode at 7.
        copy.adjustMode = 0;
        assertFalse(copy.isDifferent(params));
        copy.borderIndex = 0;
        assertTrue(copy.isDifferent(params));
        params.reset();
        assertFalse(params.isDifferent(new EffectParams()));
        assertEquals(7, params.adjustMode);
    }

    @Test
    public void cancelInsideAPanelRestoresTheSnapshot() throws Exception {
        EffectHostFragment host = open();
        Bitmap original = activity.getPhoto();
        click(R.id.button_fx);
        pick(host, R.id.filter_RecyclerView, 1);
        assertNotEquals(RED, host.resultBitmap.getPixel(15, 20));
        // Cleared again so that the wait after cancel sees only the render of the restored state.
        host.resultBitmap = null;
        click(R.id.button_lib_cancel);
        AppTestSupport.idleUntil(() -> host.resultBitmap != null);
        // Cancel inside the filter panel puts filterIndex back to 0 and renders red again, while
        // the host stays open and the activity keeps its original photo.
        assertEquals(0, host.effectFragment.params.filterIndex);
        assertEquals(RED, host.resultBitmap.getPixel(15, 20));
        assertSame(host, activity.getSupportFragmentManager().findFragmentByTag("effects"));
        assertSame(original, activity.getPhoto());
    }
}
