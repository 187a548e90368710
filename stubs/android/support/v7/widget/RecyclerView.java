/*
 * Stand-in for the support library's RecyclerView: a LinearLayout that creates and binds a view
 * holder for every adapter position at once, so child p is the item at position p. Put it in a
 * HorizontalScrollView to scroll.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(layoutManager.orientation);
    }

    public void setAdapter(Adapter adapter) {
        adapter.onAttachedToRecyclerView(this);
        removeAllViews();
        holders.clear();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, p);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    /** Items appear without animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /** The adapter position of a child. */
    public int f(View child) {
        return indexOfChild(child);
    }

    /** The view holder at a position, or null. */
    public ViewHolder d(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemAnimator {
    }
}
