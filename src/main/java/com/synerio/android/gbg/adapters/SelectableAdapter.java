/*
 * A generic adapter that shows titled, checkable items, each carrying a payload of type T. Row
 * clicks go to one caller-supplied listener set on every row view. The caller decides what a click
 * means and records it through setItemChecked, which stores the flag and rebinds all rows.
 * isItemChecked and getItem read an item's state and payload by position.
 */
package com.synerio.android.gbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.gbg.teachers.R;

import java.util.List;

public class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.SelectableViewHolder> {

    private List<SelectableItem<T>> items;
    private final View.OnClickListener clickListener;

    // data is passed into the constructor
    public SelectableAdapter(List<SelectableItem<T>> items, View.OnClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    public boolean isItemChecked( int position ) {
        return this.items.get(position).checked;
    }

    public T getItem( int position ) {
        return this.items.get(position).value;
    }

    /*
        STORED ITEM
        */
    public static class SelectableItem<T> {
        private String title;
        private String description;
        /**
         * Written directly by setItemChecked; the row checkbox has no listener, so this flag alone
         * decides the drawn state.
         */
        private boolean checked;
        /**
         * The payload returned by getItem; it is never shown in the row.
         */
        private T value;

        public SelectableItem( String title, String description, boolean checked, T value ) {
            this.title = title;
            this.description = description;
            this.checked = checked;
            this.value = value;
        }

        String getTitle() {
            return this.title;
        }

        String getDescription() {
            return this.description;
        }

        public boolean isChecked() {
            return this.checked;
        }
    }

    /*
    VIEW HOLDER
    */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView propertyView;
        CheckBox checkBox;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvName);
            this.propertyView = itemView.findViewById(R.id.tvProperty);
            this.checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    @Override
    public void onBindViewHolder(SelectableViewHolder holder, int position) {
        holder.nameView.setText(this.items.get(position).getTitle());
        holder.propertyView.setText(this.items.get(position).getDescription());
        // An empty description hides the second line with GONE, collapsing the row to its title.
        // The description must be non-null, or length() throws.
        holder.propertyView.setVisibility(this.items.get(position).getDescription().length() > 0 ? View.VISIBLE : View.GONE );
        holder.checkBox.setChecked( this.items.get(position).isChecked());
    }

    @Override
    public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_string_selectable, parent, false);
        // One listener serves every row and receives the clicked row View, so it must work out the
        // position itself.
        rowView.setOnClickListener(this.clickListener);
        return new SelectableViewHolder(rowView);
    }

    public void setItemChecked( int position, boolean isChecked ) {
        this.items.get(position).checked = isChecked;
        // Rebinds every row, which redraws the changed checkbox from its stored flag.
        notifyDataSetChanged();
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
