package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for com.shuhart.stickyheader.StickyAdapter (sticky header library, not on Maven Central):
 * a RecyclerView adapter that also tells, for each item, the position of its section header and
 * makes and binds the header view that StickyHeaderItemDecorator pins at the top of the list.
 */
public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** Adapter position of the header of the section that holds itemPosition. */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
