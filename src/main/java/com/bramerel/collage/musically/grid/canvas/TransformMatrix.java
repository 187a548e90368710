/*
 * Both routes store the nine values from getValues and rebuild with setValues. A Parcel uses
 * writeToParcel and CREATOR, and Java serialization uses the private writeObject and readObject.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that can go through a Parcel or Java serialization; both carry its nine values.
 */
public class TransformMatrix extends Matrix implements Parcelable, Serializable {

    public TransformMatrix() {
        super();
    }

    public TransformMatrix(Matrix src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 3x3 matrix as nine floats in row order.
        float[] values = new float[9];
        getValues(values);
        dest.writeFloatArray(values);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        // The array is written as one object, and readObject reads it back the same way.
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Matrix isn't Serializable, so its no-argument constructor runs first and gives an
        // identity matrix, which setValues then overwrites.
        setValues((float[]) in.readObject());
    }

    public static final Parcelable.Creator<TransformMatrix> CREATOR = new Parcelable.Creator<TransformMatrix>() {
        @Override
        public TransformMatrix createFromParcel(Parcel in) {
            TransformMatrix matrix = new TransformMatrix();
            // createFloatArray reads the length-prefixed array that writeFloatArray wrote.
            matrix.setValues(in.createFloatArray());
            return matrix;
        }

        @Override
        public TransformMatrix[] newArray(int size) {
            return new TransformMatrix[size];
        }
    };
}
