/*
 * A bare ViewHolder, without the library holder's section and position queries.
 */
package com.afollestad.sectionedrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for the sectioned-recyclerview library's row holder (its published build is on the
 * old support library): a plain AndroidX RecyclerView.ViewHolder for header and item rows alike.
 */
public abstract class SectionedViewHolder extends RecyclerView.ViewHolder {

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }
}
