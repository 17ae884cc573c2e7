/*
 * Binds SongModel objects to rows showing a title, a description and a formatted duration. One
 * caller-supplied click listener is attached to every row. getSong lets that listener map a
 * clicked position back to its song.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.SongModel;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    private List<SongModel> songs;
    private final View.OnClickListener clickListener;

    public SongAdapter(Context context, List<SongModel> songs, View.OnClickListener clickListener) {
        this.songs = songs;
        this.clickListener = clickListener;
    }

    /**
     * Returns the list element itself; a position outside the list makes List.get throw.
     */
    public SongModel getSong(int position) {
        return this.songs.get(position);
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        final TextView durationView;

        SongViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.descriptionView = itemView.findViewById(R.id.tvDescription);
            this.durationView = itemView.findViewById(R.id.tvDuration);
        }
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.titleView.setText(this.songs.get(position).getTitle());
        holder.descriptionView.setText(this.songs.get(position).getDescription());
        // The duration text comes ready-made from SongModel.getDurationFormatted, so the adapter
        // does no time formatting.
        holder.durationView.setText(this.songs.get(position).getDurationFormatted());
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_song, parent, false);
        // The listener is attached once, when the view is created, so recycled rows keep it
        // without being re-attached on bind.
        rowView.setOnClickListener(this.clickListener);
        return new SongViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }
}
