/*
 * Lists font file names. Each row comes from the base adapter's layout and must be a TextView. It
 * shows the name without its extension, set in that font loaded from assets, or in the default
 * face when loading fails.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The font panel: each row shows a font's name in that font. */
public class FontListAdapter extends ArrayAdapter<String> {
    List<String> items;

    public FontListAdapter(Context context, int layout, String[] names) {
        // Copied into an ArrayList, since the adapter's add and remove would throw on the
        // fixed-size Arrays.asList list.
        this(context, layout, new ArrayList<String>(Arrays.asList(names)));
    }

    private FontListAdapter(Context context, int layout, List<String> items) {
        super(context, layout, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position);
        // Cuts at the last dot, so "DejaVuSans.ttf" shows as "DejaVuSans"; a name must contain a
        // dot.
        row.setText(name.substring(0, name.lastIndexOf('.')));
        // The font is loaded again each time a row is bound; nothing is cached.
        Typeface typeface = FontLoader.load(getContext(), name);
        if (typeface != null) {
            row.setTypeface(typeface);
        }
        return row;
    }
}
