/*
 * Draws a bitmap scaled to fit the screen and overlays a movable crop rectangle: everything
 * outside it is darkened, a rule-of-thirds grid is drawn inside, and round corner handles plus, in
 * mode 0, bar-shaped edge handles can be dragged. The constructor derives all sizes from the
 * smaller screen dimension and fits the bitmap with one scale factor. onTouchEvent picks a corner,
 * an edge midpoint or the inside of the crop on touch-down, then calls moveHandle or moveCrop,
 * each of which clamps to the image and ends with updateHandles. setMode picks an aspect ratio and
 * recenters the crop to it, and the get...Pos methods turn the rectangle back into source-image
 * pixels.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import emoji.background.photo.editor.R;

public class CropView extends View {

    final float handleScale = 2f;

    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint clearPaint;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint;
    /**
     * Right edge of the drawn image in view pixels; imageBottom below is the matching bottom edge.
     */
    int imageRight;

    int bitmapHeight;
    int bitmapWidth;

    /**
     * 0 is free-form; 1 to 10 each lock aspectRatio to the value chosen in setMode.
     */
    int mode;

    /**
     * View pixels per bitmap pixel; the get...Pos methods divide by it.
     */
    float imageScale = 1f;

    /**
     * imageLeft and imageTop are both set to imageMargin and never change, so a bound written with
     * imageLeft for y gives the same value as imageTop.
     */
    int imageLeft;
    int imageTop;
    int imageBottom;

    /**
     * The four corners form an axis-aligned rectangle: every update writes a shared x to a left or
     * right pair and a shared y to a top or bottom pair. They stay null when no bitmap is
     * available.
     */
    PointF topLeft;
    PointF topRight;
    PointF bottomLeft;
    PointF bottomRight;

    /**
     * Edge midpoints, recomputed from the corners by updateHandles; they are the touch targets for
     * edge drags and the centers of the drawn bars.
     */
    PointF midLeft;
    PointF midTop;
    PointF midRight;
    PointF midBottom;

    Matrix matrix;

    float scaledWidth;
    float scaledHeight;

    /**
     * Factor from loaded-bitmap pixels to source-image pixels, applied by the get...Pos methods.
     */
    public int sampleSize = 1;

    int loadedHeight;

    int viewHeight;
    int viewWidth;

    /**
     * Width divided by height, so 2 means twice as wide as tall.
     */
    float aspectRatio = 1f;

    PointF initialTopLeft;
    /**
     * Radius of the drawn corner circles; hit tests accept touches within touchRadius times the
     * square root of 2.
     */
    float touchRadius;
    float handleCornerRadius;

    //handle dimensions
    float handleHalfWidth;
    /**
     * Top and bottom bars are 2*handleHalfWidth wide and 2*handleHalfHeight tall; left and right
     * bars swap the two.
     */
    float handleHalfHeight;

    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;

    /**
     * Both defaults are replaced in the constructor by values derived from the screen size.
     */
    int borderPadding = 50;
    int imageMargin = 25;

    /**
     * Smallest width and height a corner or edge drag may leave; it is checked only in moveHandle.
     */
    float minCropSize = 70;

    /**
     * The corner or midpoint grabbed on the last ACTION_DOWN, or null; ACTION_UP does not clear
     * it.
     */
    PointF activeHandle; //movement handle
    float lastTouchX;    //move crop offset x
    float lastTouchY;    //move crop offset y

    boolean insideCrop;  //whether we can move the whole cropping area
    boolean moved;

    /**
     * width and height are the screen size from the caller. When loadedBitmap is null the image is
     * decoded from sourcePath and the decoder reports the sample size; otherwise sampling is used
     * as given.
     */
    public CropView(Context context, String sourcePath, int width, int height, Bitmap loadedBitmap, int sampling) {
        super(context);

        imageLeft = imageMargin;
        imageTop = imageMargin;

        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(0xFFFFFFFF);

        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);

        handlePaint.setColor(0xFFFFFFFF);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        //calculate bigger sizes based on display size
        float canvasSize = Math.min(height, width);

        // Example: a 1080x1920 screen gives canvasSize 1080, borderPadding 72, imageMargin and
        // touchRadius 36, minCropSize 180, and handle half sizes 27 and 36.
        borderPadding = (int) (canvasSize / 15f);
        //even padding
        if (borderPadding % 2 == 1) borderPadding -= 1;

        // An even padding splits into two equal margins: canvasSize 1125 gives padding 75, which
        // becomes 74 with margins of 37. onMeasure's width of scaled image plus padding then
        // leaves 37 px on both sides.
        imageMargin = borderPadding / 2;
        imageLeft = imageMargin;
        imageTop = imageMargin;
        touchRadius = imageMargin;

        minCropSize = canvasSize / 6f;
        handleHalfHeight = canvasSize / 40f;
        handleHalfWidth = canvasSize / 30f;
        handleCornerRadius = canvasSize / 50f;

        //load bitmap
        viewWidth = width;
        viewHeight = height;

        if (loadedBitmap == null) {
            // One-element arrays carry the decoder's sample size and height back out.
            int[] sampleOut = new int[1];
            int[] heightOut = new int[1];

            bitmap = BitmapLoader.decodeBitmap(sourcePath, BitmapLoader.getDisplaySize(context), sampleOut, heightOut);
            sampleSize = sampleOut[0];
            loadedHeight = heightOut[0];
        } else {
            this.bitmap = loadedBitmap;
            this.sampleSize = sampling;
        }

        // Height reserved for the action buttons and toolbar, so the fitted image leaves room for
        // them.
        float actionButtonsHeight = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // The smaller of the two fit ratios keeps the whole image visible. With 300 px
            // reserved, a 2000x1500 bitmap on a 1080x1920 screen gives min(1008/2000, 1548/1500) =
            // 0.504, so scaledWidth is 1008 and scaledHeight 756.
            imageScale = Math.min((float) (viewWidth - borderPadding) / bitmapWidth, (float) (viewHeight - borderPadding - actionButtonsHeight - toolbarHeight) / bitmapHeight);

            // Scale first, then translate, so bitmap pixel (0,0) lands on (imageMargin,
            // imageMargin), the origin the crop points use.
            matrix = new Matrix();
            matrix.postScale(imageScale, imageScale);
            matrix.postTranslate(imageMargin, imageMargin);
            scaledWidth = Math.round(bitmapWidth * imageScale);
            scaledHeight = Math.round(bitmapHeight * imageScale);

            //initial settings
            initialTopLeft = new PointF(imageLeft, imageTop);

            // The crop starts as the whole image.
            topLeft = new PointF(imageLeft, imageTop);
            bottomLeft = new PointF(imageLeft, imageTop + scaledHeight);
            topRight = new PointF(imageLeft + scaledWidth, imageTop);
            bottomRight = new PointF(imageLeft + scaledWidth, imageTop + scaledHeight);

            imageRight = (int) (scaledWidth + imageLeft);
            imageBottom = (int) (scaledHeight + imageTop);

            midLeft = new PointF(imageLeft, imageTop + scaledHeight / 2f);
            midRight = new PointF(imageRight, imageTop + scaledHeight / 2f);
            midTop = new PointF(imageLeft + scaledWidth / 2f, imageTop);
            midBottom = new PointF(imageLeft + scaledWidth / 2f, imageBottom);

            topHandle = new RectF(midTop.x - handleHalfWidth, midTop.y - handleHalfHeight, midTop.x + handleHalfWidth, midTop.y + handleHalfHeight);
            bottomHandle = new RectF(midBottom.x - handleHalfWidth, midBottom.y - handleHalfHeight, midBottom.x + handleHalfWidth, midBottom.y + handleHalfHeight);

            leftHandle = new RectF(midLeft.x - handleHalfHeight, midLeft.y - handleHalfWidth, midLeft.x + handleHalfHeight, midLeft.y + handleHalfWidth);
            rightHandle = new RectF(midRight.x - handleHalfHeight, midRight.y - handleHalfWidth, midRight.x + handleHalfHeight, midRight.y + handleHalfWidth);

        }
    }

    /**
     * Replaces the crop with the largest rectangle of aspectRatio that fits the image, centered on
     * the long axis. With a 1008x756 image at ratio 1 the image is wider, so the width becomes 756
     * and delta 126: left 162, right 918, and top and bottom at the image edges. At 16:9 the image
     * is taller than the ratio, so the height is round(1008/1.778) = 567, centered 94.5 px below
     * the top.
     */
    private void applyAspectRatio() {
        // These reset the sides that the chosen branch below does not write.
        topLeft.x = imageLeft;
        topLeft.y = imageTop;
        bottomLeft.x = imageLeft;
        topRight.y = imageTop;

        if (scaledWidth / scaledHeight > aspectRatio) { //is wider
            float newWidth = Math.round(scaledHeight * aspectRatio);
            float delta = (scaledWidth - newWidth) / 2f;
            bottomLeft.x = topLeft.x = imageLeft + delta;
            bottomRight.y = bottomLeft.y = imageBottom;
            topRight.x = bottomRight.x = scaledHeight * aspectRatio + topLeft.x;
        } else { //higher
            float newHeight = Math.round(scaledWidth / aspectRatio);
            float delta = (scaledHeight - newHeight) / 2f;
            topLeft.y = topRight.y = imageTop + delta;
            bottomLeft.y = bottomRight.y = scaledWidth / aspectRatio + topRight.y;
            topRight.x = bottomRight.x = imageRight;
        }

        updateHandles();
    }

    /**
     * Tests the corners in the order top-left, bottom-left, top-right, bottom-right and returns
     * the first within touchRadius times the square root of 2. With touchRadius 36 that is about
     * 51 px, a squared distance under 2592. Returns null when no corner is near.
     */
    PointF getCornerAt(float x, float y) {
        //find a corner dot near the touch
        float distance = (x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y);
        if (distance < touchRadius * touchRadius * 2) {
            return topLeft;
        }
        distance = (x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y);
        if (distance < touchRadius * touchRadius * 2) {
            return bottomLeft;
        }
        distance = (x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y);
        if (distance < touchRadius * touchRadius * 2) {
            return topRight;
        }
        distance = (x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y);
        if (distance < touchRadius * touchRadius * 2) {
            return bottomRight;
        }

        return null;
    }

    /**
     * Recomputes the midpoints and bar rectangles from topLeft, topRight and bottomLeft alone,
     * which relies on the corners forming a rectangle. applyAspectRatio, moveHandle and moveCrop
     * each call it last.
     */
    void updateHandles() {
        midRight.x = topRight.x;
        midLeft.x = topLeft.x;
        midTop.y = topLeft.y;
        midBottom.y = bottomLeft.y;

        midRight.y = midLeft.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2f;
        midBottom.x = midTop.x = topLeft.x + (topRight.x - topLeft.x) / 2f;

        topHandle.set(midTop.x - handleHalfWidth, midTop.y - handleHalfHeight, midTop.x + handleHalfWidth, midTop.y + handleHalfHeight);
        bottomHandle.set(midBottom.x - handleHalfWidth, midBottom.y - handleHalfHeight, midBottom.x + handleHalfWidth, midBottom.y + handleHalfHeight);

        leftHandle.set(midLeft.x - handleHalfHeight, midLeft.y - handleHalfWidth, midLeft.x + handleHalfHeight, midLeft.y + handleHalfWidth);
        rightHandle.set(midRight.x - handleHalfHeight, midRight.y - handleHalfWidth, midRight.x + handleHalfHeight, midRight.y + handleHalfWidth);
    }

    /**
     * Drags the handle to (x, y) after clamping to the image. An edge midpoint becomes its corner
     * with one axis held: left and top move topLeft, right and bottom move bottomRight. A null
     * handle matches no branch and only refreshes the handles.
     */
    void moveHandle(PointF handle, float x, float y) {

        if (x < imageLeft) x = imageLeft;
        if (x > imageRight) x = imageRight;
        if (y < imageLeft) y = imageLeft;
        if (y > imageBottom) y = imageBottom;

        if (handle == midLeft) {
            handle = topLeft;
            y = handle.y;
        } else if (handle == midTop) {
            handle = topLeft;
            x = handle.x;
        } else if (handle == midRight) {
            handle = bottomRight;
            y = handle.y;
        } else if (handle == midBottom) {
            handle = bottomRight;
            x = handle.x;
        }

        if (handle == topLeft) {
            // In a locked mode the opposite corner stays fixed and y follows x at the ratio: at
            // ratio 2, moving the left edge 40 px right moves the top 20 px down. If that would
            // pass the image top, the top is pinned and x is recomputed from the full available
            // height.
            if (mode != 0) {
                y = handle.y + (x - topLeft.x) / aspectRatio;
                if (y < imageLeft) {
                    y = imageTop;
                    x = topRight.x - (bottomLeft.y - imageTop) * aspectRatio;
                }
            }
            // The whole move is dropped, not trimmed, if either side would fall below minCropSize.
            // With minCropSize 180 and a crop 200 px wide, dragging the left edge 30 px inward
            // leaves the crop unchanged.
            if (x <= topRight.x - minCropSize && y <= bottomLeft.y - minCropSize) {
                topLeft.x = x;
                bottomLeft.x = x;
                midLeft.x = x;
                topLeft.y = y;
                topRight.y = y;
                midTop.y = y;
            }
        } else if (handle == bottomLeft) {
            if (mode != 0) {
                // Moving the bottom-left corner left grows the crop, so y moves down by the x
                // shift divided by the ratio, with top-right held fixed.
                y = handle.y + (bottomLeft.x - x) / aspectRatio;
                if (y > imageBottom) {
                    y = imageBottom;
                    x = bottomRight.x - (imageBottom - topLeft.y) * aspectRatio;
                }
            }
            if (x <= bottomRight.x - minCropSize && y >= topLeft.y + minCropSize) {
                topLeft.x = x;
                bottomLeft.x = x;
                midLeft.x = x;
                bottomLeft.y = y;
                bottomRight.y = y;
                midBottom.y = y;
            }
        } else if (handle == topRight) {
            if (mode != 0) {
                // Here moving right grows the crop and raises the top, with bottom-left held
                // fixed.
                y = handle.y + (topRight.x - x) / aspectRatio;
                if (y < imageTop) {
                    y = imageTop;
                    x = topLeft.x + (bottomRight.y - imageTop) * aspectRatio;
                }
            }
            if (x >= topLeft.x + minCropSize && y <= bottomRight.y - minCropSize) {
                topRight.x = x;
                bottomRight.x = x;
                midRight.x = x;
                topRight.y = y;
                topLeft.y = y;
                midTop.y = y;
            }
        } else if (handle == bottomRight) {
            if (mode != 0) {
                // Moving right grows the crop downward with top-left held fixed; past the image
                // bottom, the bottom is pinned and x is set from the available height.
                y = handle.y + (x - bottomRight.x) / aspectRatio;
                if (y > imageBottom) {
                    y = imageBottom;
                    x = bottomLeft.x + aspectRatio * (imageBottom - topRight.y);
                }
            }
            if (x >= bottomLeft.x + minCropSize && y >= topRight.y + minCropSize) {
                topRight.x = x;
                bottomRight.x = x;
                midRight.x = x;
                bottomRight.y = y;
                bottomLeft.y = y;
                midBottom.y = y;
            }
        }

        updateHandles();
    }

    /**
     * Uses the same radius test as getCornerAt, on the midpoints in the order left, top, right,
     * bottom; hits are measured against the point, not the drawn bar rectangles.
     */
    PointF getMidHandleAt(float x, float y) {
        //check midpoints
        float distance = (x - midLeft.x) * (x - midLeft.x) + (y - midLeft.y) * (y - midLeft.y);
        if (distance < touchRadius * touchRadius * 2) {
            return midLeft;
        }
        distance = (x - midTop.x) * (x - midTop.x) + (y - midTop.y) * (y - midTop.y);
        if (distance < touchRadius * touchRadius * 2) {
            return midTop;
        }
        distance = (x - midRight.x) * (x - midRight.x) + (y - midRight.y) * (y - midRight.y);
        if (distance < touchRadius * touchRadius * 2) {
            return midRight;
        }
        distance = (x - midBottom.x) * (x - midBottom.x) + (y - midBottom.y) * (y - midBottom.y);
        if (distance < touchRadius * touchRadius * 2) {
            return midBottom;
        }

        return null;
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    boolean isInsideCrop(float x, float y) {
        if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y) {
            return false;
        }
        return true;
    }

    /**
     * Shifts all four corners by one shared delta, so the crop keeps its size. Each delta is first
     * shortened so no edge leaves the image: with topLeft.x 50, imageLeft 36 and dx -30, dx
     * becomes -14.
     */
    void moveCrop(float dx, float dy) {
        //ensure inside visible area
        if (topLeft.x + dx < imageLeft) dx = imageLeft - topLeft.x;
        if (topLeft.y + dy < imageLeft) dy = imageLeft - topLeft.y;
        if (bottomRight.x + dx > imageRight) dx = imageRight - bottomRight.x;
        if (bottomRight.y + dy > imageBottom) dy = imageBottom - bottomRight.y;

        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;

        updateHandles();
    }

    /**
     * Each get...Pos method subtracts the image origin, divides by imageScale, rounds, multiplies
     * by sampleSize and clamps at 0. Right and bottom come from bottomRight, left and top from
     * topLeft. With imageScale 0.504 and origin 36, a right edge at 918 gives 882/0.504 = 1750, or
     * 3500 with sampleSize 2. They read the corner points, so a bitmap must have been loaded.
     */
    public int getBottomPos() {
        int relPos = Math.round((bottomRight.y - imageTop) / imageScale);
        relPos = relPos * sampleSize;
        if (relPos < 0) relPos = 0;
        return relPos;
    }

    public int getLeftPos() {
        int relPos = Math.round((topLeft.x - imageLeft) / imageScale);
        relPos = relPos * sampleSize;
        if (relPos < 0) relPos = 0;
        return relPos;
    }

    public int getRightPos() {
        int relPos = Math.round((bottomRight.x - imageLeft) / imageScale);
        relPos = relPos * sampleSize;
        if (relPos < 0) relPos = 0;
        return relPos;
    }

    public int getTopPos() {
        int relPos = Math.round((topLeft.y - imageTop) / imageScale);
        relPos = relPos * sampleSize;
        if (relPos < 0) relPos = 0;
        return relPos;
    }

    @Override
    public void onDraw(Canvas canvas) {

        //draw bigger image first
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }

        // Without a bitmap there are no crop points to draw.
        if (topLeft == null) return;

        //create new layer
        int saved = canvas.saveLayer(imageLeft, imageTop, imageRight, imageBottom, null, Canvas.ALL_SAVE_FLAG);
        //fill with translucent dark color
        canvas.drawColor(0x95000000);

        // The DST_OUT paint erases the dark fill inside the crop, and because it draws into the
        // layer saved above, it leaves the bitmap untouched. The layer is bounded to the image,
        // and restoring it lays the dimmed frame over the picture.
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        //pop the layer to remove paint effects
        canvas.restoreToCount(saved);

        //draw grid
        float drawX = topLeft.x;
        float drawY = topLeft.y;
        // The four passes draw lines at 0, 1/3, 2/3 and the full width and height of the crop. The
        // first and last are the outer border, drawn with the 4 px borderPaint instead of the 3 px
        // grid paint. A crop 300 px wide gets vertical lines at its left edge and at +100, +200
        // and +300.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(drawX, topLeft.y, drawX, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, drawY, topRight.x, drawY, borderPaint);
            } else {
                canvas.drawLine(drawX, topLeft.y, drawX, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, drawY, topRight.x, drawY, gridPaint);
            }
            drawX += (topRight.x - topLeft.x) / 3f;
            drawY += (bottomLeft.y - topLeft.y) / 3f;
        }

        //draw handles
        canvas.drawCircle(topLeft.x, topLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, touchRadius, handlePaint);

        //draw midpoint handles
        if (mode == 0) {
            // The bars are drawn only in mode 0, the only mode in which onTouchEvent checks
            // midpoints.
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //some calculations on bitmap size to fit things

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size from super is replaced by the scaled image plus borderPadding, whatever the
        // measure spec: 1008 + 72 = 1080 wide in the constructor's example. Without a bitmap both
        // sides are just borderPadding.
        int newWidth = Math.round(bitmapWidth * imageScale) + borderPadding;
        int newHeight = Math.round(bitmapHeight * imageScale) + borderPadding;

        setMeasuredDimension(newWidth, newHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (topLeft == null) return true;

        // moved is reset for each event and set only when the event reaches moveHandle.
        moved = false;

        switch (event.getAction()) {
            // Corners are tried before midpoints, so a touch near both grabs the corner. A touch
            // that hits no handle records whether it is inside the crop and where it began, for
            // dragging the whole rectangle.
            case MotionEvent.ACTION_DOWN: {
                activeHandle = getCornerAt(x, y);
                //only check midpoints on full crop
                if (activeHandle == null) {
                    if (mode == 0)
                        activeHandle = getMidHandleAt(x, y);
                    if (activeHandle == null) {
                        insideCrop = isInsideCrop(x, y);

                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            }
            // insideCrop is cleared on release; activeHandle stays until the next ACTION_DOWN
            // replaces it.
            case MotionEvent.ACTION_UP: {
                insideCrop = false;
                if (activeHandle != null) {
                    break;
                }
                //no handle grabbed: fall through and refresh the handles
            }
            case MotionEvent.ACTION_MOVE: {
                //move handle
                if (activeHandle != null || !insideCrop) {
                    moved = true;
                    moveHandle(activeHandle, x, y);
                } else {
                    moveCrop(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }
        }

        postInvalidate();
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Out-of-range values keep the current mode but still reapply its ratio. Modes 1 to 10 reset
     * the crop to the centered largest rectangle of their ratio, discarding the user's crop. Mode
     * 0 keeps the current rectangle, and moveHandle ignores aspectRatio in that mode.
     */
    public void setMode(int m) {
        if (m >= 0 && m < 11) {
            mode = m;
        }

        if (mode == 0) {
            aspectRatio = 1;
        }
        if (mode == 1) {
            aspectRatio = 1;
        } else if (mode == 2) { // 2:1
            aspectRatio = 2;
        } else if (mode == 3) { // 1:2
            aspectRatio = 1 / 2f;
        } else if (mode == 4) { // 3:2
            aspectRatio = 3 / 2f;
        } else if (mode == 5) { // 2:3
            aspectRatio = 2 / 3f;
        } else if (mode == 6) { // 4:3
            aspectRatio = 4 / 3f;
        } else if (mode == 7) { // 3:4
            aspectRatio = 3 / 4f;
        } else if (mode == 8) { // 4:5
            aspectRatio = 4f / 5f;
        } else if (mode == 9) { // 5:7
            aspectRatio = 5f / 7f;
        } else if (mode == 10) { // 16:9
            aspectRatio = 16f / 9f;
        }

        // topLeft is null when no bitmap was loaded, so there is nothing to reshape.
        if (mode != 0 && topLeft != null) {
            applyAspectRatio();
        }

        postInvalidate();
    }
}
