/*
 * Binds the Tutorial items from the base adapter's list to grid cells. Each bind loads the cover
 * with Glide, showing the placeholder while it loads and when it fails, and sets a click that
 * opens TutorialPicActivity with that item's id and content URL.
 */
package com.ft.watermark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ft.watermark.R;
import com.ft.watermark.bean.Tutorial;
import com.ft.watermark.ui.TutorialPicActivity;

import app.base.BaseAdapter2;

/**
 * Tutorial cards of the staggered grid: each shows its cover image; a click opens the content
 * image in TutorialPicActivity.
 */
public class TutorialAdapter extends BaseAdapter2<Tutorial, TutorialAdapter.ViewHolder> {

    public TutorialAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_tutorial, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured as final, so the click opens the item bound now; a recycled holder gets a new
        // listener on its next bind.
        final Tutorial tutorial = getItems().get(position);
        // Passing the view to Glide.with ties the request to the view's lifecycle, and into() on a
        // reused view replaces the load of its previous item.
        Glide.with(holder.ivCover)
                .load(tutorial.getCoverUrl())
                .placeholder(R.drawable.tutorial_cover_placeholder)
                .error(R.drawable.tutorial_cover_placeholder)
                .into(holder.ivCover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialPicActivity.start(getContext(), tutorial.getId(), tutorial.getContentUrl());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.item_tutorial_iv);
        }
    }
}
