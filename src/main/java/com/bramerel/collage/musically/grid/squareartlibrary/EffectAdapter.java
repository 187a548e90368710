/*
 * A RecyclerView adapter that shows one image per entry in resIds. When limited is set, items past
 * limit are marked with the pro image, and one selected item gets its own background. Selection is
 * held twice: selectedPosition is used whenever a holder is bound, and selectedView is the
 * on-screen view currently highlighted. Item clicks go to onClick, which repaints the old and new
 * items, records the position, and then calls SelectListener and LimitListener in that order.
 * recyclerView is set only in onAttachedToRecyclerView, and select and onClick both use it.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import emoji.background.photo.editor.R;

@SuppressLint("InflateParams")
public class EffectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    RecyclerView recyclerView;
    public int[] resIds;
    int limit = 1000;
    boolean limited = false;
    View selectedView;
    int normalBackground, selectedBackground;
    LimitListener limitListener;
    SelectListener selectListener;
    /**
     * Starts at 0, so the first item is drawn selected before any selection is made.
     */
    private int selectedPosition;

    public EffectAdapter(int[] resIds, LimitListener limitListener, int normalBackground, int selectedBackground, int limit, boolean limited) {
        this.resIds = resIds;
        this.limitListener = limitListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.limit = limit;
        this.limited = limited;
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EffectViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public interface SelectListener {
        void onSelect(int selectedPosition);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void bindViewHolder(EffectViewHolder viewHolder, int position) {
        boolean locked = false;
        if (limited) {
            // The comparison is strict. With limit 3, positions 0 to 3 are unlocked and position 4
            // onward shows the pro image.
            if (position > limit) locked = true;
        }
        viewHolder.bind(resIds[position], locked);
        // Both backgrounds are set on every bind because holders are reused and could otherwise
        // keep another position's highlight.
        if (selectedPosition == position)
            viewHolder.itemView.setBackgroundResource(selectedBackground);
        else
            viewHolder.itemView.setBackgroundResource(normalBackground);
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's XML layout parameters are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_library_viewitem, null);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        viewHolder.setListener(limitListener);
        // The adapter itself is the click listener of every item view.
        view.setOnClickListener(this);
        return viewHolder;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // selectListener is called without a null check, so it must be set before select or any
        // click.
        selectListener.onSelect(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void select(int pos) {
        if (selectedView != null)
            selectedView.setBackgroundResource(normalBackground);
        // The holder is null when pos is not currently laid out. That item is then highlighted
        // later, when it is bound and selectedPosition matches.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        selectedView = holder != null ? holder.itemView : null;
        if (selectedView != null)
            selectedView.setBackgroundResource(selectedBackground);
        setSelectedPosition(pos);
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // The old highlight is found by position through the RecyclerView rather than through
        // selectedView.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null && holder.itemView != null) {
            holder.itemView.setBackgroundResource(normalBackground);
        }
        setSelectedPosition(position);
        v.setBackgroundResource(selectedBackground);
        selectedView = v;
        // Called for every click, locked or not. The receiver gets only the position and must work
        // out whether that item is locked.
        limitListener.onLimit(position);
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage;
        public ImageView proImage;
        LimitListener listener;

        public EffectViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            proImage = (ImageView) itemView.findViewById(R.id.pro_imageview);
        }

        public void setListener(LimitListener listener) {
            this.listener = listener;
        }

        public void bind(int resId, boolean locked) {
            filterImage.setImageResource(resId);
            if (locked)
                proImage.setImageResource(R.drawable.pro);
            else
                proImage.setImageDrawable(null);
        }
    }

    public interface LimitListener {
        void onLimit(int position);
    }
}
