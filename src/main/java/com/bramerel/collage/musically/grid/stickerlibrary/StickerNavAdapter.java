/*
 * Feeds the category drawer, one row per StickerNavItem showing its title, icon and new badge.
 * Rows are reused through a view holder stored in each view's tag. The context must be an
 * Activity, because getView casts it to get the inflater.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import emoji.background.photo.editor.R;

public class StickerNavAdapter extends BaseAdapter {

  StickerNavItem[] items;
  Context context = null;

  public StickerNavAdapter(Context context, StickerNavItem[] navItems) {
    this.context = context;
    items = navItems;
  }

  static class NavViewHolder {
    TextView label;
    ImageView icon;
    ImageView badge;
  }

  @Override public int getCount() {
    return items.length;
  }

  @Override public Object getItem(int position) {
    return items[position];
  }

  /**
   * Every row reports id 0, so clicks are told apart by position.
   */
  @Override public long getItemId(int position) {
    return 0;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    NavViewHolder holder;

    // A new row is inflated and its views are looked up once; a recycled row reuses the holder
    // from its tag, so each field below must be set again on every call.
    if (convertView == null) {
      convertView =
          ((Activity) context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, parent, false);
      holder = new NavViewHolder();
      holder.label = (TextView) convertView.findViewById(R.id.nav_list_text);
      holder.icon = (ImageView) convertView.findViewById(R.id.nav_list_image);
      holder.badge = (ImageView) convertView.findViewById(R.id.nav_list_new_badge);
      convertView.setTag(holder);
    } else {
      holder = (NavViewHolder) convertView.getTag();
    }

    holder.label.setText(items[position].title);
    holder.icon.setImageResource(items[position].iconRes);
    if ("EmojiBackgroundPhotoEditor".equals("FontStudioOverlay") && position == 0) {
      holder.icon.setColorFilter(
          android.support.v4.content.ContextCompat.getColor(context, R.color.black_30),
          PorterDuff.Mode.MULTIPLY);
    }
    // The badge (nav_list_new_badge) marks new items. INVISIBLE keeps its space, so
    // rows stay the same size.
    if (items[position].isNew) {
      holder.badge.setVisibility(View.VISIBLE);
    } else {
      holder.badge.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }
}
