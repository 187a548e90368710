package com.bramerel.collage.musically.grid.tiltshift;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The tilt-shift focus: its shape and where it sits on the image.
 */
public class CurveData implements Parcelable, Serializable {
    public static final Creator<CurveData> CREATOR = new Creator<CurveData>() {
        @Override
        public CurveData createFromParcel(Parcel source) {
            return new CurveData(source);
        }

        @Override
        public CurveData[] newArray(int size) {
            return new CurveData[size];
        }
    };

    /** NONE draws no tilt-shift; LINEAR keeps a level band sharp, RADIAL a circle. */
    public enum CurveMode {
        NONE, LINEAR, RADIAL
    }

    public CurveMode mode = CurveMode.NONE;
    private Focus points = new Focus();

    public CurveData() {
    }

    public CurveData(CurveData curve) {
        mode = curve.mode;
        points.x = curve.points.x;
        points.y = curve.points.y;
    }

    CurveData(Parcel in) {
        mode = CurveMode.values()[in.readInt()];
        points.x = in.readFloat();
        points.y = in.readFloat();
    }

    public Focus getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.ordinal());
        dest.writeFloat(points.x);
        dest.writeFloat(points.y);
    }

    /** The focus centre, as fractions of the image's width and height. */
    public static class Focus implements Serializable {
        public float x = 0.5f;
        public float y = 0.5f;

        public boolean sameAs(Focus focus) {
            return x == focus.x && y == focus.y;
        }
    }
}
