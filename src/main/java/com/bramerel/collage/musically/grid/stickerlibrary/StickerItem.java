/*
 * Holds a sticker placed on the canvas, identified by either a resource code or a file path,
 * together with its transform matrix, a cached matrix relative to an earlier transform, and a
 * position. It is Parcelable, so it can travel in Bundles. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.canvas.TransformMatrix;
import com.bramerel.collage.musically.grid.canvas.TransformableItem;

import java.io.Serializable;

public class StickerItem extends TransformableItem implements Parcelable, Serializable {
  private static final String TAG = StickerItem.class.getSimpleName();
  public TransformMatrix matrix;
  TransformMatrix invertedMatrix;

  public float posX;
  public float posY;
  String path;

  int code;

  /**
   * Sets the code and leaves path null; the matrix starts as identity.
   */
  public StickerItem(int code) {
    matrix = new TransformMatrix();
    matrix.reset();
    this.code = code;
  }

  /**
   * Sets the path and leaves code at 0; the matrix starts as identity.
   */
  public StickerItem(String path) {
    matrix = new TransformMatrix();
    matrix.reset();
    this.path = path;
  }

  @Override
  public TransformMatrix getMatrix() {
    return matrix;
  }

  /**
   * Caches inverse(matrixBefore) pre-concatenated with matrix, so a point is mapped by this item's
   * matrix first and then by the inverse of the earlier one. If matrixBefore cannot be inverted,
   * tmpMat stays identity and the result equals matrix. A null argument keeps the previous cache.
   */
  @Override
  public void updateInvertedMatrix(Matrix matrixBefore) {
    if (matrixBefore != null) {
      TransformMatrix tmpMat = new TransformMatrix();
      matrixBefore.invert(tmpMat);
      tmpMat.preConcat(matrix);
      this.invertedMatrix = tmpMat;
    }
  }

  /**
   * Builds new TransformMatrix objects from the other item's matrices, so this item does not share
   * those instances; when the other item's matrix is null, this item keeps its own.
   */
  public void copyFrom(StickerItem otherItem) {
    if (otherItem.matrix != null) {
      this.matrix = new TransformMatrix(otherItem.matrix);
    }
    if (otherItem.invertedMatrix != null) {
      this.invertedMatrix = new TransformMatrix(otherItem.invertedMatrix);
    }
    this.posX = otherItem.posX;
    this.posY = otherItem.posY;
    this.code = otherItem.code;
    this.path = otherItem.path;
  }

  @Override public TransformMatrix getInvertedMatrix() {
    return invertedMatrix;
  }

  public int getCode() {
    return code;
  }

  public String getPath() {
    return path;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Written in the order posX, posY, matrix, invertedMatrix, code, path; the Parcel constructor
   * reads the same order, and changing one side alone misreads every later field.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(this.posX);
    dest.writeFloat(this.posY);
    dest.writeParcelable(this.matrix, flags);
    dest.writeParcelable(this.invertedMatrix, flags);
    dest.writeInt(this.code);
    dest.writeString(this.path);
  }

  public StickerItem(Parcel in) {
    this.posX = in.readFloat();
    this.posY = in.readFloat();
    this.matrix = in.readParcelable(TransformMatrix.class.getClassLoader());
    this.invertedMatrix = in.readParcelable(TransformMatrix.class.getClassLoader());
    this.code = in.readInt();
    this.path = in.readString();
  }

  public static final Parcelable.Creator<StickerItem> CREATOR = new StickerItemCreator();

  /**
   * Raw Creator that delegates to typed helpers, which build a StickerItem from a Parcel or an
   * empty array.
   */
  static class StickerItemCreator implements Parcelable.Creator {
    @Override public Object createFromParcel(Parcel parcel) {
      return createSticker(parcel);
    }

    @Override public Object[] newArray(int i) {
      return createStickerArray(i);
    }

    public StickerItem createSticker(Parcel p) {
      return new StickerItem(p);
    }

    public StickerItem[] createStickerArray(int size) {
      return new StickerItem[size];
    }
  }
}
