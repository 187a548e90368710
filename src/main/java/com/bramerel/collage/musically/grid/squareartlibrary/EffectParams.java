/*
 * Holds one set of photo adjustments. Most setters take slider progress from 0 to 100 centred on
 * 50 and store it on an internal scale, and the matching getters convert it back. Values move
 * between instances with copyFrom or the copy constructor, through a Parcel with writeToParcel and
 * the Parcel constructor, and are compared with isDifferent. Only the no-argument constructor
 * takes a fresh id from the shared counter; copies and unparcelled instances keep the id they came
 * with.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tiltshift.CurveData;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class EffectParams implements Parcelable, Serializable {
    private static final String TAG = EffectParams.class.getSimpleName();
    int warmth;
    int saturation;
    float contrast;
    float brightness;
    int id;
    int tint;
    CurveData curve;
    int texture;
    int blur;
    int tone;
    int extra;
    int grain;
    private int shadow;
    int vibrance;
    /**
     * Parcelable requires this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<EffectParams> CREATOR = new ParamsCreator();
    private int fade;
    float alpha;
    int filterIndex;
    int borderIndex;
    int overlayIndex;
    int layerIndex;
    float sharpness;
    float highlights;
    /**
     * Which adjustment the slider drives. It is copied and parcelled but is not a difference and
     * survives reset.
     */
    int adjustMode;
    /**
     * The counter is shared by all instances, and getAndIncrement hands out each value once even
     * across threads.
     */
    public static AtomicInteger idCounter = new AtomicInteger();

    public EffectParams() {
        blur = 0;
        alpha = brightness = contrast = 0;
        // reset sets saturation to 50. The zero assignments around it leave id aside, and id is
        // drawn right after.
        reset();
        id = idCounter.getAndIncrement();
        extra = 0;

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later value
     * shifts.
     */
    public EffectParams(Parcel p) {
        extra = 0;

        warmth = p.readInt();
        tint = p.readInt();
        shadow = p.readInt();
        saturation = p.readInt();
        fade = p.readInt();
        tone = p.readInt();
        grain = p.readInt();
        vibrance = p.readInt();
        texture = p.readInt();
        extra = p.readInt();
        alpha = p.readFloat();
        blur = p.readInt();
        brightness = p.readFloat();
        contrast = p.readFloat();
        id = p.readInt();
        curve =  p.readParcelable(CurveData.class.getClassLoader());
        filterIndex = p.readInt();
        borderIndex = p.readInt();
        overlayIndex = p.readInt();
        layerIndex = p.readInt();
        sharpness = p.readFloat();
        highlights = p.readFloat();
        adjustMode = p.readInt();
    }

    /**
     * The copy keeps the source's id rather than drawing a new one.
     */
    public EffectParams(EffectParams params) {
        copyFrom(params);

    }

    /**
     * Curves differ when exactly one side is null, or when both exist and their modes differ. With
     * equal modes they also differ when both point sets exist and are not sameAs. If either point
     * set is null, the curves count as unchanged.
     */
    private boolean curveChanged(EffectParams params) {
        if (curve == null && params.curve != null) return true;
        if (curve != null && params.curve == null) return true;
        if (curve == null && params.curve == null) return false;
        if (curve != null && params.curve != null) {
            if (curve.mode != params.curve.mode) return true;
            return !(curve.getPoints() == null || params.curve.getPoints() == null) && !curve.getPoints().sameAs(params.curve.getPoints());
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id){
        this.id=id;
    }

    /**
     * extra, id and adjustMode are left out, so params that differ only in those compare as equal.
     */
    public boolean isDifferent(EffectParams params) {
        return tint != params.tint || warmth != params.warmth || saturation != params.saturation
                || shadow != params.shadow || fade != params.fade || alpha != params.alpha
                || blur != params.blur || brightness != params.brightness || contrast != params.contrast
                || grain != params.grain || texture != params.texture
                || filterIndex != params.filterIndex || borderIndex != params.borderIndex || overlayIndex != params.overlayIndex
                || layerIndex != params.layerIndex || sharpness != params.sharpness || highlights != params.highlights
                || vibrance != params.vibrance || tone != params.tone || curveChanged(params);
    }

    /**
     * Saturation 50 is neutral, since getSaturation then returns 1.0. The curve object is kept
     * with its mode set to NONE. id and extra are not touched.
     */
    public void reset() {
        saturation = 50;
        shadow = 0;
        tint = 0;
        warmth = 0;
        fade = 0;
        texture = vibrance = grain = tone = 0;
        blur = 0;
        alpha = brightness = contrast = 0;
        filterIndex = borderIndex = overlayIndex = layerIndex = 0;
        sharpness = highlights = 0;
        if (curve != null) {
            curve.mode = CurveData.CurveMode.NONE;
        }
    }

    public void setShadow(int shadow) {
        // Maps progress 0 to 100 onto -100 to 100. For example, 0 stores -100 and getShadow
        // returns -100 / 2 + 50 = 0.
        this.shadow = (shadow - 50) * 2;
    }

    public int getInvertedShadow() {
        return shadow * -1;
    }

    public int getShadow() {
        return shadow / 2 + 50;
    }

    public void setTint(int tint) {
        this.tint = (tint - 50) * 2;
    }

    public int getTint() {
        return tint / 2 + 50;
    }

    public void setWarmth(int warmth) {
        warmth -= 50;
        // The two sides of the warmth scale differ. Progress 0 stores -50 * 3 = -150, and progress
        // 100 stores 50 * 5 = 250. getWarmth divides by the same factor, so 250 / 5 + 50 = 100.
        this.warmth = (warmth < 0) ? warmth * 3 : warmth * 5;
    }

    public int getWarmth() {
        return ((warmth < 0) ? warmth / 3 : warmth / 5) + 50;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        // 50 gives 1.0 and 100 gives 2.0.
        return saturation / 50f;
    }

    public void setFade(int fade) {
        // Progress 0 to 100 is stored as -50 to 50, and getFadeRaw returns that centred value.
        this.fade = fade - 50;
    }

    public int getFadeRaw() {
        return fade;
    }

    public int getFade() {
        return fade + 50;
    }

    public void setAlpha(int alpha) {
        // Progress 75 is stored as 0.75. getAlpha converts back with a cast, which truncates
        // instead of rounding.
        this.alpha = alpha / 100f;
    }

    public int getAlpha() {
        return (int) (alpha * 100);
    }

    public void setBlur(int blur) {
        float rawBlur = blur / 4f;
        // Progress is divided by 4, truncated, and capped at 25. For example, 42 gives 10.5, which
        // is stored as 10, and getBlur then returns 40. Progress therefore survives a round trip
        // only in steps of 4.
        this.blur = (int) ((rawBlur > 25) ? 25 : rawBlur);
    }

    public int getBlur() {
        return blur * 4;
    }


    public void setSharpen(int sharpen) {
        // 0 stores -1, 50 stores 0 and 100 stores 1.
        this.sharpness = (sharpen - 50) / 50f;
    }

    public int getSharpenProgress() {
        return Math.round(sharpness * 50) + 50;
    }

    public void setHighlights(int highlights) {
        // Uses the same mapping as sharpness: 0 stores -1, 50 stores 0 and 100 stores 1. The
        // progress getter rounds on the way back.
        this.highlights = (highlights - 50) / 50f;
    }

    public int getHighlightsProgress() {
        return Math.round(highlights * 50) + 50;
    }

    public void setBrightness(int brightness) {
        // Progress 50 stores 0 and progress 100 stores 50/255. getBrightness converts back with a
        // truncating cast. Contrast uses the same scale.
        this.brightness = (brightness - 50) / 255f;
    }

    public int getBrightness() {
        return (int) (brightness * 255 + 50);
    }

    public void setContrast(int contrast) {
        this.contrast = (contrast - 50) / 255f;
    }

    public int getContrast() {
        return (int) (contrast * 255 + 50);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here and the read order in the Parcel constructor must change together.
        // Shadow, tint and warmth are written in their stored scale, not as progress.
        dest.writeInt(warmth);
        dest.writeInt(tint);
        dest.writeInt(shadow);
        dest.writeInt(saturation);
        dest.writeInt(fade);
        dest.writeInt(tone);
        dest.writeInt(grain);
        dest.writeInt(vibrance);
        dest.writeInt(texture);
        dest.writeInt(extra);
        dest.writeFloat(alpha);
        dest.writeInt(blur);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeInt(id);
        dest.writeParcelable(curve, flags);
        dest.writeInt(filterIndex);
        dest.writeInt(borderIndex);
        dest.writeInt(overlayIndex);
        dest.writeInt(layerIndex);
        dest.writeFloat(sharpness);
        dest.writeFloat(highlights);
        dest.writeInt(adjustMode);
    }

    public void copyFrom(EffectParams params) {
        warmth = params.warmth;
        shadow = params.shadow;
        tint = params.tint;
        saturation = params.saturation;
        fade = params.fade;
        tone = params.tone;
        grain = params.grain;
        vibrance = params.vibrance;
        texture = params.texture;
        alpha = params.alpha;
        blur = params.blur;
        brightness = params.brightness;
        contrast = params.contrast;
        extra = params.extra;
        id = params.id;
        filterIndex = params.filterIndex;
        borderIndex = params.borderIndex;
        overlayIndex = params.overlayIndex;
        layerIndex = params.layerIndex;
        sharpness = params.sharpness;
        highlights = params.highlights;
        adjustMode = params.adjustMode;
        // A new CurveData is built from the source's curve instead of sharing the same object.
        if (params.curve != null)
            curve = new CurveData(params.curve);
        else
            curve=null;
    }

    /**
     * CREATOR delegates to this class. createFromParcel uses the Parcel constructor, and newArray
     * returns an array of nulls of the given size.
     */
    static class ParamsCreator implements Creator {
        @Override
        public EffectParams createFromParcel(Parcel source) {

            return create(source);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return createArray(size);
        }

        public EffectParams create(Parcel source) {
            return new EffectParams(source);
        }

        public EffectParams[] createArray(int size) {
            return new EffectParams[size];
        }
    }
}
