/*
 * Renders the effects screen through MainActivity on small two-colour photos and checks the
 * preview. Each filter must give a distinct image, and frames, lights, textures, the eight
 * adjustment buttons and blur must each change it. Auto must raise a dark photo and lower a bright
 * one, neutral adjustment values must leave every pixel alone, and BlurHelper must spread an edge.
 * Rendering runs on a background task, so each check clears host.resultBitmap, starts a render and
 * idles the main looper until a result has arrived and the task is no longer running.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.task.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class EffectDrawingTest {
    /**
     * 40x30 keeps each render small; the left 20 columns get one colour and the right 20 the
     * other.
     */
    private static final int W = 40;
    private static final int H = 30;
    private EffectHostFragment host;
    private EffectFragment effects;

    /** Opens the effects screen from MainActivity on a two-colour photo, as a user does. */
    private void open(int left, int right) throws Exception {
        MainActivity activity = AppTestSupport.start(AppTestSupport.writePhoto(W, H, left, right));
        activity.findViewById(R.id.button_main_effects).performClick();
        AppTestSupport.idle();
        host = (EffectHostFragment) activity.getSupportFragmentManager().findFragmentByTag("effects");
        // The effect controls sit in a child fragment of the host, under the tag MY_FRAGMENT.
        effects = (EffectFragment) host.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
    }

    /** Waits for the running render, if any, and returns the preview the host shows. */
    private int[] preview() throws Exception {
        // Waits for both a result and the task to leave RUNNING, so the result is not read while
        // the task could still post another.
        AppTestSupport.idleUntil(() -> host.resultBitmap != null
                && effects.renderTask.getStatus() != BackgroundTask.Status.RUNNING);
        return pixels(host.resultBitmap);
    }

    /** Renders the current params as the screen does and returns the host's preview. */
    private int[] render() throws Exception {
        // Lets any render started earlier, by opening the screen or by a control, finish first, so
        // its result cannot arrive after the reset below and be mistaken for this one.
        AppTestSupport.idleUntil(() -> effects.renderTask == null
                || effects.renderTask.getStatus() != BackgroundTask.Status.RUNNING);
        host.resultBitmap = null;
        effects.startRender();
        return preview();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    private static double meanGreen(int[] pixels) {
        double sum = 0;
        for (int p : pixels) {
            // Bits 8 to 15 of an ARGB int hold green.
            sum += (p >> 8) & 0xFF;
        }
        return sum / pixels.length;
    }

    @Test
    public void everyFilterAndLightFilterDrawsItsOwnLook() throws Exception {
        open(0xFF804020, 0xFF3070C0);
        Set<String> looks = new HashSet<>();
        // The first render is stored too, so every filter from 1 upward must differ from it as
        // well as from each other.
        looks.add(Arrays.toString(render()));
        for (int filter = 1; filter < EffectConstants.filterThumbs.length; filter++) {
            effects.params.filterIndex = filter;
            // add returns false on a repeat, so two filters that produce the same pixels fail
            // here.
            assertTrue("filter " + filter, looks.add(Arrays.toString(render())));
        }
    }

    @Test
    public void framesLightsTexturesAdjustmentsAndBlurChangeThePreview() throws Exception {
        open(0xFF804020, 0xFF3070C0);
        int[] plain = render();
        effects.params.borderIndex = 1;
        assertFalse("frame", Arrays.equals(plain, render()));
        // reset between checks, so each change is compared alone against plain.
        effects.params.reset();
        effects.params.overlayIndex = 1;
        assertFalse("light", Arrays.equals(plain, render()));
        effects.params.reset();
        for (int texture = 1; texture < EffectConstants.textures.length; texture++) {
            effects.params.texture = texture;
            assertFalse("texture " + texture, Arrays.equals(plain, render()));
        }
        int[] adjustments = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature,
                R.id.button_saturation, R.id.button_tint, R.id.button_sharpen, R.id.button_highlights,
                R.id.button_shadows};
        for (int button : adjustments) {
            effects.params.reset();
            host.getView().findViewById(button).performClick();
            // Each button selects which adjustment the seek bar drives; progress 80 is expected to
            // move that adjustment off its neutral value.
            effects.seekBar.setProgress(80);
            assertFalse("adjustment " + button, Arrays.equals(plain, render()));
        }
        // Blur: the pixel beside the edge between the halves mixes both colours.
        effects.params.reset();
        effects.params.setBlur(20);
        // Row 15, column 19: the last left-half pixel before the colour change at column 20.
        int edge = H / 2 * W + W / 2 - 1;
        int blurred = render()[edge];
        assertNotEquals(plain[edge], blurred);
        // The left half's blue is 0x20 and the right half's 0xC0; a value strictly between them
        // means the two colours were mixed.
        assertTrue((blurred & 0xFF) > 0x20 && (blurred & 0xFF) < 0xC0);
    }

    @Test
    public void autoRaisesADarkPhotoAndLowersABrightOne() throws Exception {
        open(0xFF201810, 0xFF181820);
        int[] plain = render();
        // Cleared before the click so that preview waits for the render the auto button starts.
        host.resultBitmap = null;
        host.getView().findViewById(R.id.button_auto_set_parameters).performClick();
        // Auto has already set brightness by the time the click returns; only the render is waited
        // for.
        assertTrue(effects.params.brightness > 0);
        assertTrue(meanGreen(preview()) > meanGreen(plain));

        // open replaces host and effects with those of a new activity.
        open(0xFFF0E8E0, 0xFFE0E8F0);
        plain = render();
        host.resultBitmap = null;
        host.getView().findViewById(R.id.button_auto_set_parameters).performClick();
        assertTrue(effects.params.brightness < 0);
        assertTrue(meanGreen(preview()) < meanGreen(plain));
    }

    @Test
    public void neutralAdjustmentsLeaveEveryPixel() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 256; i++) {
            // 256 pixels, each with its own alpha from 0x40 upward, red i, green 255-i and blue
            // i*7 mod 256, so a change to any channel would show.
            bitmap.setPixel(i % 16, i / 16, (0x40 + i / 2) << 24 | i << 16 | (255 - i) << 8 | i * 7 % 256);
        }
        int[] before = pixels(bitmap);
        // Reached by reflection because it is not accessible here; the parameter types must match
        // its signature exactly, or getDeclaredMethod throws.
        Method adjust = EffectFragment.class.getDeclaredMethod("applyAdjustments", Bitmap.class, float.class,
                float.class, int.class, float.class, int.class, float.class, float.class, int.class);
        adjust.setAccessible(true);
        // A null target works only because the method is static. The bitmap is changed in place,
        // so it is compared against its own earlier pixels.
        adjust.invoke(null, bitmap, 0f, 0f, 0, 1f, 0, 0f, 0f, 0);
        assertArrayEquals(before, pixels(bitmap));
    }

    @Test
    public void blurHelperBlursThroughTheBlurLibrary() {
        Bitmap sharp = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 10; y++) {
                sharp.setPixel(x, y, x < 50 ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        Bitmap blurred = new BlurHelper().blur(RuntimeEnvironment.getApplication(), sharp, 4);
        // Scaled to 40 pixels wide, the edge lies between 19 and 20; the blur spreads it.
        assertTrue((blurred.getPixel(18, 2) & 0xFF) > 0x10);
        assertTrue((blurred.getPixel(21, 2) & 0xFF) < 0xF0);
    }
}
