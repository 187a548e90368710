package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * An item on the canvas that carries its own transform, and that transform relative to an earlier
 * matrix.
 */
public abstract class TransformableItem {

    public abstract TransformMatrix getMatrix();

    public abstract TransformMatrix getInvertedMatrix();

    public abstract void updateInvertedMatrix(Matrix matrixBefore);
}
