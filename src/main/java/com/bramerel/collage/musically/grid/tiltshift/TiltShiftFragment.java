/*
 * Edits a tilt-shift focus on a private CurveData copy and previews it live. onCreateView draws
 * the first preview, and updatePreview does nothing while sourceBitmap is null, so setBitmaps and
 * setTiltParams should come before the view is created. Mode buttons and touches change the copy
 * and redraw: the sharp image is painted into a reused buffer, then TiltShiftRenderer paints the
 * blurred image over it outside the focus. tilt_ok passes a fresh copy to the callback, while
 * cancel and back both call onClose.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import emoji.background.photo.editor.R;

/**
 * Shows the working image with the blurred one outside the focus. The user picks the focus
 * shape and touches the preview to place it; tilt_ok hands the focus on, tilt_cancel drops it.
 */
public class TiltShiftFragment extends Fragment {
    public Bitmap sourceBitmap;
    public Bitmap blurBitmap;
    /**
     * Starts with mode NONE and the focus centred at 0.5, 0.5, so the preview is the plain image
     * until a shape button is pressed.
     */
    CurveData curve = new CurveData();
    Callback callback;
    ImageView previewView;
    /**
     * Created on the first draw at the source's size and reused after that; setBitmaps does not
     * clear it.
     */
    Bitmap previewBitmap;

    public interface Callback {
        void onClose();

        void onCurveApplied(CurveData curveData);
    }

    /**
     * Both bitmaps are kept as given. The blurred one may be any size, because the renderer scales
     * it to the preview.
     */
    public void setBitmaps(Bitmap work, Bitmap blurred) {
        sourceBitmap = work;
        blurBitmap = blurred;
    }

    /**
     * Works on a copy, so the caller's curve stays as it was until tilt_ok. Null starts from a
     * curve with no shape.
     */
    public void setTiltParams(CurveData curveData) {
        curve = (curveData == null) ? new CurveData() : new CurveData(curveData);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Closes with nothing applied. */
    public void onBackPressed() {
        // Without a callback, back and cancel do nothing.
        if (callback != null) {
            callback.onClose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tilt_shift, container, false);
        previewView = (ImageView) view.findViewById(R.id.tilt_preview);
        previewView.setOnTouchListener(new PreviewTouchListener());
        View.OnClickListener buttons = new ButtonListener();
        view.findViewById(R.id.tilt_ok).setOnClickListener(buttons);
        view.findViewById(R.id.tilt_cancel).setOnClickListener(buttons);
        view.findViewById(R.id.tilt_linear).setOnClickListener(buttons);
        view.findViewById(R.id.tilt_radial).setOnClickListener(buttons);
        updatePreview();
        return view;
    }

    void updatePreview() {
        if (sourceBitmap == null) {
            return;
        }
        if (previewBitmap == null) {
            previewBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(previewBitmap);
        // Repainting the sharp source first on every call wipes the previous focus, so blur is
        // never layered twice.
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        // Without a blurred bitmap, or with mode NONE, the preview is just the sharp image.
        if (blurBitmap != null && curve.mode != CurveData.CurveMode.NONE) {
            TiltShiftRenderer.draw(canvas, blurBitmap, previewBitmap.getWidth(), previewBitmap.getHeight(), curve);
        }
        previewView.setImageBitmap(previewBitmap);
    }

    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tilt_ok) {
                if (callback != null) {
                    // A copy, so the receiver's object is not changed if the user goes on editing
                    // here.
                    callback.onCurveApplied(new CurveData(curve));
                }
            } else if (id == R.id.tilt_cancel) {
                onBackPressed();
            } else {
                // Any click other than ok or cancel counts as a mode button. tilt_linear picks
                // LINEAR and every other id picks RADIAL, so a new button added to this listener
                // would select RADIAL.
                curve.mode = (id == R.id.tilt_linear) ? CurveData.CurveMode.LINEAR : CurveData.CurveMode.RADIAL;
                updatePreview();
            }
        }
    }

    /** Down and move put the focus centre under the finger, in fractions of the image. */
    class PreviewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Before the first preview there is no drawable to map into, so touches are not
            // consumed.
            if (previewView.getDrawable() == null) {
                return false;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                float[] point = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                // The ImageView's matrix maps image pixels to view pixels through the scale and
                // offset of its scaleType. Its inverse maps the touch back into image pixels: for
                // example, with a scale of 2 and a 10px left offset, a touch at x=110 maps to
                // image x=50.
                previewView.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                // Dividing by the drawable's size gives fractions, so a 200px-wide image turns
                // x=50 into 0.25. A touch outside the image gives a value below 0 or above 1,
                // which is stored as it is.
                curve.getPoints().x = point[0] / previewView.getDrawable().getIntrinsicWidth();
                curve.getPoints().y = point[1] / previewView.getDrawable().getIntrinsicHeight();
                updatePreview();
            }
            // Returning true for every action keeps the gesture, so the moves that follow a down
            // keep reaching this listener.
            return true;
        }
    }
}
