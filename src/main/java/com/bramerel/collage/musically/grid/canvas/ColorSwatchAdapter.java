/*
 * Backs a list of colour cells: the colour given to the constructor, then the fixed palette, 15 in
 * all. getView reuses a recycled cell when one is offered and resets its background on every call,
 * so a reused cell never keeps an old colour.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import emoji.background.photo.editor.R;

/** A colour panel: the given colour first, then a fixed palette; each cell is filled with its colour (0, none, shows a placeholder). */
public class ColorSwatchAdapter extends BaseAdapter {
    /**
     * Fourteen opaque colours, none 0, so only the first cell can show the placeholder.
     */
    static final int[] PALETTE = {0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF8BC34A, 0xFF4CAF50, 0xFF009688, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0,
            0xFFE91E63, 0xFF795548};

    Context context;
    List<Integer> items = new ArrayList<Integer>();

    public ColorSwatchAdapter(Context context, int firstColor) {
        this.context = context;
        // A first colour equal to a palette entry appears twice.
        items.add(firstColor);
        for (int color : PALETTE) {
            items.add(color);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        // New cells are plain Views 40dp high, e.g. 80 px at density 2, spanning the list's width.
        if (cell == null) {
            cell = new View(context);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        // 0 is Color.TRANSPARENT; it shows the "none" drawable instead of an invisible fill.
        if (items.get(position) == 0) {
            cell.setBackgroundResource(R.drawable.text_swatch_none);
        } else {
            cell.setBackgroundColor(items.get(position));
        }
        return cell;
    }
}
