/*
 * Shows PrizeModel rows in a RecyclerView in one of two modes. In selectable mode, two checkboxes
 * edit caller-owned lists of excluded and favorite prize IDs in place. In read-only mode, tapping
 * a row opens a dialog with the prize's directions. getItemViewType marks rows whose tags equal
 * NOT_APPROVED as type 1, and onBindViewHolder draws those as a plain header row with no
 * checkboxes. The caller sees every change because the handlers mutate the very lists it passed
 * in.
 */
package com.synerio.android.gbg.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.Models.PrizeModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<PrizeAdapter.PrizeViewHolder> {

    public class PrizeViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView tagsView;
        private final CheckBox selectedBox;
        private final CheckBox favoriteBox;

        public PrizeViewHolder(final View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvPrizeName);
            this.tagsView = itemView.findViewById(R.id.tvTags);
            this.selectedBox = itemView.findViewById(R.id.cbSelected);
            this.favoriteBox = itemView.findViewById(R.id.cbFavorite);
        }
    }

    private final List<PrizeModel> prizes;
    /**
     * IDs of prizes the user has unchecked; a prize is drawn as selected exactly when its ID is
     * absent from this list.
     */
    private final List<String> excludedIds;
    /**
     * IDs drawn with a checked favorite box; the box can only change them in selectable mode,
     * where its listener is attached.
     */
    private final List<String> favoriteIds;
    private final Context context;
    /**
     * True turns on the checkbox editing mode; false makes the favorite box read-only and makes a
     * row tap show the directions.
     */
    private final boolean selectable;

    public PrizeAdapter(List<PrizeModel> prizes, List<String> excludedIds, List<String> favoriteIds, Context context, boolean selectable)
    {
        this.prizes = prizes;
        this.excludedIds = excludedIds;
        this.favoriteIds = favoriteIds;
        this.context = context;
        this.selectable = selectable;
    }

    @Override
    public PrizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_prizes, parent, false);
        return new PrizeViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final PrizeViewHolder holder, int position) {
        // Type 1 rows skip every prize field and both checkboxes, so nothing below reads their
        // name or ID.
        int viewType = getItemViewType(position);
        if(viewType == 0) {
            holder.nameView.setText(this.prizes.get(position).getName());
            holder.tagsView.setText(PaxisApplication.prizesModel.getTagsString(this.prizes.get(position)));
            holder.selectedBox.setVisibility(this.selectable ? View.VISIBLE : View.GONE);
            if (this.selectable) {
                // Checked means included: a prize whose ID is in excludedIds starts unchecked, and
                // any other prize starts checked.
                holder.selectedBox.setChecked(!this.excludedIds.contains(this.prizes.get(position).getPrizeID()));
                // The handlers look up the prize from the holder's adapter position at click time,
                // not from the position bound here.
                holder.selectedBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectionChanged(holder, buttonView, isChecked));
                holder.favoriteBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFavoriteChanged(holder, buttonView, isChecked));
            } else {
                // Read-only rows take taps on the whole row rather than on the checkboxes.
                holder.itemView.setOnClickListener(v -> showDirections(holder, v));
            }
            boolean isFavorite = this.favoriteIds.contains(this.prizes.get(position).getPrizeID());
            holder.favoriteBox.setClickable(this.selectable);
            // In read-only mode a non-favorite star is INVISIBLE, so it keeps its space and rows
            // stay aligned. In selectable mode the star is always shown so it can be toggled.
            holder.favoriteBox.setVisibility(!this.selectable && !isFavorite ? View.INVISIBLE : View.VISIBLE);
            holder.favoriteBox.setChecked(isFavorite);
        }
        else {
            //- handle not approved prizes
            holder.nameView.setTextColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
            // The header swaps the prize name for a fixed string and blanks the tags, so the row
            // carries no prize data.
            holder.nameView.setText(this.context.getString(R.string.prizes_PrivatePrizes));
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.white));
            holder.nameView.setGravity(Gravity.LEFT);
            holder.tagsView.setText("");
            holder.selectedBox.setVisibility(View.GONE);
            holder.favoriteBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.prizes.size();
    }

    private void onSelectionChanged(PrizeViewHolder holder, CompoundButton view, boolean isChecked)
    {
        // Checking removes the ID from excludedIds; unchecking adds it only if absent, which keeps
        // the list free of duplicates.
        String id = this.prizes.get(holder.getAdapterPosition()).getPrizeID();
        if (isChecked) {
            this.excludedIds.remove(id);
        }
        else if (!this.excludedIds.contains(id)) {
            this.excludedIds.add(id);
        }
    }

    private void onFavoriteChanged(PrizeViewHolder holder, CompoundButton view, boolean isChecked)
    {
        // Mirrors onSelectionChanged for favoriteIds: checking adds the ID once, unchecking
        // removes it.
        String id = this.prizes.get(holder.getAdapterPosition()).getPrizeID();
        if (isChecked) {
            if (!this.favoriteIds.contains(id)) {
                this.favoriteIds.add(id);
            }
        }
        else{
            this.favoriteIds.remove(id);
        }
    }

    private void showDirections(PrizeViewHolder holder, View view) {
        String directions = this.prizes.get(holder.getAdapterPosition()).getDirections();
        // An empty directions string falls back to a stock message, so the dialog body is never
        // blank.
        if (directions.length() <= 0) {
            directions = context.getString(R.string.prizes_noDirections_Message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.prizes.get(holder.getAdapterPosition()).getName());
        builder.setMessage(directions);
        // A null listener makes OK simply dismiss the dialog.
        builder.setPositiveButton(R.string.dialog_OK, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        //- find out, whether it is a special prize row or not
        int result = this.prizes.get(position).getTags().compareTo("NOT_APPROVED");
        return result == 0 ? 1 : 0;
    }
}
