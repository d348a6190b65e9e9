/*
 * Turns each flat row into a section and position by counting through the sections on every call.
 * An empty section keeps its header row here, where the published library hides the headers of
 * empty sections unless told to show them.
 */
package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for the sectioned-recyclerview library's adapter (its published build is on the old
 * support library), written from MomentAdapter, its one caller, on the AndroidX RecyclerView.
 * The rows are the sections in order, each a header row followed by its items; sections are always
 * expanded and have no footer row. An item's absolutePosition is its index across all sections with
 * the headers not counted, so it indexes one flat list that the sections split into runs.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends SectionedViewHolder> extends RecyclerView.Adapter<VH> {
    /** The view type onCreateViewHolder gets for a header row; item rows get 0. */
    public static final int VIEW_TYPE_HEADER = -2;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section, boolean expanded);

    /** Not called: this replacement shows no footer rows. */
    public abstract void onBindFooterViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    /**
     * One row per section header and one per item.
     */
    @Override
    public final int getItemCount() {
        int rows = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            rows += 1 + getItemCount(section);
        }
        return rows;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : 0;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder(holder, at[0], true);
        } else {
            onBindViewHolder(holder, at[0], at[1], at[2]);
        }
    }

    /**
     * The row's section, its index within the section (-1 for the header) and its index across
     * all items.
     */
    private int[] locate(int position) {
        int itemsBefore = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            if (position == 0) {
                return new int[]{section, -1, -1};
            }
            position--;
            int count = getItemCount(section);
            if (position < count) {
                return new int[]{section, position, itemsBefore + position};
            }
            position -= count;
            itemsBefore += count;
        }
        throw new IndexOutOfBoundsException("Row past the last section");
    }
}
