/*
 * Robolectric tests cover the tilt-shift panel inside the effects screen, on a 200 by 200 photo
 * made from black and white. step() measures how sharp the black-to-white edge near x = 100 is on
 * one row, so a row in focus keeps a large step and a blurred row loses part of it. One test
 * checks that a radial focus survives OK and apply. Another checks that EffectParams copies its
 * curve, and the third that cancel and back leave the params and the preview unchanged.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectHostFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class TiltShiftTest {
    MainActivity activity;
    EffectFragment effects;

    /** The effects screen on a photo black on the left, white on the right, tilt-shift open. */
    TiltShiftFragment openTilt() throws Exception {
        // Each call starts a new activity, so every test begins with fresh effect params.
        activity = AppTestSupport.start(AppTestSupport.writePhoto(200, 200, Color.BLACK, Color.WHITE));
        activity.findViewById(R.id.button_main_effects).performClick();
        AppTestSupport.idle();
        EffectHostFragment host = (EffectHostFragment) activity.getSupportFragmentManager().findFragmentByTag("effects");
        effects = (EffectFragment) host.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
        // Waits for the first render before the tilt panel opens, so later waits see only renders
        // that the panel started.
        waitRender();
        return clickTilt();
    }

    TiltShiftFragment clickTilt() {
        activity.findViewById(R.id.button_tilt_shift).performClick();
        AppTestSupport.idle();
        return (TiltShiftFragment) effects.getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
    }

    void waitRender() throws InterruptedException {
        // A render counts as done once the progress dialog is gone or hidden.
        AppTestSupport.idleUntil(() -> effects.progressDialog == null || !effects.progressDialog.isShowing());
    }

    /** Touches the preview over image pixel (x, y). */
    static void touch(TiltShiftFragment tilt, float x, float y) {
        ImageView preview = (ImageView) tilt.getView().findViewById(R.id.tilt_preview);
        float[] point = {x, y};
        // The image matrix maps image pixels to view coordinates, so the touch lands over pixel
        // (x, y) however the preview is scaled.
        preview.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    /** How far the black-to-white step at x = 100 of the preview rises over five pixels of row y. */
    int step(int y) {
        ImageView shown = (ImageView) activity.findViewById(R.id.imageView1);
        return step(((BitmapDrawable) shown.getDrawable()).getBitmap(), y);
    }

    static int step(Bitmap bitmap, int y) {
        // On a sharp edge, red is 255 at x = 102 and 0 at x = 97, giving 255, and blur pulls the
        // two values together, so the tests read above 200 as sharp and below 150 as blurred.
        return Color.red(bitmap.getPixel(102, y)) - Color.red(bitmap.getPixel(97, y));
    }

    @Test
    public void appliedFocusStaysSharpAndTheRestIsBlurred() throws Exception {
        TiltShiftFragment tilt = openTilt();
        View header = activity.findViewById(R.id.full_fragment_apply_filter_header);
        // While the panel is open it covers the effects header, which shows again after OK.
        assertTrue(tilt.getView().findViewById(R.id.tilt_preview).isShown());
        assertFalse(header.isShown());
        tilt.getView().findViewById(R.id.tilt_radial).performClick();
        // A radial focus at (100, 50) keeps row 50 sharp, and row 170, far from it, is blurred
        // both in the preview and in the applied photo.
        touch(tilt, 100, 50);
        tilt.getView().findViewById(R.id.tilt_ok).performClick();
        waitRender();
        assertTrue(header.isShown());
        assertTrue(activity.findViewById(R.id.button_tilt_shift).isShown());
        assertTrue(step(50) > 200);
        assertTrue(step(170) < 150);
        activity.findViewById(R.id.button_apply_filter).performClick();
        AppTestSupport.idle();
        assertTrue(step(activity.getPhoto(), 50) > 200);
        assertTrue(step(activity.getPhoto(), 170) < 150);
    }

    @Test
    public void paramsCarryTheirOwnCopyOfTheCurve() throws Exception {
        // curve is private, so it is read and set by reflection.
        Field field = EffectParams.class.getDeclaredField("curve");
        field.setAccessible(true);
        EffectParams params = new EffectParams();
        CurveData curve = new CurveData();
        curve.mode = CurveData.CurveMode.LINEAR;
        curve.getPoints().y = 0.3f;
        field.set(params, curve);
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        EffectParams back = EffectParams.CREATOR.createFromParcel(parcel);
        assertFalse(params.isDifferent(back));
        EffectParams copy = new EffectParams(params);
        // Changing the curve after the copy makes the original differ from its copy, while the
        // parcel copy still matches the copy, so both hold a curve of their own.
        curve.getPoints().y = 0.8f;
        assertTrue(params.isDifferent(copy));
        assertFalse(back.isDifferent(copy));
    }

    @Test
    public void cancelAndBackApplyNothing() throws Exception {
        TiltShiftFragment tilt = openTilt();
        // Clicking tilt-shift again while the panel is open returns the same fragment.
        assertSame(tilt, clickTilt());
        EffectParams before = new EffectParams(effects.params);
        tilt.getView().findViewById(R.id.tilt_radial).performClick();
        touch(tilt, 100, 50);
        // Cancel after a radial touch leaves the params as they were and row 170 sharp.
        tilt.getView().findViewById(R.id.tilt_cancel).performClick();
        waitRender();
        assertFalse(effects.params.isDifferent(before));
        assertTrue(step(170) > 200);
        tilt = clickTilt();
        tilt.getView().findViewById(R.id.tilt_linear).performClick();
        // Back closes the panel after a switch to linear mode, and applies nothing, just as cancel
        // does.
        activity.onBackPressed();
        waitRender();
        assertFalse(tilt.isAdded());
        assertTrue(activity.findViewById(R.id.button_tilt_shift).isShown());
        assertFalse(effects.params.isDifferent(before));
        assertTrue(step(170) > 200);
    }
}
