/*
 * Tests cropping in two ways. Through MainActivity: cancel keeps the same photo object, a 2:1
 * ratio with OK yields a full-width 2:1 photo, every corner handle of a tall photo fits within the
 * container including its touch radius, a stop and restart keeps one CropView and its ratio, and
 * an unreadable file still opens and cancels. Directly on a CropView built over a blank bitmap:
 * ratio modes choose the largest centred rectangle, and dragging is clamped to the image and to a
 * minimum size.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.AppTestSupport;
import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import emoji.background.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Test
    public void cropsThePhotoToTheChosenRatioOrLeavesItOnCancel() throws Exception {
        MainActivity activity = AppTestSupport.start(AppTestSupport.writePhoto(400, 300, 0xFFFF0000, 0xFF0000FF));
        Bitmap original = activity.getPhoto();
        activity.findViewById(R.id.button_main_crop).performClick();
        activity.findViewById(R.id.button_cancel_action).performClick();
        AppTestSupport.idle();
        // Identity: cancel must not even copy the bitmap.
        assertSame(original, activity.getPhoto());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop"));

        activity.findViewById(R.id.button_main_crop).performClick();
        activity.findViewById(R.id.button3).performClick(); // 2:1
        activity.findViewById(R.id.button_ok).performClick();
        AppTestSupport.idle();
        Bitmap cropped = activity.getPhoto();
        // On a 400x300 photo, 2:1 keeps the full 400 width and so 200 rows; the 0.02 tolerance
        // allows a row of rounding.
        assertEquals(2f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        assertEquals(400, cropped.getWidth());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop"));

        MainActivity tall = AppTestSupport.start(AppTestSupport.writePhoto(300, 500, 0xFFFF0000, 0xFF0000FF));
        tall.findViewById(R.id.button_main_crop).performClick();
        AppTestSupport.idle();
        ViewGroup container = tall.findViewById(R.id.crop_view_container);
        CropView view = (CropView) container.getChildAt(0);
        // Each corner, shifted into container coordinates by the view's left and top, must stay a
        // full touchRadius inside the container, so every handle can still be grabbed on a tall
        // photo.
        for (PointF corner : new PointF[] {view.topLeft, view.topRight, view.bottomLeft, view.bottomRight}) {
            assertTrue(view.getLeft() + corner.x - view.touchRadius >= 0 && view.getLeft() + corner.x + view.touchRadius <= container.getWidth());
            assertTrue(view.getTop() + corner.y - view.touchRadius >= 0 && view.getTop() + corner.y + view.touchRadius <= container.getHeight());
        }
    }

    @Test
    public void aRestartKeepsTheOneCropViewAndItsRectangle() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.controller(AppTestSupport.writePhoto(400, 300, 0xFFFF0000, 0xFF0000FF));
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button_main_crop).performClick();
        activity.findViewById(R.id.button3).performClick(); // 2:1
        // A stop and restart with the crop screen open must neither add a second CropView to the
        // container nor drop the chosen ratio.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());
        activity.findViewById(R.id.button_ok).performClick();
        AppTestSupport.idle();
        // 2:1 on 400x300 gives 200 rows, which shows the ratio survived the restart.
        assertEquals(200, activity.getPhoto().getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadOpensAnEmptyCropScreen() throws Exception {
        // An empty file cannot be decoded, so the activity has no photo, which the final null
        // check confirms.
        File notAPhoto = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        MainActivity activity = AppTestSupport.start(notAPhoto);
        activity.findViewById(R.id.button_main_crop).performClick();
        activity.findViewById(R.id.button2).performClick(); // 1:1
        View view = ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
        // Touching, drawing and applying on the empty crop view must not throw; the test passes if
        // these calls run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.button_apply_action).performClick();
        activity.findViewById(R.id.button_cancel_action).performClick();
        AppTestSupport.idle();
        assertNull(activity.getPhoto());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop"));
    }

    CropView cropView(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Built outside any activity over a blank bitmap of the given size; the positions checked
        // below are in that bitmap's pixels.
        return new CropView(RuntimeEnvironment.getApplication(), null, 1080, 1920, bitmap, 1);
    }

    @Test
    public void ratioModesFitTheLargestCentredRectangle() {
        CropView view = cropView(800, 600);
        view.setMode(1); // 1:1 on a wider image: full height, centred
        // 1:1 on 800x600 gives a 600 square, centred, so left is (800-600)/2 = 100.
        assertEquals(100, view.getLeftPos());
        assertEquals(700, view.getRightPos());
        assertEquals(0, view.getTopPos());
        assertEquals(600, view.getBottomPos());
        view.setMode(10); // 16:9 on a 4:3 image: full width, centred
        assertEquals(0, view.getLeftPos());
        assertEquals(800, view.getRightPos());
        // 16:9 at the full 800 width is 450 high, so top is (600-450)/2 = 75 and bottom is 525.
        assertEquals(75, view.getTopPos());
        assertEquals(525, view.getBottomPos());
        view.setMode(0); // free keeps the rectangle
        assertEquals(75, view.getTopPos());
    }

    @Test
    public void draggingKeepsTheRectangleInsideTheImageAndAboveItsMinimum() {
        CropView view = cropView(800, 600);
        view.setMode(1);
        view.moveCrop(-5000, 5000);
        // The huge drag is clamped, so the 600 square ends against the left and bottom edges.
        assertEquals(0, view.getLeftPos());
        assertEquals(600, view.getRightPos());
        assertEquals(600, view.getBottomPos());

        view.setMode(0);
        // a corner dragged past the opposite one stops short: the step is dropped
        view.moveHandle(view.topLeft, view.bottomRight.x, view.bottomRight.y);
        // The square sat at 0,0 after the clamp above, and the dropped step leaves it there.
        assertEquals(0, view.getLeftPos());
        assertEquals(0, view.getTopPos());
        // dragged beyond the image, it is held at the image's edge
        view.moveHandle(view.bottomRight, 1e6f, 1e6f);
        // Held at the image's 800x600 edge.
        assertEquals(800, view.getRightPos());
        assertEquals(600, view.getBottomPos());
        // an edge handle moves only its edge
        view.moveHandle(view.midTop, 0, view.topLeft.y + 100);
        assertTrue(view.getTopPos() > 0);
        assertEquals(0, view.getLeftPos());
        // The height between the handle points must not fall below minCropSize.
        assertTrue(view.bottomRight.y - view.topLeft.y >= view.minCropSize);
    }
}
