/*
 * Supplies grid cells for an array of StickerData: each cell view is inflated once and then
 * reused, sized square to the grid's current column width, given the entry's drawable, and shows
 * or hides the selected mark according to the entry's selection. setData only swaps the array
 * reference, so the grid shows the new stickers only when it next asks for views. getItemId is the
 * position, so ids are not stable across a setData.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import emoji.background.photo.editor.R;

/**
 * Fills the sticker grid with one group's stickers. A cell shows its sticker and, when the sticker
 * is picked, the selected mark. Cells are square, as wide as the grid's columns.
 */
public class StickerGridAdapter extends BaseAdapter {
  StickerData[] data;
  Context context;
  GridView gridView;

  public StickerGridAdapter(Context context, StickerData[] data, GridView gridView) {
    this.context = context;
    this.data = data;
    this.gridView = gridView;
  }

  public void setData(StickerData[] data) {
    this.data = data;
  }

  @Override public int getCount() {
    return data.length;
  }

  @Override public Object getItem(int position) {
    return data[position];
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.sticker_grid_item, parent, false);
    }
    // getColumnWidth is 0 before the grid has laid out its columns, so cells built then keep the
    // layout's own size until they are bound again.
    int size = gridView.getColumnWidth();
    if (size > 0) {
      convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
    }
    ((ImageView) convertView.findViewById(R.id.image_view_item)).setImageResource(data[position].drawable);
    convertView.findViewById(R.id.image_view_item_selected)
        .setVisibility(data[position].selection == 1 ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }
}
