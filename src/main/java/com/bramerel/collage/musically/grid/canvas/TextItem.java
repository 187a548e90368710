package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text on the photo: its words, its paint (font, size, colour with alpha, alignment), its
 * background colour with its own opacity, and its position. The paint is not serializable, so
 * writeObject and readObject carry its colour, size and alignment; the typeface comes back from
 * the font name through applyFont.
 */
public class TextItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /** No background: the first swatch of the background palette. */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.TRANSPARENT;

    public transient Paint paint;
    public float x;
    public float y;
    public String text = "Preview Text";
    String fontName;
    int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    int backgroundOpacity = 255;

    public TextItem() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public TextItem(float textSize) {
        this();
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextItem other) {
        paint = new Paint(other.paint);
        x = other.x;
        y = other.y;
        text = other.text;
        fontName = other.fontName;
        backgroundColor = other.backgroundColor;
        backgroundOpacity = other.backgroundOpacity;
    }

    public String getFontName() {
        return fontName;
    }

    public void applyFont(String name, Context context) {
        Typeface typeface = FontLoader.load(context, name);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        fontName = name;
    }

    public int getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(int opacity) {
        backgroundOpacity = opacity;
    }

    /** The colour keeps its own alpha (a transparent swatch stays transparent); the opacity scales it. */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return (backgroundColor & 0xFFFFFF) | ((Color.alpha(backgroundColor) * backgroundOpacity / 255) << 24);
    }

    /** Sets the text colour, keeping the paint's alpha, and returns the resulting colour. */
    public int resolveTextColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
