package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

/**
 * One sticker on the sticker layer. It fills the layer and draws its bitmap through the item's
 * matrix, centred at first. The layer picks it by hitScore, calls setDownPosition and hands it the
 * gesture: one finger moves it, two fingers scale and turn it.
 */
public class StickerView extends View {
    StickerItem item;
    Bitmap bitmap;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean selected = false;
    boolean placed = false;
    /** Set by setDownPosition, so only a DOWN that the layer hands over starts a gesture. */
    boolean downPending = false;
    boolean dragging = false;
    boolean twoFingers = false;
    float lastX;
    float lastY;
    float lastDistance;
    float lastAngle;

    public StickerView(Context context, StickerItem item) {
        super(context);
        this.item = item;
        if (item.getPath() != null) {
            bitmap = BitmapFactory.decodeFile(item.getPath());
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), item.getCode());
        }
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            item.getMatrix().postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, item.getMatrix(), paint);
        if (selected) {
            float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0,
                    bitmap.getHeight()};
            item.getMatrix().mapPoints(corners);
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }

    /**
     * -1 when (x, y) is off the sticker; otherwise from 0 at its edge to 1 at its centre.
     */
    public float hitScore(float x, float y) {
        Matrix inverse = new Matrix();
        if (!item.getMatrix().invert(inverse)) {
            return -1;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        float dx = Math.abs(point[0] - halfWidth) / halfWidth;
        float dy = Math.abs(point[1] - halfHeight) / halfHeight;
        if (dx > 1 || dy > 1) {
            return -1;
        }
        return 1 - Math.max(dx, dy);
    }

    public void setDecorateViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** Where the gesture that the layer is about to hand over starts. */
    public void setDownPosition(float x, float y) {
        lastX = x;
        lastY = y;
        downPending = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that the layer did not hand over: leave the gesture to the layer.
                if (!downPending) {
                    return false;
                }
                downPending = false;
                dragging = true;
                twoFingers = false;
                setDecorateViewSelected(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    float distance = (float) Math.hypot(dx, dy);
                    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // The layer does not hand over the second finger's DOWN, so the pinch starts
                    // at the first MOVE that has two fingers.
                    if (twoFingers && lastDistance > 0) {
                        Matrix matrix = item.getMatrix();
                        matrix.postTranslate(midX - lastX, midY - lastY);
                        matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                        matrix.postRotate(angle - lastAngle, midX, midY);
                    }
                    twoFingers = true;
                    lastDistance = distance;
                    lastAngle = angle;
                    lastX = midX;
                    lastY = midY;
                } else {
                    item.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // One finger stays: it drags on from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                twoFingers = false;
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                twoFingers = false;
                break;
        }
        return true;
    }
}
